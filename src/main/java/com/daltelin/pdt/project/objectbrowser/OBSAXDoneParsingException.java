package com.daltelin.pdt.project.objectbrowser;

import org.xml.sax.SAXException;

/**
 * Thrown by a documentation handler once it has read the element it looks for, so that the parser
 * stops without reading the rest of the file. OBXMLParser treats it as a normal end.
 */
public class OBSAXDoneParsingException extends SAXException {

	private static final long serialVersionUID = 1L;

	public OBSAXDoneParsingException() {
		super("done"); //$NON-NLS-1$
	}
}
