/*
 * Holds a named abbreviation with a description and a template, and expands the template for
 * insertion into a source viewer. Expansion turns escape sequences into the current date and time,
 * line breaks, tabs and carriage returns. It then indents every following line to the column where
 * the abbreviation starts and substitutes environment variables written between percent signs.
 * Indentation follows the tab-or-spaces preference.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;

public class Macro
{
	private String name;
	private String description;
	private String template;

	public Macro(String name, String desc, String template)
	{
		this.name = name;
		description = desc;
		this.template = template;
	}

	public Macro()
	{
		name = "";
		description = "";
		template = "";
	}
	
	/**
	 * Copy constructor; the three strings are shared with the source macro.
	 */
	public Macro(Macro srcAbrev)
	{
		name = srcAbrev.name;
		description = srcAbrev.description;
		template = srcAbrev.template;
	}
	
	public String getDescription()
	{
		return description;
	}

	public String getName()
	{
		return name;
	}
	
	/**
	 * Any exception stops the expansion and is logged, and the text expanded so far is returned.
	 */
	public String getFormatted(ISourceViewer sourceViewer)
	{
		String tmp = template;
		
		try
		{
			// special cases
			tmp = tmp.replaceAll("%\\\\d", DateFormat.getDateInstance().format(new Date()));
			// Must run before the plain tab escape is converted, which would otherwise turn the
			// time escape into a percent sign followed by a tab.
			tmp = tmp.replaceAll("%\\\\t", DateFormat.getTimeInstance().format(new Date()));

			// new line
			tmp = tmp.replaceAll("\\\\n", "\n");

			// tab
			tmp = tmp.replaceAll("\\\\t", "\t");

			// return (\r)
			tmp = tmp.replaceAll("\\\\r", "\r");
			
			// fill indentations
			// %\i expands to tab or spaces (depending on pref for spaces)
			tmp = insertIndentations(tmp, sourceViewer);	

			int i = 0;
			// Matches a percent sign, then a character other than a backslash, then one or more
			// non-percent characters and a closing percent sign, so escapes such as %\i are not
			// taken as variables.
			Pattern envPattern = Pattern.compile("%[^\\\\][^%][^%]*%");
			Matcher matcher = envPattern.matcher(tmp);
			
			int start = 0;
			int end = 0;
			// At most 20 matches are tried. After a substitution the search restarts at 0 on the
			// new text, while an unknown variable moves the search to its closing percent sign,
			// and -1 there ends the loop. For example, "%HOME%/x" with HOME set becomes that value
			// followed by "/x".
			while (i++ < 20 && end > -1 && matcher.find(end))
			{		
				start = matcher.start();
				end = matcher.end();

				String envvar = tmp.substring(start + 1, end - 1);
				String var = PlatformPlugin.getDefault().getPlatformSupport().getOSEnv(envvar);
				if (var != null)
				{
					StringBuffer buf = new StringBuffer(tmp);
					buf.replace(start, end, var);
					
					tmp = buf.toString();
					matcher = envPattern.matcher(tmp);
					matcher.reset();
					
					end = 0;					
				} else
				{				
					// not found, skip over...
					end = tmp.indexOf("%", start + 1);
				}	
			}
		} catch (Exception e)
		{

			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}

		return tmp;
	}
	
	
	/**
	 * The caret offset minus the name length is the start of the typed abbreviation. The line text
	 * before it, with every non-blank character turned into a space, is inserted after each line
	 * break so continuation lines line up with that column. For example, with "  x = " before the
	 * abbreviation, six spaces follow each newline, or a tab and two spaces in tab mode with four
	 * spaces per tab.
	 */
	private String insertIndentations(String tmp, ISourceViewer sourceViewer)
		throws BadLocationException {

		// calculate indentation prefix

		Point selection = sourceViewer.getSelectedRange ();
		int offset = selection.x;

		IDocument doc = sourceViewer.getDocument();

		// shift to beginning of abbreviation we should replace
		offset = offset - getName().length();

		int iLine = doc.getLineOfOffset(offset);
		String cLine = doc.get(doc.getLineOffset(iLine),	doc.getLineLength(iLine));

		StringBuffer preFill = new StringBuffer(cLine.substring(0, offset - doc.getLineOffset(iLine)));

		for (int i = 0; i < preFill.length(); i++)
		{
			char at = preFill.charAt(i);
			if (!(at == ' ' || at == '\t'))
			{
				preFill.replace(i, i + 1, " ");
			}
		}
		String cPre = convertSpacing(preFill.toString());

		tmp = tmp.replaceAll("%\\\\i", convertSpacing("\t"));
		int pos = tmp.indexOf("\n");

		StringBuffer buf = new StringBuffer(tmp);
		if (pos > -1)
		{
			for (int i = pos; i <= buf.length() - 1; i++)
			{
				char at = buf.charAt(i);
				if (at == '\n')
				{
					buf.insert(i + 1, cPre);
					// Skips over the inserted prefix so its characters are not scanned again.
					i = i + cPre.length();
				}
			}
		}
		tmp = buf.toString();
		return tmp;
	}

	/**
	 * In tab mode each run of the configured number of spaces becomes a tab; otherwise each tab
	 * becomes that many spaces.
	 */
	private String convertSpacing(String s)
	{
		boolean tabsMode = !OEPreferences.isTabReplacedBySpaces();
		String spaces = getInsertSpaces();
		if (tabsMode)
		{
			s = s.replaceAll(spaces, "\t");
		} else
		{
			s = s.replaceAll("\t", spaces);
		}
		return s;
	}

	public String getTemplate()
	{
		return template;
	}

	private String getInsertSpaces()
	{
		int spaceCount = OEPreferences.getSpacesForTab();
		StringBuffer spaces = new StringBuffer(spaceCount);

		for (int i = 0; i < spaceCount; i++)
		{
			spaces.append(' ');
		}
		return spaces.toString();
	}

	public void setDescription(String string)
	{
		description = string;
	}

	public void setName(String string)
	{
		name = string;
	}
	
	public void setTemplate(String string)
	{
		template = string;
	}

}
