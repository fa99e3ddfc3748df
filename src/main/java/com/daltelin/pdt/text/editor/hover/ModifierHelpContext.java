/*
 * Hover content for a statement option. The text reads "<option> - Modifier for <statement>", then
 * the description on a new line. The help URI is the statement's help file with the option ID as
 * fragment, or null when malformed.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.langref.help.OptionAppliesToKeyword;

import java.net.URI;
import java.net.URISyntaxException;

public class ModifierHelpContext implements IHelpContext {

	private OptionAppliesToKeyword applies;
	
	public ModifierHelpContext(OptionAppliesToKeyword applies){
		this.applies = applies;
	}

	@Override
	public URI getHelpURI() {
		try {
			// the modifier's anchor in place of the statement's own
			return new URI(applies.getStatement().getFileName().replaceFirst("#.*", "") +
					"#" + applies.getOptionID());
		} catch (URISyntaxException e) {
			return null;
		}	
	}

	@Override
	public String getHoverHelp() {
		String text = this.applies.getOption().getName() + " - Modifier for " + 
			this.applies.getStatement().getName() + "\n" + this.applies.getDescription();
		return text;
	}

}
