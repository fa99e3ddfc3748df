/*
 * Hover content for a token: popup text plus an optional URI pointing to fuller help.
 */
package com.daltelin.pdt.text.editor.hover;

import java.net.URI;

public interface IHelpContext {

	/**
	 * Returns either the help text when no help URI is defined
	 * or returns the hover help text for the help URI 
	 * 
	 * @return the help text for the help URI
	 */
	String getHoverHelp();

	/**
	 * Returns a help URI, else null
	 * 
	 * @return the help URI for help content
	 */
	URI getHelpURI();

	
}
