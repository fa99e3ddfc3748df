/*
 * Holds the localized labels for the formatter preference pages. Eclipse NLS fills each public
 * static String field from the entry with the same name in the messages bundle.
 */
package com.daltelin.pdt.text.preferences.format;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. Each field below must match a key in that bundle
	 * exactly.
	 */
	private static final String BUNDLE_NAME = "com.daltelin.pdt.text.preferences.format.messages"; //$NON-NLS-1$

	public static String OEFormatterTabPage_illegal_values_label;
	public static String OEFormatterTabPage_preview_title;
	
	public static String OECodeFormattingPreferences_controlStatementsPage_label;
	public static String OECodeFormattingPreferences_blockStatementsPage_label;
	
	public static String ControlStatementsFormatTabPage_ifthenelse_group_title;
	public static String ControlStatementsFormatTabPage_keep_ifthen_in_one_line;
	public static String ControlStatementsFormatTabPage_keep_then_in_new_line;
	public static String ControlStatementsFormatTabPage_keep_elseif_in_one_line;
	public static String ControlStatementsFormatTabPage_keep_else_and_if_in_seperate_line;
	public static String ControlStatementsFormatTabPage_keep_simple_ifthen_statement_in_same_line;
	public static String ControlStatementsFormatTabPage_keep_simple_else_statement_in_same_line;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
