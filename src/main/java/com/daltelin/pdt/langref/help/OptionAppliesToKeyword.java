package com.daltelin.pdt.langref.help;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * An option can apply to many statements - therefore we need to keep a list of
 * descriptions for the option keyed on the statement
 * 
 */

public class OptionAppliesToKeyword
{
	// the name of the statement that the option applies to
	private final LanguageKeyword statement;

	// description of what it means
	private String description;

	// the id to reference in the help documents
	private final String optionID;

	// base option
	private final LanguageOptionKeyword option;

	private transient boolean hasRead = false;
	
	//serialVersionUID
	public static final long serialVersionUID = 1L;

	// TODO need to pass in the file name here
	public OptionAppliesToKeyword(LanguageKeyword statement, String optionID, LanguageOptionKeyword option)
			throws IllegalArgumentException
	{
		// validate input
		if (statement == null)
		{
			throw new IllegalArgumentException("Language statement cannot be null for: " + optionID);
		}

		if (optionID == null || "".equals(optionID))
		{
			throw new IllegalArgumentException("OptionID cannot be null for " + statement.getName());
		}

		this.optionID = optionID;
		this.statement = statement;
		this.option = option;
	}

	public LanguageOptionKeyword getOption()
	{
		return option;
	}

	public LanguageKeyword getStatement()
	{
		return statement;
	}

	public String getDescription()
	{
		// hasRead is never set, so the help file is reread on every call while description stays
		// null.
		if (!hasRead)
			parseOption();
		return description;
	}

	public String getOptionID()
	{
		return optionID;
	}

	// need to rework this to include the id of the tag
	// start should be where the dt is <dt
	// id = 'optionID'
	public void parseOption()
	{
		final int READ_DESCRIPTION = 1;
		final int CHECK_OPTION = 2;
		final int EXIT = 9;

		StringBuffer header = new StringBuffer();

		HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();

		if (helpManager.isHelpInstalled())
		{
			InputStream stream = null;
			BufferedReader reader = null;

			try
			{
				String line = null;

				int foundState = 0;

				stream = HelpPlugin.getDefault().getHelpManager().getHelpStream(statement.getFileName());

				reader = new BufferedReader(new InputStreamReader(stream));

				line = reader.readLine();

				while (line != null && foundState != EXIT)
				{

					// As in LanguageKeyword, the first line is skipped, and a null at end of
					// stream in a reading state throws a NullPointerException.
					line = reader.readLine();

					switch (foundState)
					{
					case CHECK_OPTION:

						if (line.indexOf("</dt>") > -1)
						{
							header.append(line);

							String str = helpManager.stripHtml(header.toString());

							// The option name must appear in the term text as a whole word,
							// not as part of a longer option name.
							if (containsOptionName(str, getOption().getName()))
							{
								foundState = READ_DESCRIPTION;
								header = new StringBuffer();
							}
							else
							{
								foundState = 0;
								header = new StringBuffer();
							}
						}
						else
							header.append(line);
						break;

					case READ_DESCRIPTION:

						if (line.indexOf("</dd>") > -1)
						{
							// Lines are trimmed and joined with spaces; the "<p" replacement below
							// then restores paragraph breaks as blank lines.
							header.append(line.trim() + " ");
							foundState = 0;

							String string = (header.length() == 0) ? line : header.toString();

							// strip html strips the tags from everything not
							// contained within two tags
							// so need to create these breaks artificially
							string = string.replaceAll("<p", "\n\n<");

							description = helpManager.stripHtml(string);

							// Returns after the first matching description; the finally block
							// still closes the reader and stream.
							return;
						}
						else
							header.append(line.trim() + " ");

						break;
					default:
						if (line != null)
						{
							if (line.indexOf("<dt class=\"dt pt dlterm\">") > -1)
							{
								header.append(line);
								foundState = CHECK_OPTION;

							}

							// A term opened and closed on one line is handled here directly,
							// without going through CHECK_OPTION.
							if (line.indexOf("</dt>") > -1)
							{
								line = helpManager.stripHtml(line);
								if (containsOptionName(line, getOption().getName()))
								{
									header = new StringBuffer();
									foundState = READ_DESCRIPTION;
								}
								else
								{

									foundState = 0;
									header = new StringBuffer();
								}
							}

							// line was replaced by its stripped text above when it held "</dt>",
							// so the body end test runs on that text.
							if (line.indexOf("</body>") != -1)
							{
								foundState = EXIT;
							}
						}
						break;

					}
				}
			}
			catch (IOException e)
			{
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
			finally
			{
				try
				{
					if (reader != null)
					{
						reader.close();
					}
					if (stream != null)
					{
						stream.close();
					}
				}
				catch (IOException e)
				{
					// do nothing
				}
			}
		}
	}

	private static boolean containsOptionName(String text, String name)
	{
		return Pattern.compile("(?<![\\w-])" + Pattern.quote(name) + "(?![\\w-])").matcher(text).find();
	}

	/**
	 * Override the toString to return the name when added to a list - it's all
	 * thats displayed
	 */
	@Override
	public String toString()
	{
		return statement.toString();
	}
}
