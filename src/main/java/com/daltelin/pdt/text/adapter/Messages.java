/*
 * Holds the localized texts for the property descriptors in this package. When the class loads,
 * NLS fills each public static String field from the bundle, matching every field to the key of
 * the same name. The fields must therefore stay public, static and non-final.
 */
package com.daltelin.pdt.text.adapter;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle. Fields are matched to keys by name, so renaming a field
	 * requires renaming its key in the bundle as well.
	 */
	private static final String BUNDLE_NAME = "com.daltelin.pdt.text.adapter.messages"; //$NON-NLS-1$

	public static String AssemblyCultureProperty_CATEGORY;

	public static String AssemblyCultureProperty_DESCRIPTION;

	public static String AssemblyCultureProperty_DISPLAY_NAME;

	public static String AssemblyArchitectureProperty_CATEGORY;

	public static String AssemblyArchitectureProperty_DESCRIPTION;

	public static String AssemblyArchitectureProperty_DISPLAY_NAME;

	public static String AssemblyNameProperty_CATEGORY;

	public static String AssemblyNameProperty_DESCRIPTION;

	public static String AssemblyNameProperty_DISPLAY_NAME;

	public static String AssemblyPublicKeyProperty_CATEGORY;

	public static String AssemblyPublicKeyProperty_DESCRIPTION;

	public static String AssemblyPublicKeyProperty_DISPLAY_NAME;

	public static String AssemblyVersionProperty_CATEGORY_NAME;

	public static String AssemblyVersionProperty_DESCRIPTION;

	public static String AssemblyVersionProperty_DISPLAY_NAME;

	public static String PLCodePageProperty_CATEGORY;

	public static String PLCodePageProperty_DESCRIPTION;

	public static String PLCodePageProperty_DISPLAY_NAME;

	public static String PLLocationProperty_CATEGORY;

	public static String PLLocationProperty_DESCRIPTION;

	public static String PLLocationProperty_DISPLAY_NAME;

	public static String PLNameProperty_CATEGORY;

	public static String PLNameProperty_DESCRIPTION;

	public static String PLNameProperty_DISPLAY_NAME;

	public static String PLSizeProperty_CATEGORY;

	public static String PLSizeProperty_DESCRIPTION;

	public static String PLSizeProperty_DISPLAY_NAME;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops the class from being instantiated; it serves only as a holder
	 * of static fields.
	 */
	private Messages() {
	}
}
