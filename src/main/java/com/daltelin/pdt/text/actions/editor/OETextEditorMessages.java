/*
 * The message bundle of the ABL editor actions: labels, tooltips and descriptions keyed by each
 * action's prefix, plus the texts of the rename and organize-usings operations.
 */
package com.daltelin.pdt.text.actions.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the editor action messages.
 */
public class OETextEditorMessages
{
	private static final String BUNDLE_NAME = "com.daltelin.pdt.text.actions.editor.OETextEditorMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private OETextEditorMessages()
	{
	}

	/**
	 * @return the bundle the editor actions read their labels from
	 */
	public static ResourceBundle getBundle()
	{
		return RESOURCE_BUNDLE;
	}

	/**
	 * @param key the message key
	 * @return the message, or the key between '!' when the bundle lacks it
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
