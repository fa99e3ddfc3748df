/*
 * Binds each public static String field to the message with the same key in this package's
 * messages bundle when the class loads, so callers read values such as Messages.General directly.
 */
package com.daltelin.pdt.project.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for com.daltelin.pdt.project.wizards
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties file; NLS looks up messages.properties and its locale variants
	 * next to this class.
	 */
	private static final String BUNDLE_NAME = "com.daltelin.pdt.project.wizards.messages"; //$NON-NLS-1$

	/**
	 * Field names are the bundle keys, so renaming a field needs the same rename in the properties
	 * file.
	 */
	public static String ABLUnit;
	public static String ABLUnitDesc;
	public static String AppBuilder;
	public static String AppBuilderDesc;
	public static String BackendEndDev;
	public static String ChUI;
	public static String ChUIDesc;
	public static String Classic_DODesc;
	public static String Client;
	public static String Custom;
	public static String CustomDesc;
	public static String Description;
	public static String FrontEndDev;
	public static String GUIDesc;
	public static String GUINet;
	public static String General;
	public static String GenerateCatalog;
	public static String OpenEdgeBasic;
	public static String OpenEdgeDesc;
	public static String OpenEdgeDev;
	public static String PASOE_APSV;
	public static String PASOE_REST;
	public static String PASOE_WEB;
	public static String PAS_APSVDesc;
	public static String PAS_DoDesc;
	public static String PAS_DoWebDesc;
	public static String PAS_RestDesc;
	public static String PAS_WebSpeedDesc;
	public static String SelectCategory;
	public static String SelectServer;
	public static String Server;
	public static String WebUI;
	public static String WebUIDesc;
	public static String customText;

	static {
		// Fills all fields by reflection once, before any of them is first read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
