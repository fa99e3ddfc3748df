package com.daltelin.pdt.text.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Accessor for messages
 */
public class PreferenceMessages {

    private static final String BUNDLE_NAME = "com.daltelin.pdt.text.preferences.messages";//$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * This is a static accessor only, so it has no instances.
     */
    private PreferenceMessages() {
    }

    /**
     * Gets a string from the resource bundle. We don't want to crash because of a missing String.
     * Returns the key enclosed in '!' if not found.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Returning "!key!" makes a missing message visible in the UI instead of raising an
            // exception.
            return '!'+key+'!';
        }
    }
}
