/*
 * A named runtime configuration: what RuntimeConfigurationManager needs to launch a runtime as an
 * external process (version, windowing system, working path, PROPATH, databases, parameters and
 * environment). It is kept as a properties file, <name>.config, in the core plug-in's state
 * location.
 */
package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A stored runtime configuration.
 */
public class RuntimeConfiguration
{
	private final String name;

	private final Properties values = new Properties();

	public RuntimeConfiguration(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Reads the configuration from its file.
	 * 
	 * @return false when the file cannot be read
	 */
	public boolean read()
	{
		try (InputStream in = new FileInputStream(getConfigFile()))
		{
			values.clear();
			values.load(in);
			return true;
		}
		catch (IOException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Writes the configuration to its file.
	 */
	public void write()
	{
		try (OutputStream out = new FileOutputStream(getConfigFile()))
		{
			values.store(out, name);
		}
		catch (IOException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
		}
	}

	public File getConfigFile()
	{
		return RuntimeConfigurationManager.getDefault().getConfigFile(name);
	}

	/**
	 * Forgets the values.
	 */
	public void dispose()
	{
		values.clear();
	}

	/**
	 * @return the version to run, as PlatformSupport.getProversion takes it
	 */
	public String getProversion()
	{
		return values.getProperty("proversion", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return "GUI" or "TTY"
	 */
	public String getWindowingSystem()
	{
		return values.getProperty("windowingSystem", "TTY"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getWorkpath()
	{
		return values.getProperty("workpath"); //$NON-NLS-1$
	}

	/**
	 * @return the PROPATH entries, or null when none is set
	 */
	public String[] getPropath()
	{
		String propath = values.getProperty("propath"); //$NON-NLS-1$
		return propath == null || propath.length() == 0 ? null : propath.split(","); //$NON-NLS-1$
	}

	/**
	 * @return the databases, each a String[] of the logical name and the connection parameters
	 */
	public Object[] getDatabases()
	{
		List<String[]> databases = new ArrayList<String[]>();
		for (int i = 0; values.getProperty("database." + i + ".name") != null; i++) //$NON-NLS-1$ //$NON-NLS-2$
		{
			databases.add(new String[] { values.getProperty("database." + i + ".name"), //$NON-NLS-1$ //$NON-NLS-2$
					values.getProperty("database." + i + ".connect", "") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return databases.toArray();
	}

	/**
	 * @return the environment entries, each "NAME=value"
	 */
	public String[] getEnvironment()
	{
		List<String> env = new ArrayList<String>();
		for (int i = 0; values.getProperty("env." + i) != null; i++) //$NON-NLS-1$
			env.add(values.getProperty("env." + i)); //$NON-NLS-1$
		return env.toArray(new String[env.size()]);
	}

	/**
	 * @return a parameter file the generated one refers to, or null
	 */
	public String getPfName()
	{
		return values.getProperty("pfName"); //$NON-NLS-1$
	}

	/**
	 * @return the procedure run at start-up, "" for none
	 */
	public String getStartupProcedure()
	{
		return values.getProperty("startupProcedure", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return further start-up parameters, or null
	 */
	public String getParameters()
	{
		return values.getProperty("parameters"); //$NON-NLS-1$
	}

	/**
	 * @return true to pass the user's ini file instead of a generated one
	 */
	public boolean getUseIni()
	{
		return Boolean.parseBoolean(values.getProperty("useIni")); //$NON-NLS-1$
	}

	public String getIniName()
	{
		return values.getProperty("iniName"); //$NON-NLS-1$
	}

	/**
	 * @return true to pass the runtime server's port as OEA_PORT
	 */
	public boolean getIncludeOEAPortVariable()
	{
		return Boolean.parseBoolean(values.getProperty("includeOEAPort")); //$NON-NLS-1$
	}
}
