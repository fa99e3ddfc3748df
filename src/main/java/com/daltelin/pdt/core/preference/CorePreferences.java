/*
 * The preferences of the core plug-in (com.daltelin.pdt.core): console message switches, include
 * stream caching of the parser and the configuration path variables, kept in the plug-in's
 * preference store.
 */
package com.daltelin.pdt.core.preference;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Access to the core preferences.
 */
public final class CorePreferences
{
	/** The defaults, where the plug-in doesn't run (the ABLDoc generator's command line). */
	private static IPreferenceStore standalone;

	private CorePreferences()
	{
	}

	/**
	 * Sets the default values: compile and critical console messages on, info and debug ones
	 * off, include streams not cached, no configuration path variables.
	 */
	public static void initDefaults()
	{
		IPreferenceStore store = getStore();
		store.setDefault("consoleCompileMsg", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("consoleCriticalMsg", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("consoleInfoMsg", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("consoleDebugMsg", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("astInc", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("configPathVariables", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the value, its default when unset, or "" when it has none
	 */
	public static String getPreference(String key)
	{
		return getStore().getString(key);
	}

	public static void setPreference(String key, String value)
	{
		getStore().setValue(key, value);
	}

	private static IPreferenceStore getStore()
	{
		OECommonServicesPlugin plugin = OECommonServicesPlugin.getDefault();
		if (plugin != null)
		{
			return plugin.getPreferenceStore();
		}
		if (standalone == null)
		{
			standalone = new PreferenceStore();
			initDefaults();
		}
		return standalone;
	}
}
