/*
 * Ids of the plug-in's preference pages, used to refer to a page by id; all but
 * INTEGRATION_PREFERENCES sit under the preferences segment.
 */
package com.daltelin.pdt.text.preferences;

public interface IPreferencePageIDs {
	
    /**
     * Lacks the .preferences segment the other ids carry, so it can't be built from the same
     * prefix.
     */
    public final static String INTEGRATION_PREFERENCES  = "com.daltelin.pdt.text.IntegrationPreferences";
	public final static String COLOR_PREFERENCES  = "com.daltelin.pdt.text.preferences.ColorPreferences";
	public final static String FORMATTING_PREFERENCES = "com.daltelin.pdt.text.preferences.FormattingPreferences";
	public final static String MACRO_PREFERENCES  = "com.daltelin.pdt.text.preferences.MacroPreferences";
	public final static String EDITOR_ASSISTANCE_PREFERENCES  = "com.daltelin.pdt.text.preferences.AssistancePreferences";
	public static final String EDITOR_PREFERENCES = "com.daltelin.pdt.text.preferences.EditorPreferences";

}
