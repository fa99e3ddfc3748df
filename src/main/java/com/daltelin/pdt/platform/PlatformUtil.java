package com.daltelin.pdt.platform;

import java.io.File;
import java.net.URLClassLoader;

import org.eclipse.core.runtime.Platform;

public class PlatformUtil
{

	/**
	 * Any platform other than Linux is reported as WINDOWS, including macOS and Solaris.
	 */
	public static String getCurrentPlatform()
	{
		return PlatformPlugin.getDefault().getPlatformSupport().getPlatform() == PlatformSupport.PLATFORM_LINUX ? "LINUX" : "WINDOWS";
	}

	/**
	 * @return true for Windows 32-bit and Windows 64-bit
	 */
	public static boolean isWindowsPlatform()
	{
		// Windows means either the 32-bit or the 64-bit identifier.
		if (!isWindows32Platform() && !isWindows64Platform())
		{
			return false;
		}
		return true;
	}

	/** 
	 * @return true only for Windows 32-bit if PlatformPlugin is initialized; or return check 'os.name' and 'sun.arch.data.model' from JVM System properties if no-Plugin environment installed
	 */
	public static boolean isWindows32Platform()
	{
		// With the plugin present only the support's platform id counts; JVM properties are not
		// consulted.
		PlatformPlugin plugin = PlatformPlugin.getDefault();
		if (plugin != null)
		{
			if (plugin.getPlatformSupport().getPlatform() == PlatformSupport.PLATFORM_WIN32)
			{
				return true;
			}
			return false;
		}
		// The JVM data model is checked, so a 32-bit JVM on 64-bit Windows counts as 32-bit.
		if (System.getProperty("os.name").toLowerCase().contains("windows") && System.getProperty("sun.arch.data.model").contains("32"))
		{
			return true;
		}
		return false;
	}

	/**
	 * @return true only for Windows 64-bit if PlatformPlugin is initialized; or return check 'os.name' and 'sun.arch.data.model' from JVM System properties if no-Plugin environment installed
	 */
	public static boolean isWindows64Platform()
	{
		PlatformPlugin plugin = PlatformPlugin.getDefault();
		if (plugin != null)
		{
			if (plugin.getPlatformSupport().getPlatform() == PlatformSupport.PLATFORM_WIN64)
			{
				return true;
			}
			return false;
		}
		if (System.getProperty("os.name").toLowerCase().contains("windows") && System.getProperty("sun.arch.data.model").contains("64"))
		{
			return true;
		}
		return false;
	}

	/**
	 * @return true only for Linux platform if PlatformPlugin is initialized; or return check 'os.name' from JVM System properties if no-Plugin environment installed
	 */
	public static boolean isLinuxPlatform()
	{
		PlatformPlugin plugin = PlatformPlugin.getDefault();
		if (plugin != null)
		{
			if (plugin.getPlatformSupport().getPlatform() == PlatformSupport.PLATFORM_LINUX)
			{
				return true;
			}
			return false;
		}
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}

	public static boolean isPlatformCaseSensitive()
	{
		// macOS is treated as case-insensitive without testing the file system.
		if ("macosx".equals(Platform.getOS())) return false;
		// Compares path names through the platform's File ordering; no file is created.
		return (new File("a")).compareTo(new File("A")) != 0;
	}

	/**
	 * Points the install's classes, loaded by the given loader, at an install directory: they read
	 * it from the "Install.Dir" system property.
	 */
	public static void setInstallPath(URLClassLoader urlClassLoader, String dlc)
	{
		if (dlc != null) System.setProperty("Install.Dir", dlc); //$NON-NLS-1$
	}

}
