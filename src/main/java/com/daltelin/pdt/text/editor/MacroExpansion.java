/*
 * Keeps the abbreviation macros in a map sorted by name, shared through a lazily created instance
 * held in a static field. The first getDefault call loads the saved XML file from the plugin state
 * location, or the older text file when no XML file exists, and save writes the whole map back as
 * XML with XMLEncoder. Imports read three formats, chosen by file extension: XMLEncoder output,
 * SlickEdit alias files and pipe-separated text. XML is parsed and checked against a short list of
 * allowed tags and attributes before XMLDecoder reads it. Lookup, deletion and emptiness checks
 * act on the shared instance, not on the instance they are called on.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.platform.BundleProxyClassLoader;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.OEPlugin;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Contains all abbreviations
 */

public class MacroExpansion extends TreeMap
{
	/**
	 * Only the starting capacity of each SlickEdit template buffer.
	 */
	private static final int TEMPLATE_BUF_LEN = 50;

	private static final String DEFAULT_FILE = "default-abbreviations.txt"; //$NON-NLS-1$
	private static final String OLD_TEMPLATE_FILE = "abbreviations.txt"; //$NON-NLS-1$
	public static final String NEW_TEMPLATE_FILE = "abbreviations.xml"; //$NON-NLS-1$
	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
	
	private static final long serialVersionUID = 1L;

	/**
	 * Shared instance; null until getDefault first runs, and null again after resetMacros.
	 */
	private static MacroExpansion macros = null;

	/**
	 * The XML file is used when both files exist; with neither, the map stays empty.
	 */
	private void initialize()
	{
		File newTemplateFile = getNewTemplateFile().toFile();
		
		if (newTemplateFile.exists())
			addFromFile(newTemplateFile, false);
		else
		{
			File oldTemplateFile = getOldTemplateFile().toFile();
			if (oldTemplateFile.exists())
				addFromFile(oldTemplateFile, false);
		}
	}

	/**
	 * Returns the location where template file is saved.
	 */
	private IPath getOldTemplateFile()
	{
		IPath path = OEPlugin.getDefault().getStateLocation();
		path = path.append(OLD_TEMPLATE_FILE);
		
		return path;
	}
	
	private IPath getNewTemplateFile()
	{
		IPath path = OEPlugin.getDefault().getStateLocation();
		path = path.append(NEW_TEMPLATE_FILE);
		
		return path;
	}
	
	public void save()
	{
		saveToFile(getNewTemplateFile().toFile());
	}

	private InputStream getDefaultsAsStream()
	{
		return MacroExpansion.class.getResourceAsStream(DEFAULT_FILE);
	}
	
	/**
	 * Replaces the whole map with the defaults bundled as a resource next to this class, read as
	 * pipe-separated text. A read error keeps whatever was read up to that point.
	 */
	public void restoreDefaults()
	{
		clear();
		
		InputStream stream = getDefaultsAsStream();
		try {
			addFromStream(stream, true, true);
		} catch (IOException e) {
			// ignore
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// ignore				
			}
		}
	}

	/**
	 * A file that fails the structure check adds nothing. Each decoded macro is put under its
	 * name, replacing any macro already stored under that name.
	 */
	private void addFromXML(File file, boolean allowDuplicates) throws IOException
	{
		XMLDecoder decoder = null;
		
		try
		{
			Bundle bundle = Platform.getBundle("com.daltelin.pdt.text"); //$NON-NLS-1$
			// XMLDecoder loads classes through this loader, which covers the text plugin's bundle,
			// so Macro and MacroExpansion can be resolved.
			BundleProxyClassLoader loader = new BundleProxyClassLoader(bundle, getClass().getClassLoader());
			byte[] content = readAbbreviationDocument(file);
			if (content == null)
				return;
			decoder = new XMLDecoder(new ByteArrayInputStream(content), null, null, loader);
			
			Object importedObject = null;
			try
			{
				// An empty document makes readObject throw this exception, and the file is then
				// treated as having no macros.
				importedObject = decoder.readObject();
			} catch (ArrayIndexOutOfBoundsException e)
			{
				// Empty abbreviation file
			}
			
			if (importedObject != null)
			{
				MacroExpansion importedMacros = null;
				// Only a decoded MacroExpansion contributes; any other object is ignored.
				if (importedObject instanceof MacroExpansion)
				{
					importedMacros = (MacroExpansion) importedObject;
				}

				if (importedMacros != null)
				{
					Macro[] newMacros = importedMacros.getAbbreviations();
					if (newMacros != null)
					{
						for (int i = 0; i < newMacros.length; i++)
						{
							this.put(newMacros[i].getName(), newMacros[i]);
						}
					}
				}
			}
		}
		finally
		{
			if (decoder != null)
				decoder.close();
		}
	}
	
	/**
	 * Returns the checked document re-serialized as bytes. It returns null when parsing or
	 * serializing fails, when the root is not a java element, or when any node breaks the rules
	 * below. External entities and external DTD loading are switched off before parsing.
	 */
	private static byte[] readAbbreviationDocument(File file) throws IOException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setXIncludeAware(false);
			Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
			if (root == null || !"java".equals(root.getTagName()) || !isAbbreviationNode(root)) //$NON-NLS-1$
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Serializing the parsed tree means the decoder reads exactly the document that was
			// checked.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root), new StreamResult(out));
			return out.toByteArray();
		}
		catch (ParserConfigurationException e)
		{
			return null;
		}
		catch (SAXException e)
		{
			return null;
		}
		catch (TransformerException e)
		{
			return null;
		}
	}

	/**
	 * Walks the whole subtree; any entity reference, or any element that fails the tag and
	 * attribute rules, rejects the document.
	 */
	private static boolean isAbbreviationNode(Node node)
	{
		if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE)
			return false;
		if (node.getNodeType() == Node.ELEMENT_NODE && !isAbbreviationElement((Element) node))
			return false;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (!isAbbreviationNode(child))
				return false;
		}
		return true;
	}

	/**
	 * Tags are limited to java, object, void, string, char and null, each with its own permitted
	 * attributes. A class attribute is accepted only when it names XMLDecoder on java, or one of
	 * the two macro classes on object.
	 */
	private static boolean isAbbreviationElement(Element element)
	{
		String tag = element.getTagName();
		if (!("java".equals(tag) || "object".equals(tag) || "void".equals(tag) || "string".equals(tag) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				|| "char".equals(tag) || "null".equals(tag))) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String name = attributes.item(i).getNodeName();
			String value = attributes.item(i).getNodeValue();
			boolean allowed = false;
			if ("java".equals(tag)) //$NON-NLS-1$
				allowed = "version".equals(name) || ("class".equals(name) && XMLDecoder.class.getName().equals(value)); //$NON-NLS-1$ //$NON-NLS-2$
			else if ("object".equals(tag)) //$NON-NLS-1$
				allowed = "id".equals(name) || "idref".equals(name) //$NON-NLS-1$ //$NON-NLS-2$
						|| ("class".equals(name) && (Macro.class.getName().equals(value) || MacroExpansion.class.getName().equals(value))); //$NON-NLS-1$
			else if ("void".equals(tag)) //$NON-NLS-1$
				allowed = ("method".equals(name) && "put".equals(value)) //$NON-NLS-1$ //$NON-NLS-2$
						|| ("property".equals(name) && ("name".equals(value) || "description".equals(value) || "template".equals(value))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			else if ("string".equals(tag)) //$NON-NLS-1$
				allowed = "id".equals(name) || "idref".equals(name); //$NON-NLS-1$ //$NON-NLS-2$
			else if ("char".equals(tag)) //$NON-NLS-1$
				allowed = "code".equals(name); //$NON-NLS-1$
			if (!allowed)
				return false;
		}
		// An object must carry exactly one of class or idref, and a void exactly one of method or
		// property.
		if ("object".equals(tag)) //$NON-NLS-1$
			return element.hasAttribute("class") != element.hasAttribute("idref"); //$NON-NLS-1$ //$NON-NLS-2$
		if ("void".equals(tag)) //$NON-NLS-1$
			return element.hasAttribute("method") != element.hasAttribute("property"); //$NON-NLS-1$ //$NON-NLS-2$
		return true;
	}

	private void addFromText(File file, boolean allowDuplicates) throws IOException
	{
			InputStream stream = null;
			try {
				stream = new FileInputStream(file);
				addFromStream(stream, allowDuplicates, false);
			} finally {
				if (stream != null) stream.close();
			}
	}
	
	/**
	 * A line not starting with a space begins a macro: the text before the first space becomes the
	 * name and the description, and the text after it becomes the first template line. Lines
	 * starting with a space continue the template, with the first i+1 characters dropped, where i
	 * is the name length from the latest start line. For example, "if if (x)" gives name "if" and
	 * template "if (x)", and a following "   then" adds the line "then". Empty lines are skipped.
	 */
	private void addFromSlickEdit(File file, boolean allowDuplicates) throws IOException
	{
		BufferedReader reader = null;
		try 
		{
			reader = new BufferedReader(new FileReader(file));
		
			String line = null;
			
			StringBuffer template = null;
			Macro macro = null;
	
			int i = 0;
			while ((line = reader.readLine()) != null)
			{
				if (line.length() == 0)
					continue;
				if (!line.startsWith(" ")) //$NON-NLS-1$
				{
					if (macro != null)
					{
						macro.setTemplate(template.toString());
					}
					
					macro = new Macro();
					template = new StringBuffer(TEMPLATE_BUF_LEN);
					
					// A start line with no space is taken whole as the name, with an empty template.
					i = line.indexOf(' ');
					if (i < 0)
						i = line.length();
					macro.setName(line.substring(0, i));
					macro.setDescription(macro.getName());
					template.append(line.substring(Math.min(i + 1, line.length())));
					
					// The macro is stored before its template is complete; the template is set
					// when the next start line or the end of the file is reached.
					put(macro.getName(), macro);
				} else
				{
					// Continuation lines that come before the first start line are dropped.
					if (template != null)
					{
						template.append("\n"); //$NON-NLS-1$
						template.append(line.substring(i + 1));
					}
				}
			}
			
			if (macro != null)
			{
				macro.setTemplate(template.toString());
			}
		}
		catch (IOException e) 
		{
			throw e;
		}
		finally
		{
			if (reader != null)
				reader.close();
		}
	}
	
	/**
	 * Extension "xml" selects XMLDecoder input, "als" the SlickEdit format, and anything else
	 * pipe-separated text. A read failure shows an error box on the active workbench window
	 * instead of throwing.
	 */
	public void addFromFile(File file, boolean allowDuplicates)
	{
		IPath filePath = new Path(file.getAbsolutePath());
		String ext = filePath.getFileExtension();
		
		try
		{
			if ("xml".equals(ext)) //$NON-NLS-1$
			{
				addFromXML(file, allowDuplicates);
			}
			else if ("als".equals(ext)) //$NON-NLS-1$
			{
				addFromSlickEdit(file, allowDuplicates);
			}
			else
			{
				addFromText(file, allowDuplicates);
			}
		}
		catch (IOException e)
		{
			MessageBox msgBox = new MessageBox(OEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK);
			msgBox.setMessage("Error occurred while loading abbreviations."); //$NON-NLS-1$
			msgBox.open();
		}
	}
	
	/**
	 * Each line must split on "|" into exactly three fields (name, description and template);
	 * other lines are skipped. Names are upper-cased, so "ife|If block|IF ..." is stored under
	 * "IFE". The stream is closed here.
	 */
	private void addFromStream(InputStream stream, boolean allowDuplicates, boolean doTranslations) throws IOException
	{
		try {

		 BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		 String line = reader.readLine();

		 while (line != null)
		 {
			 String[] tokens = line.split("\\|"); //$NON-NLS-1$

			 if (tokens.length == 3)
			 {
				 Macro abbrev = new Macro(tokens[0].toUpperCase(),
				                              tokens[1],
				                              tokens[2]);

				 tokens[2].replaceAll("\\n", LINE_SEPARATOR); //$NON-NLS-1$
				 this.put(abbrev.getName(), abbrev);
			 }

			 line = reader.readLine();
		 }
		} finally {
			stream.close();
		}
	}

	/**
	 * Writes this map, which is not necessarily the shared instance.
	 */
	public void saveToFile(File file)
	{		
		XMLEncoder encoder = null;
		try
		{
			encoder = new XMLEncoder(new FileOutputStream(file));
												
			encoder.writeObject(this);						
		}
		catch (IOException e)
		{
			MessageBox msgBox = new MessageBox(OEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK);
			msgBox.setMessage("Error occured while saving abbreviations."); //$NON-NLS-1$
			msgBox.open();
		} finally {
			if (encoder != null)
				encoder.close();
		}		
	}
	
	/**
	 * getDefault makes sure the shared instance is loaded; the array holds this map's macros in
	 * name order.
	 */
	public Macro[] getAbbreviations()
	{
		getDefault();

		return (Macro[])values().toArray(new Macro[values().size()]);
	}
    
    /**
     * Perform search of macro based on hint passed in
     * Returns Macro if found or null if not 
     * @param hint
     */
    public Macro searchMacro(String hint)
    {
        // Keys loaded from text files are upper-case, so the hint is upper-cased to match them.
        hint = hint.toUpperCase();
        // Looks up the shared instance, not this one.
        return (Macro)macros.get(hint);
    }
    
    /**
     * Delete reference to current macros.
     */
    public void resetMacros()
    {
        // The next getDefault call builds a new instance and reloads it from the state location.
        macros = null;
    }
    
    public static MacroExpansion getDefault()
    {
        if (macros == null)
        {
			// The field is set before initialize runs, so getDefault calls made while loading,
			// such as from getAbbreviations on a decoded map, return this instance instead of
			// building another.
			macros = new MacroExpansion();
			macros.initialize();
        }

        return macros;
    }

	/**
	 * The shared map is cleared even when deleting a file fails, after the error has been shown.
	 */
	public void deleteMacrosFiles()
	{
		try
		{
			CoreUtil.deleteFile(getNewTemplateFile().toOSString());
			CoreUtil.deleteFile(getOldTemplateFile().toOSString());
		}
		catch (CoreException e)
		{
			OEMessageUtil.messageError(e.getStatus().getMessage());
		}
		finally
		{
			macros.clear();
		}
	}
	
	/**
	 * Returns both state-location paths, the XML one first, whether or not the files exist.
	 */
	public File[] getMacrosFiles()
	{
		List<File> macrosFiles = new ArrayList<File>();
		macrosFiles.add(getNewTemplateFile().toFile());
		macrosFiles.add(getOldTemplateFile().toFile());
		return macrosFiles.toArray(new File[macrosFiles.size()]);
	}
	
	public boolean isMacrosExists()
	{
		return !macros.isEmpty();
	}
}
