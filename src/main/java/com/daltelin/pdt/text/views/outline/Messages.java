/*
 * Holds the outline's externalized UI strings. When the class loads, NLS fills each public static
 * String field from the properties bundle named by BUNDLE_NAME, matching keys to field names.
 * Renaming a field therefore means renaming its key.
 */
package com.daltelin.pdt.text.views.outline;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for com.daltelin.pdt.text.views.outline
 *
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved relative to the class loader.
	 */
	private static final String BUNDLE_NAME = "com.daltelin.pdt.text.views.outline.messages"; //$NON-NLS-1$
	
	public static String CollapseOutlineAction_ToolTip;
	public static String DeleteActionLabel_UNKNOWN;
	public static String DeleteActionLabel_INCLUDE_REF;
	public static String DeleteActionLabel_TRIGGER;
	public static String DeleteActionLabel_UI_WIDGET;
	public static String DeleteActionLabel_PACKAGE;
	public static String DeleteActionLabel_PROPERTY;
	public static String DeleteActionLabel_TEMP_TABLE;
	public static String DeleteActionLabel_PRO_DATASET;
	public static String DeleteActionLabel_BUFFER;
	public static String DeleteActionLabel_DESTRUCTOR;
	public static String DeleteActionLabel_CONSTRUCTOR;
	public static String DeleteActionLabel_METHOD;
	public static String DeleteActionLabel_PROCEDURE;
	public static String DeleteActionLabel_FUNCTION;
	public static String DeleteActionLabel_VARIABLE;
	public static String DeleteActionLabel_FIELD;
	public static String DeleteActionLabel_INDEX;
	public static String DeleteActionLabel_EVENT;
	public static String DeleteActionLabel_ENUM;
	public static String ToggleActionTooltip;
	public static String EditFreeformLabel;
	public static String EditFreeformDialogTitle;
	/**
	 * Used by EditFFDialog as a MessageFormat pattern, with the quoted list of unavailable
	 * databases as its first argument.
	 */
	public static String EditFFWarningMessage;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields are used, so the class is never instantiated.
	 */
	private Messages() {}

}
