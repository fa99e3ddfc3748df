/*
 * Binds each public static String field to the entry of the same name in the messages bundle when
 * the class loads; the class cannot be instantiated.
 */
package com.daltelin.pdt.text.editor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.daltelin.pdt.text.editor.messages"; //$NON-NLS-1$

	public static String ABLReconcileStrategy_0;
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
