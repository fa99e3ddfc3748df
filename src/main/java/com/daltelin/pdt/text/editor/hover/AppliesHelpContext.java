package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.langref.help.OptionAppliesToKeyword;

import java.net.URI;
import java.net.URISyntaxException;

public class AppliesHelpContext implements IHelpContext
{
	private OptionAppliesToKeyword applies;

	public AppliesHelpContext(OptionAppliesToKeyword applies)
	{
		this.applies = applies;
	}

	public URI getHelpURI() {
		try 
		{
			// The anchor is "#wp" plus the option ID, in place of the statement's own anchor; a file
			// name that is not a valid URI gives null.
			return new URI(applies.getStatement().getFileName().replaceFirst("#.*", "") + "#wp" + applies.getOptionID());
		}
		catch (URISyntaxException e) 
		{
			return null;
		}
	}

	public String getHoverHelp() 
	{		
		// Gives a first line of option and statement names, then the description on the next line.
		return applies.getOption().getName() + " - Option for " + applies.getStatement().getName() + "\n" + applies.getDescription();
	}
}
