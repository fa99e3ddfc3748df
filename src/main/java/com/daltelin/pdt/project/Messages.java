package com.daltelin.pdt.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings for com.daltelin.pdt.project
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.daltelin.pdt.project.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key comes back wrapped in exclamation marks.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
