/*
 * Builds the .propath XML from PROPATH entries and turns it into bytes; a save calls
 * convertEntriesToDoc and then writeXmlByteArray on its result. Each attribute is written only
 * when it carries more than what StreamPropathProvider assumes for a missing one, so a read after
 * a write gives back equal entries.
 */
package com.daltelin.pdt.project;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Turns PROPATH entries into the .propath XML document: a {@code <propath>} root with one
 * {@code <propathentry>} per entry (attributes kind, path, name, env, platform, build, excluding,
 * includetooling, modifiable). {@link StreamPropathProvider} reads it back.
 */
public class PropathWriter
{
	public Document convertEntriesToDoc(PropathEntry[] entries) throws CoreException
	{
		Document doc;
		try
		{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			// A builder that cannot be configured is reported as a CoreException with an error
			// status, so callers deal with one exception type.
			throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", e.getMessage(), e));
		}
		Element root = doc.createElement("propath"); //$NON-NLS-1$
		root.setAttribute("version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		doc.appendChild(root);
		for (PropathEntry entry : entries)
		{
			Element e = doc.createElement("propathentry"); //$NON-NLS-1$
			e.setAttribute("kind", entry.getKind()); //$NON-NLS-1$
			e.setAttribute("path", entry.getPath()); //$NON-NLS-1$
			// The name is written only when it differs from the path, since getName falls back to
			// the path; an entry with path "src" and no name gets no name attribute.
			if (!entry.getName().equals(entry.getPath())) e.setAttribute("name", entry.getName()); //$NON-NLS-1$
			if (entry.getEnvironment() != null) e.setAttribute("env", entry.getEnvironment().getEnvironment()); //$NON-NLS-1$
			if (entry.getPlatformEntry() != null) e.setAttribute("platform", entry.getPlatformEntry().getPlatform()); //$NON-NLS-1$
			// An empty build destination means beside the sources and is left out; a "src" entry
			// read back still gets an empty build entry from its constructor.
			if (entry.getBuildEntry() != null && !entry.getBuildEntry().isEmpty()) e.setAttribute("build", entry.getBuildEntry().getPath()); //$NON-NLS-1$
			if (entry.getExcludedEntry() != null && entry.getExcludedEntry().getExcludedEntryString().length() > 0)
				e.setAttribute("excluding", entry.getExcludedEntry().getExcludedEntryString()); //$NON-NLS-1$
			if (entry.getIncludeToolingEntry() != null) e.setAttribute("includetooling", String.valueOf(entry.getIncludeToolingEntry().isEnabled())); //$NON-NLS-1$
			// Written only when false, because the reader treats a missing attribute as
			// modifiable.
			if (!entry.isModifiable()) e.setAttribute("modifiable", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			root.appendChild(e);
		}
		return doc;
	}

	/**
	 * Write Xml document to a byte[]
	 */
	public byte[] writeXmlByteArray(Document doc) throws CoreException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		try
		{
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			xformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			xformer.transform(new DOMSource(doc), new StreamResult(out));
		}
		catch (TransformerException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", e.getMessage(), e));
		}
		return out.toByteArray();
	}
}
