/*
 * Stands in for PlatformSupport when there is no real platform: it reports PLATFORM_NONE and
 * answers the other queries with null, false, an empty string or an empty array. Its one piece of
 * state is the version created by the first getProversion call, which getProversions then also
 * returns.
 */
package com.daltelin.pdt.platform;

import java.util.Properties;

import org.eclipse.core.runtime.IPath;

public class DummyPlatformSupportImpl implements PlatformSupport
{

	private Proversion fProversion = null;

	public int getPlatform()
	{

		return PLATFORM_NONE;
	}

	public Proversion[] getProversions()
	{
		// Stays null until getProversion has been called with a non-null name.
		if (fProversion != null) return new Proversion[]
		{ fProversion
		};
		return null;
	}

	public Proversion getProversion(String version)
	{
		if (version == null) return null;
		// The first name wins: after getProversion("11.7"), a call with "12.2" still returns the
		// version set to "11.7".
		if (fProversion == null)
		{
			fProversion = new ProversionImpl();
			((ProversionImpl) fProversion).setVersion(version);
		}

		return fProversion;
	}

	public String getOSEnv(String env)
	{

		return null;
	}

	public Properties getEnvironment()
	{

		return null;
	}

	public boolean isDebuggingEnabled(Proversion proversion)
	{

		return false;
	}

	public String[] getShellProgram(String title)
	{

		return new String[]
		{

		};
	}

	public String[] getShellProgram(String title, boolean waitForApplication)
	{

		return new String[]
		{

		};
	}

	public String[] getAssemblyFolders()
	{
		return null;
	}

	@Override
	public String getUltraControlVersion(String proVersion)
	{
		return "";
	}

	@Override
	public boolean isUltraControlsAvailable()
	{
		return false;
	}

	public boolean isSupportedExternalBrowser()
	{
		return false;
	}

	@Override
	public Process execute(String command, String parameters, IPath executionDirectory, Properties properties)
	{
		return null;
	}

	@Override
	public Process execute(String command, String parameters, Properties properties)
	{
		return null;
	}

	@Override
	public Proversion[] getAllBitProversions()
	{
		return new Proversion[]{};
	}

	@Override
	public String getKendoUIBuilderLocation()
	{
		return null;
	}

	@Override
	public boolean isDotNetCoreInstalled()
	{
		return false;
	}

}
