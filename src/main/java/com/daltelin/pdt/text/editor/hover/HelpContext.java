/*
 * Holds hover text together with an optional help URI; both are fixed at construction and have no
 * setters.
 */
package com.daltelin.pdt.text.editor.hover;

import java.net.URI;

public class HelpContext implements IHelpContext {

	
	private String hoverHelp = "";
	/**
	 * Stays null when the one-argument constructor is used, and getHelpURI then reports no help
	 * URI.
	 */
	private URI uri;
	

	/**
	 * 
	 * @param hoverHelp - Screen text for hover help
	 */
	public HelpContext(String hoverHelp){
		this.hoverHelp = hoverHelp;
	}

	/**
	 * @param hoverHelp - Screen text for the popup hover help
	 * @param uri - help resource location
	 */
	public HelpContext(String hoverHelp, URI uri) {
		this.hoverHelp = hoverHelp;
		this.uri = uri;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.editor.hover.IHelpContext#getHelpURI()
	 */
	public URI getHelpURI() {
		return uri;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.editor.hover.IHelpContext#getHoverHelp()
	 */
	public String getHoverHelp() {
		return hoverHelp;
	}
}
