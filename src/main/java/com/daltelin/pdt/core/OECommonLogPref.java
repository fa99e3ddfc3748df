/*
 * Logging preference shared by the plug-ins: whether debug records are logged. The core plug-in
 * sets it from -Doeide.logging when it initializes.
 */
package com.daltelin.pdt.core;

/**
 * Shared logging switch.
 */
public class OECommonLogPref
{
	/** True when debug records are logged (log level 4). */
	public static boolean LOG_PREF = false;
}
