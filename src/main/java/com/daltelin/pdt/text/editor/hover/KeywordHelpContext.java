/*
 * Adapts a language reference keyword to hover content, using its hover text and its file name as
 * the help URI; a name that is not a valid URI yields null.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.pdt.langref.help.LanguageKeyword;

import java.net.URI;
import java.net.URISyntaxException;

public class KeywordHelpContext implements IHelpContext {

	private LanguageKeyword kw;
	
	public KeywordHelpContext(LanguageKeyword kw){
		this.kw = kw;
	}

	@Override
	public URI getHelpURI() {
		try {
			return new URI(this.kw.getFileName());
		} catch (URISyntaxException e) {
			return null;
		}
	}

	@Override
	public String getHoverHelp() {
		return this.kw.getHoverHelp();
	}

}
