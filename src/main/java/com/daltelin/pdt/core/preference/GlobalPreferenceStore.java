/*
 * Preferences shared by all workspaces of the user (the configuration scope of the core
 * plug-in), such as whether the IDE has run before.
 */
package com.daltelin.pdt.core.preference;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Workspace-independent preference store.
 */
public final class GlobalPreferenceStore
{
	private static final GlobalPreferenceStore INSTANCE = new GlobalPreferenceStore();

	private GlobalPreferenceStore()
	{
	}

	public static GlobalPreferenceStore getInstance()
	{
		return INSTANCE;
	}

	private IEclipsePreferences node()
	{
		return ConfigurationScope.INSTANCE.getNode(OECommonServicesPlugin.PLUGIN_ID);
	}

	public String getString(String key, String defaultValue)
	{
		return node().get(key, defaultValue);
	}

	/**
	 * Sets and saves a value.
	 */
	public void setValue(String key, String value)
	{
		IEclipsePreferences node = node();
		node.put(key, value);
		try
		{
			node.flush();
		}
		catch (BackingStoreException e)
		{
			OECommonServicesPlugin.log(e, OECommonServicesPlugin.PLUGIN_ID);
		}
	}
}
