/*
 * Feature-usage and error tracking of the IDE. Nothing is sent anywhere: between start and stop,
 * the tracked feature names and exceptions are written to the core plug-in's debug log.
 */
package com.daltelin.pdt.core.analytics;

import com.daltelin.pdt.core.OECommonServicesPlugin;

/**
 * Local usage tracking.
 */
public final class AnalyticsHandler
{
	private static final AnalyticsHandler INSTANCE = new AnalyticsHandler();

	private volatile boolean started;

	private AnalyticsHandler()
	{
	}

	public static AnalyticsHandler getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return true when tracking is enabled by default (it is not)
	 */
	public boolean isDefaultEnabled()
	{
		return false;
	}

	/**
	 * Starts tracking.
	 */
	public void start()
	{
		started = true;
	}

	/**
	 * Stops tracking.
	 */
	public void stop()
	{
		started = false;
	}

	/**
	 * Records the use of a feature.
	 */
	public void trackFeature(String feature)
	{
		if (started && feature != null) record("feature " + feature); //$NON-NLS-1$
	}

	/**
	 * Records an exception; a null exception is ignored.
	 */
	public void trackException(Throwable exception, String context)
	{
		if (started && exception != null) record("exception " + exception.getClass().getName() + " in " + context); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void record(String what)
	{
		// Debug code 20040; log() calls trackException again with no exception, which is ignored.
		OECommonServicesPlugin.log(OECommonServicesPlugin.PLUGIN_ID, "analytics: " + what, 20040); //$NON-NLS-1$
	}
}
