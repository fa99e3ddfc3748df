/*
 * Looks up localized strings from one resource bundle loaded when the class initializes; a missing
 * key comes back wrapped in exclamation marks, so key foo yields !foo!.
 */
package com.daltelin.pdt.text.properties;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.daltelin.pdt.text.properties.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
