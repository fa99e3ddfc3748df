package com.daltelin.pdt.platform;

import java.util.Properties;

import org.eclipse.core.runtime.IPath;

public interface PlatformSupport {

	/**
	 * PLATFORM_NONE is what the dummy implementation reports.
	 */
	public int PLATFORM_NONE = -1;
	public int PLATFORM_WIN32 = 0;
	public int PLATFORM_LINUX = 1;
	public int PLATFORM_MACOS = 2;
	public int PLATFORM_SUNOS = 3;
	public int PLATFORM_WIN64 = 4;
	
	/**
	 * Identifies which platform the support implementation was designed for.
	 * 
	 * @return platform identification (PLATFORM_NONE, PLATFORM_WIN32, PLATFORM_LINUX, PLATFORM_MACOS, PLATFORM_SUNOS, PLATFORM_WIN64)
	 */
	public int getPlatform();

	/**
	 * Identifies which Proversions are installed on the system
	 * (typically converted form a list of strings held in the registry)
	 * 
	 * @return Proversion[] (a Null array if none installed);
	 */
	public Proversion[] getProversions();
	
	/**
	 * 
	 * @return Proversion for whole list of all (32-bit and 64-bit) versions (a Zero-Length array if none installed);
	 */
	public Proversion[] getAllBitProversions();

	/**
	 * Identifies a Proversion for a given name
	 * 
	 * @return get the Proversion ( or Null if it can't be identified);
	 */
	public Proversion getProversion(String version);
	
	/**
	 * Executes the specified string command in a separate process.
	 * 
	 * @param command
	 *           a specified system command
	 * @param parameters
	 *           execution parameters
	 * @param directory
	 *           the working directory of the sub-process
	 * @param properties
	 *           set of environment variables
	 * @return Process instance (or Null if it can't be execute) 
	 */
	public Process execute(String command, String parameters, IPath directory, Properties properties);

	/**
	 * Runs without a working directory, so the child inherits the current one.
	 */
	public Process execute(String command, String parameters, Properties properties);

	/**
	 * Returns a value of the environment variable
	 * 
	 * @return String value of the environment variable (or Null if it isn't set);
	 */
	public String getOSEnv(String env);

	/**
	 * Returns a set of the environment variables. 
	 * 
	 * @return Set of environment variables (or Null if it can't get this set);
	 */
	public Properties getEnvironment();

	/**
	 * Identifies whether the debugging by Progress Debugger is enabled.
	 * 
	 * @param proversion
	 *           a specified version
	 * @return true -- debugging is enabled; false -- debugging is disabled
	 */
	public boolean isDebuggingEnabled(Proversion proversion);

	/**
	 * Return system commands to launch application in shell window
	 * 
	 * @return array of command and required parameters
	 */
	public String[] getShellProgram(String title);
	
	/**
	 * Like getShellProgram(title), with an option to keep the shell until the application ends;
	 * the dummy returns an empty array for both.
	 */
	public String[] getShellProgram(String title, boolean waitForApplication);
    
    /**
     * Return ASSEMBLY FOLDERS from Windows Registry
     * @return String[] of folders
     */
    public String[] getAssemblyFolders();

    /**
     * Returns an empty string from the dummy when no version is known.
     */
    public String getUltraControlVersion(String proVersion);
    public boolean isUltraControlsAvailable();
    public boolean isSupportedExternalBrowser();
    public String getKendoUIBuilderLocation();

    /**
     * Whether the .NET Core runtime is installed; the dummy reports false.
     */
    public boolean isDotNetCoreInstalled();
	
}
