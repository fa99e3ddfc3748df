/*
 * Holds localized strings that Eclipse NLS loads from the bundle named in BUNDLE_NAME. When the
 * class initializes, each public static field is filled from the property whose key equals the
 * field name.
 */
package com.daltelin.pdt.text.actions.resource;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.daltelin.pdt.text.actions.resource.messages"; //$NON-NLS-1$

	public static String AddProjectAssembly_assembly_load_failure_title;
	public static String AddProjectAssembly_assembly_load_falure_message;
	public static String LaunchABLAction_confignotfound1;
	public static String LaunchABLAction_confignotfound2;
	public static String LaunchABLAction_missingrunconfig;
	public static String LaunchABLAction_noprogramname;
	public static String LaunchABLAction_notfound;
	public static String LaunchABLAction_runconfigtitle;
	public static String LaunchABLAction_runjobtitle;
	public static String LaunchABLAction_runprogtitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because only the static fields are used and no instance is ever made.
	 */
	private Messages() {
	}
}
