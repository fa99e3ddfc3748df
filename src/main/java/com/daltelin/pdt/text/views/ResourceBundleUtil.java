/*
 * Loads a ResourceBundle by base name and returns its strings, turning a missing key into a marked
 * placeholder instead of an exception.
 */
package com.daltelin.pdt.text.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleUtil {

    public static ResourceBundleUtil getResourceBundleUtil(String bundleName) {
        return new ResourceBundleUtil(bundleName);
    }

    private final ResourceBundle resourceBundle;

    private ResourceBundleUtil(String bundleName) {
        this.resourceBundle = ResourceBundle.getBundle(bundleName);
    }

    public String getString(String key) {
        try {
            return this.resourceBundle.getString(key);
        } catch (MissingResourceException e) {
            // For a missing key "X" this returns "!X!", which never parses as a number.
            return '!' + key + '!';
        }
    }
}
