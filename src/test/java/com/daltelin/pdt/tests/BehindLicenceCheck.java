package com.daltelin.pdt.tests;

import java.lang.reflect.Method;

import com.daltelin.pdt.core.OECommonServicesPlugin;

/**
 * For tests inside Eclipse: brings the core plug-in up past its licence check by running what
 * {@code OECommonServicesPlugin.start} runs after {@code checkLicense} (its {@code initialize}).
 * The plug-in's own start still refuses; only test code takes this way.
 */
public final class BehindLicenceCheck {

	private static boolean initialized;

	private BehindLicenceCheck() {
	}

	/** @return the core plug-in, initialised as after a passed licence check */
	public static synchronized OECommonServicesPlugin core() throws Exception {
		OECommonServicesPlugin plugin = OECommonServicesPlugin.getDefault();
		if (!initialized) {
			Method initialize = OECommonServicesPlugin.class.getDeclaredMethod("initialize");
			initialize.setAccessible(true);
			initialize.invoke(plugin);
			initialized = true;
		}
		return plugin;
	}
}
