package com.daltelin.pdt.project.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;

/**
 * Project properties (pvm_*, bld_* …): persistent properties of the project under the plug-in's
 * qualifier; a property never set has the value of the defaults file default.properties, or ""
 * when it has none there. A null project stands for the shared AVM, whose properties are in its
 * property store, where a property never set reads "".
 */
public class OEProperties
{
	private static final Properties DEFAULTS = new Properties();

	static
	{
		try (InputStream in = OEProperties.class.getResourceAsStream("default.properties")) //$NON-NLS-1$
		{
			if (in != null) DEFAULTS.load(in);
		}
		catch (IOException e)
		{
			// no defaults: every unset property reads as ""
		}
	}

	private static QualifiedName key(String name)
	{
		return new QualifiedName(OEProjectPlugin.PLUGIN_ID, name);
	}

	public static String getProperty(IProject project, String name)
	{
		if (project == null)
		{
			String value = OEPropertyStore.getOEPropertyStore(null).getProperty(name);
			return value.length() > 0 ? value : DEFAULTS.getProperty(name, ""); //$NON-NLS-1$
		}
		try
		{
			String value = project.getPersistentProperty(key(name));
			if (value != null) return value;
		}
		catch (CoreException e)
		{
			// closed or missing project: fall back to the default
		}
		return DEFAULTS.getProperty(name, ""); //$NON-NLS-1$
	}

	/**
	 * True when the property reads "true" in any case.
	 */
	public static boolean isTrue(IProject project, String name)
	{
		return "true".equalsIgnoreCase(getProperty(project, name)); //$NON-NLS-1$
	}

	/**
	 * Sets the property only when it was never set.
	 */
	public static void setDefault(IProject project, String name, String value)
	{
		try
		{
			if (project.getPersistentProperty(key(name)) == null) setProperty(project, name, value);
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
		}
	}

	public static void setProperty(IProject project, String name, String value)
	{
		if (project == null)
		{
			OEPropertyStore.getOEPropertyStore(null).setProperty(name, value);
			return;
		}
		try
		{
			project.setPersistentProperty(key(name), value);
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
		}
	}
}
