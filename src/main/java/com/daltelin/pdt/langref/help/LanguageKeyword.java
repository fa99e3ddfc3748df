package com.daltelin.pdt.langref.help;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.contentassist.ContextInformation;

/**
 *         A full detailed keyword representation, contains description and
 *         context help
 */

public class LanguageKeyword implements Comparable, Serializable
{
	// the name of the statement
	private final String name;

	// a short description of the statement
	private String description;

	// string contain context help html
	private String helpContext;

	// the name of the file containing help for the statement
	private final String fileName;

	// the link for an attribute/method
	private final String fileLink;

	// the array of attributes
	private LanguageKeyword[] attributes;

	// the array of methods
	private LanguageKeyword[] methods;

	private transient boolean helpRead = false;

	private transient boolean propertiesRead = false;

	private final int keywordType;

	public static final long serialVersionUID = 1L;

	public LanguageKeyword(String name, String fileName, String fileLink, int keywordType)
	{
		// validate input
		if (name == null || "".equals(name))
		{
			throw new IllegalArgumentException("Name cannot be null or blank");
		}
		if (fileName == null || "".equals(fileName))
		{
			throw new IllegalArgumentException("Filename cannot be null or blank");
		}

		// FUNCTION and METHOD keywords are stored without the trailing brackets,
		// PREPROCESSOR keywords are stored with a leading '&'
		if (keywordType == HelpManager.FUNCTION || keywordType == HelpManager.METHOD)
		{

			// A name like "Foo ( )" is stored as "Foo"; toString appends " ()" back for display.
			this.name = name.replaceFirst("\\( *\\)", "");

		}
		else if (keywordType == HelpManager.PREPROCESSOR && !name.trim().startsWith("&"))
		{

			// Both the trimmed name and the added '&' are stored, so "x" and " &x" give "&x" and "
			// &x" respectively.
			this.name = new StringBuilder().append("&").append(name.trim()).toString();

		}
		else
		{
			this.name = name;
		}

		this.fileName = fileName;

		this.keywordType = keywordType;

		this.fileLink = fileLink;
	}

	public LanguageKeyword[] getAttributes()
	{
		if (!propertiesRead)
			parseAttributesMethods();
		return attributes;
	}

	public int getKeywordType()
	{
		return keywordType;
	}

	public LanguageKeyword[] getMethods()
	{
		if (!propertiesRead)
			parseAttributesMethods();
		return methods;
	}

	public ContextInformation getContext()
	{
		if (!helpRead)
		{
			parseHelp();
		}

		if (helpContext != null)
		{

			return new ContextInformation(helpContext, helpContext);
		}
		else
			return null;
	}

	// whenever checking for equivalence only check the name
	@Override
	public boolean equals(Object keyword)
	{
		// handles null
		if (keyword == null || !(keyword instanceof LanguageKeyword))
			return false;

		// Equality uses only the name, while compareTo also orders by keywordType, so two keywords
		// can compare unequal yet be equal.
		return name.equals(((LanguageKeyword) keyword).getName());
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public int compareTo(Object o)
	{
		if (o instanceof LanguageKeyword)
		{
			LanguageKeyword otherKey = (LanguageKeyword) o;

			int result = name.compareTo(otherKey.getName());

			// Ties on name fall back to keywordType difference; types are small indexes into
			// KEYWORD_TYPES, so the subtraction cannot overflow.
			if (result == 0)
				return keywordType - otherKey.getKeywordType();
			else
				return name.compareTo(((LanguageKeyword) o).getName());
		}
		else if (o instanceof LanguageOptionKeyword)
		{
			LanguageOptionKeyword x = (LanguageOptionKeyword) o;
			return name.compareTo(x.getName());
		}
		else
			return -1;
	}

	// gets the name of the file containing help
	public String getFileName()
	{
		return fileName;
	}

	public String getFileLink()
	{
		return fileLink;
	}

	// get the keyword pattern
	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		if (!helpRead)
		{
			parseHelp();
		}
		return description;
	}

	/**
	 * Returns the name and description as hover help text
	 */
	public String getHoverHelp()
	{
		// Calling getDescription first triggers parseHelp, which also fills helpContext before it
		// is read here.
		return getName() + " - " + getHelpTypeString() + (getDescription() == null ? "" : "\n" + getDescription()) + (helpContext == null ? "" : "\n\n" + helpContext);
	}

	/**
	 * Override the toString to return the name when added to a list - it's all
	 * thats displayed
	 */
	@Override
	public String toString()
	{
		int type = getKeywordType();
		
							
		String nameToDisplay = name;
		
		if (type == HelpManager.FUNCTION || type == HelpManager.METHOD)
		{
			nameToDisplay = new StringBuilder().append(name).append(" ()").toString();
		}
		else if (type == HelpManager.PREPROCESSOR && name.startsWith("&"))
		{
			nameToDisplay = name.substring(1);
		}
		

		return new StringBuilder().append(nameToDisplay).append(" - ").append(getHelpTypeString()).toString();
	}

	public String getHelpTypeString()
	{
		// keywordType must be a valid index into KEYWORD_TYPES or this throws
		// ArrayIndexOutOfBoundsException.
		return HelpManager.KEYWORD_TYPES[keywordType];
	}

	/**
	 * Reads the description and the syntax context help from the help file
	 * 
	 * @return always null
	 */
	private String parseHelp()
	{

		StringBuffer header = new StringBuffer();
		StringBuffer syntax = new StringBuffer();

		final int READ_HEADER = 1;
		final int READ_SYNTAX = 2;
		final int READ_LINK = 3;
		final int EXIT = 9;

		// Set before reading, so a missing help install or an IOException is not retried and
		// description and helpContext stay null.
		helpRead = true;
		HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();
		if (helpManager.isHelpInstalled())
		{
			try (InputStream stream = helpManager.getHelpStream(getFileName());
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream));)
			{
				// The first line is read and discarded before the loop, and each pass reads the
				// next line before the state switch, so the opening line is never tested for
				// markers.
				String line = reader.readLine();

				int foundState = 0;

				while (line != null && foundState != EXIT)
				{

					// At end of stream line becomes null here; a state that still expects a
					// closing tag will then throw a NullPointerException in its switch case.
					line = reader.readLine();

					// state machine
					switch (foundState)
					{
					case READ_HEADER:

						if (line.indexOf("</div>") > -1)
						{

							foundState = 0;

							if (description == null)
							{

								// With nothing collected before the closing div, the closing line
								// itself is used as the description.
								String string = (header.length() == 0) ? line : header.toString();

								// strip html strips the tags from everything not
								// contained within two tags
								// so need to create these breaks artificially

								string = string.replaceAll("<p", "\n<");

								description = helpManager.stripHtmlFormatting(string);
							}
						}
						else
						{
							header.append(line);
						}
						// The continue skips the marker checks below, so a title or table line
						// inside a header block does not change state.
						continue;

					case READ_SYNTAX:
						if (line.indexOf("</table>") > -1)
						{
							foundState = EXIT;

							String out = syntax.toString();

							if (helpContext == null)
							{
								// Only the first syntax table is kept, because reaching its
								// closing tag sets EXIT.
								helpContext = helpManager.stripHtml(out).trim();
							}
						}
						else
						{
							if (syntax.length() > 0)
							{
								syntax.append("\n");
							}

							syntax.append(line);
						}

						continue;

					case READ_LINK:
						// READ_LINK takes the line after the one containing fileLink as the
						// description, unless a title block already set it.
						if (description == null)
						{
							description = helpManager.stripHtml(line);
						}
						break;

					default:
						break;

					}

					if (line != null)
					{

						if (line.indexOf("<h1 class=\"title") > -1)
						{
							foundState = READ_HEADER;
						}
						else if (line.indexOf("<div class=\"tablenoborder") > -1)
						{
							foundState = READ_SYNTAX;
						}
						else if (fileLink != null && line.indexOf(fileLink) > -1)
						{
							foundState = READ_LINK;
						}
						else if (line.indexOf("</body>") != -1)
						{
							foundState = EXIT;
						}
					}
				}
			}
			catch (IOException e)
			{
				// TODO: Don't use a console for this
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				CorePdtUtil.console("Error occurred while loading index words.", "consoleDebugMsg");
			}
		}
		return null;
	}

	/**
	 * parse the help file starting at methods and write all the methods and
	 * attributes as a LanguageKeywords to arrays; Note the actual collection is
	 * delayed until such time as it will be required by context assist
	 */
	private void parseAttributesMethods()
	{
		// The arrays are rebuilt on every call, because propertiesRead is never set to true here.
		List<LanguageKeyword> methodList = new ArrayList<LanguageKeyword>();
		List<LanguageKeyword> attributeList = new ArrayList<LanguageKeyword>();

		HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();

		Pattern objectPattern = Pattern.compile("<span class=\\\"crossref\\\">(.*) (method|attribute)(.*)<\\/span>",
				Pattern.CASE_INSENSITIVE);

		if (helpManager.isHelpInstalled())
		{
			try (InputStream stream = helpManager.getHelpStream(getFileName());
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream));)
			{

				// match each method on a separate line
				// otherwise we get the span pulling up all methods on the line.
				String line = reader.readLine();
				while (line != null)
				{

					Matcher matcher = objectPattern.matcher(line);

					matcher.reset();

					if (matcher.find())
					{

						String txt = helpManager.stripHtml(matcher.group(1));

						// the method name may be followed by
						// some junk in its brackets
						// begin hack
						if ("method".equalsIgnoreCase(matcher.group(2)))
						{
							// remove the spurious
							// arguments from the names
							txt = txt.split("\\(")[0] + "()";
						}
						// end hack

						if ("method".equalsIgnoreCase(matcher.group(2)))
						{
							String[] value = txt.split("\\(");

							// Only write out if array contains a value
							if (value.length > 0)
							{
								// Methods are looked up as METHOD and attributes as ATTRIBUTE;
								// unmatched methods are dropped without logging.
								LanguageKeyword keyword = helpManager.getKeyword(value[0].trim(), HelpManager.METHOD);
								if (keyword != null)
								{
									methodList.add(keyword);
								}
							}
						}
						else
						{
							// need to search on the table of keywords
							LanguageKeyword keyword = helpManager.getKeyword(txt, HelpManager.ATTRIBUTE);
							if (keyword != null)
							{
								attributeList.add(keyword);
							}
							else
							{
								// should probably use problem markers because
								// this could explain an index issue
								OECommonServicesPlugin.log(null, "com.daltelin.pdt.core", "what happened to attribute " + txt, 20040);
							}
						}
					}

					line = reader.readLine();
				}
			}
			catch (IOException e)
			{
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}

		// takes a snapshot of the list
		attributes = attributeList.toArray(new LanguageKeyword[attributeList.size()]);

		methods = methodList.toArray(new LanguageKeyword[methodList.size()]);
	}
}
