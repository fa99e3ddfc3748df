package com.daltelin.pdt.project;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads PROPATH entries from a .propath XML stream (the form {@link PropathWriter} writes); a
 * missing or unreadable stream gives no entries.
 */
public class StreamPropathProvider
{
	private final InputStream input;

	public StreamPropathProvider(InputStream input)
	{
		this.input = input;
	}

	public PropathEntry[] getPropathEntries()
	{
		List<PropathEntry> entries = new ArrayList<PropathEntry>();
		if (input == null) return new PropathEntry[0];
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			NodeList nodes = factory.newDocumentBuilder().parse(input).getElementsByTagName("propathentry"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element e = (Element) nodes.item(i);
				PropathEntry entry = new PropathEntry(e.getAttribute("kind")); //$NON-NLS-1$
				entry.setPath(e.getAttribute("path")); //$NON-NLS-1$
				if (e.hasAttribute("name")) entry.setName(e.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
				if (e.hasAttribute("env")) entry.setEnvironment(new PropathEnvironmentEntry(e.getAttribute("env"))); //$NON-NLS-1$ //$NON-NLS-2$
				if (e.hasAttribute("platform")) entry.setPlatformEntry(new PropathPlatformEntry(e.getAttribute("platform"))); //$NON-NLS-1$ //$NON-NLS-2$
				if (e.hasAttribute("build")) entry.setBuildEntry(new PropathBuildEntry(entry, e.getAttribute("build"))); //$NON-NLS-1$ //$NON-NLS-2$
				if (e.hasAttribute("excluding")) entry.setExcludedEntry(new PropathExcludedEntry(e.getAttribute("excluding"))); //$NON-NLS-1$ //$NON-NLS-2$
				if (e.hasAttribute("includetooling")) //$NON-NLS-1$
					entry.setIncludeToolingEntry(new PropathIncludeToolingEntry(Boolean.parseBoolean(e.getAttribute("includetooling")))); //$NON-NLS-1$
				entry.setModifiable(!"false".equals(e.getAttribute("modifiable"))); //$NON-NLS-1$ //$NON-NLS-2$
				entries.add(entry);
			}
		}
		catch (Exception e)
		{
			// unreadable content: no entries
			return new PropathEntry[0];
		}
		return entries.toArray(new PropathEntry[entries.size()]);
	}
}
