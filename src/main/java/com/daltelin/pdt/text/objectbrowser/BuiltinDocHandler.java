/*
 * Builds documentation for a built-in element from the Eclipse help system. The constructor splits
 * the signature at its first colon into a member type and a name, then derives a help id from
 * them. getDocumentationInfo looks up the help context with that id, reads the first related
 * topic's page and keeps its body markup. The result is null when no context, topic or content is
 * found.
 */
package com.daltelin.pdt.text.objectbrowser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;

public class BuiltinDocHandler {

	private String m_signature;
	private DocumentationInfo m_documentationInfo;
	private String m_memberType;
	private String m_name;
	private String m_builtinDocId;
	private StringBuffer m_buffer;

	public BuiltinDocHandler(String signature) {
		m_signature = signature;

		// Only the first colon splits: "method:Pkg.Cls.Run(INTEGER)" gives type "method" and name
		// "Pkg.Cls.Run(INTEGER)".
		int idx = signature.indexOf(":");
		if (idx >= 0)
		{
			m_memberType = signature.substring(0, idx); 
			m_name = signature.substring(idx + 1);

		}	
		m_builtinDocId = computeBuiltInId(signature);
	}

	/**
	 * Unknown member types give an empty id, so the help context is "com.daltelin.pdt.text."
	 * alone.
	 */
	private String computeBuiltInId (String signature)
	{
		if (m_memberType.equalsIgnoreCase("method"))
		{
			return getMethodSignature();
		}
		else if (m_memberType.equalsIgnoreCase("event"))
		{
			return getMemberSignature();	
		}
		else if (m_memberType.equalsIgnoreCase("property"))
		{
			return getMemberSignature();
		}
		else if (m_memberType.equalsIgnoreCase("class"))
		{
			return getClassSignature();	
		}
		return "";
	}

	/**
	 * Class ids drop all dots and keep the member type as written: "Class:Pkg.Cls" gives
	 * "pkgcls_Class".
	 */
	private String getClassSignature ()
	{
		String className = m_name.replaceAll("\\.", "");
		return className.toLowerCase() + "_" + m_memberType;
	}

	/**
	 * Everything before the last dot is the class: "property:Pkg.Cls.Name" gives
	 * "name_property_pkgcls".
	 */
	private String getMemberSignature ()
	{
		int cIndex = m_name.lastIndexOf(".");
		String className = m_name.substring(0, cIndex);
		//Be sure to remove all dots in the class name
		className = className.replaceAll("\\.", "");
		String elementName = m_name.substring(cIndex + 1);
		return elementName.toLowerCase() + "_" + m_memberType + "_" + className.toLowerCase();		
	}

	/**
	 * The parameter list is cut at the first "(" before the split, and the literal "method"
	 * replaces the given type: "Method:Pkg.Cls.Run(INTEGER)" gives "run_method_pkgcls".
	 */
	private String getMethodSignature ()
	{
		String elementName = m_name;
		int idx = m_name.indexOf("(");
		if (idx != -1)
		{
			elementName = elementName.substring(0, idx);
		}
		int cIndex = elementName.lastIndexOf(".");
		String className = elementName.substring(0, cIndex);
		className = className.replaceAll("\\.", "");
		elementName = elementName.substring(cIndex + 1);	 
		return elementName.toLowerCase() + "_" + "method" + "_" + className.toLowerCase();		
	}

	public IDocumentationInfo getDocumentationInfo ()
	{
		String contextId = "com.daltelin.pdt.text." + m_builtinDocId;
		String contextPath = null;
		IContext context = HelpSystem.getContext(contextId);
		BufferedReader br = null;
		if (context != null)
		{
			IHelpResource[] relatedTopics = context.getRelatedTopics();
			boolean startSummary = false;				
			m_buffer = new StringBuffer();
			// Only the first related topic is read, and its href becomes the result's name.
			if (relatedTopics.length > 0 && relatedTopics[0] != null)
			{
				try {
					InputStream helpContent = HelpSystem.getHelpContent(relatedTopics[0].getHref());
					if (helpContent != null)			
					{
						contextPath = relatedTopics[0].getHref();
						// The page is decoded as UTF-8 and copied line by line.
						InputStreamReader isr = new InputStreamReader(helpContent, "UTF8");
						br = new BufferedReader(isr);
						String lineStr = null;

						while((lineStr = br.readLine()) != null) {
							// The refbody line itself is kept, because the flag is set before the
							// copy check; the related-links line ends the copy and is not kept.
							if (lineStr.contains("<div class=\"body refbody\""))
							{
								startSummary = true;
							}
							if (lineStr.contains("<div class=\"related-links\""))
							{
								startSummary = false;
								break;
							}
							if (startSummary) {
								if (! (lineStr.contains("<img class=\"image\"")))
								{
									// Replace the a tags as we dont want these links to be clickable
									if (lineStr.contains(" href="))
									{
										// Renaming the attribute, the xref class and the anchor
										// tag keeps the link text but removes working links.
										lineStr = lineStr.replaceAll(" href=", " hrefx=");
										lineStr = lineStr.replaceAll("xref", "xref1");
										lineStr = lineStr.replaceAll("<a", "<a1");
									}

									m_buffer.append(lineStr + "\n");
								}
							}
						}							
						m_documentationInfo = new DocumentationInfo(contextPath, m_buffer.toString());
						
					}
				} catch (IOException e) {
				}
				finally {
					if(br != null)
						try {
							br.close();
						} catch (IOException e) 
						{}
				}
			}
		}
		// Null unless a page was read to its end or to the related-links marker; a read error
		// leaves any earlier value in place.
		return m_documentationInfo;
	}
}
