package com.daltelin.pdt.core.preference;

import org.eclipse.osgi.util.NLS;

/**
 * Text of the usage-tracking (analytics) preferences, loaded from the messages bundle into the
 * static fields whose names match its keys.
 */
public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.daltelin.pdt.core.preference.messages"; //$NON-NLS-1$

	public static String HEADER;
	public static String BLURB;
	public static String DIALOG_TITLE;
	public static String ENABLE_ANALYTICS_CHECK_TEXT;
	public static String PROGRESS_WILL_HEADER;
	public static String PROGRESS_WILL_TEXT;
	public static String PROGRESS_WILL_NOT_HEADER;
	public static String PROGRESS_WILL_NOT_TEXT;
	public static String EXIT_STRATEGY_HEADER;
	public static String EXIT_STRATEGY;
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
