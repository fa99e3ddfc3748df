/*
 * Holds localized dialog strings in static fields, which NLS fills from this package's messages
 * bundle when the class loads.
 */
package com.daltelin.pdt.text.command;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.daltelin.pdt.text.command.messages"; //$NON-NLS-1$
	public static String ORGANIZE_USING_DLG_DESC;
	public static String ORGANIZE_USING_DLG_TITLE;
	public static String SELECT_CORRECT_TYPE_DESC;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
