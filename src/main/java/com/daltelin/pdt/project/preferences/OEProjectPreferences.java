package com.daltelin.pdt.project.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

import com.daltelin.pdt.project.OEProjectPlugin;

/**
 * The project plug-in's preferences: extensions that compile (buildableext), include extensions
 * (includeext), embedded-script extensions (speedscript), static files left out of the build
 * (staticfilter), build limits, the runtime's startup parameters and its server's port range, and
 * cache refresh switches.
 */
public class OEProjectPreferences
{
	/**
	 * Sets the defaults of the preferences.
	 */
	public static void initDefaults(IPreferenceStore store)
	{
		store.setDefault("buildableext", "p,w,cls"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("includeext", "i"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("speedscript", "html,htm"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("staticfilter", ""); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("build.max_failure_count", 0); //$NON-NLS-1$
		store.setDefault("defaultStartup", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// the runtime server's port range, as the core plug-in starts it
		store.setDefault("portMinPreference", 3333); //$NON-NLS-1$
		store.setDefault("portMaxPreference", 3399); //$NON-NLS-1$
		store.setDefault("casinganalysis", true); //$NON-NLS-1$
		store.setDefault("refreshoedatabasecache", true); //$NON-NLS-1$
		store.setDefault("refreshoesuperprocs", true); //$NON-NLS-1$
	}

	public static IPreferenceStore getPreferenceStore()
	{
		return OEProjectPlugin.getDefault().getPreferenceStore();
	}

	public static String getPreference(String name)
	{
		return getPreferenceStore().getString(name);
	}

	public static boolean getBoolean(String name)
	{
		return getPreferenceStore().getBoolean(name);
	}

	public static int getInt(String name)
	{
		return getPreferenceStore().getInt(name);
	}

	/**
	 * Whether the editor analyses keyword casing (preference casinganalysis).
	 */
	public static boolean isCasingAnalysisEnabled()
	{
		return getBoolean("casinganalysis"); //$NON-NLS-1$
	}
}
