package com.daltelin.pdt.platform;

import org.eclipse.core.runtime.IPath;

/**
 * One installed version, including its install and work directories.
 */
public interface Proversion
{

	public IPath getDLC();

	public IPath getWorkpath();

	public String getVersion();
	
	/**
	 * Version text with a bit suffix in parentheses, the form getProversion matches against
	 * getAllBitProversions.
	 */
	public String getVersionWithBit();

	public int getMajorVersion();

	public int getMinorVersion();

	public String getMaintenanceVersion();

	public String getPatchVersion();

	public int getServicePack();

	public int getHotFix();

	public String getTag();

	public String getBuildDate();

	/**
	 * An overload taking Proversion; it does not override Object.equals.
	 */
	public boolean equals(Proversion other);

	/**
	 * Takes Object, so this is not Comparable's generic form.
	 */
	public int compareTo(Object other);

	public IPath getWindowsExecutable();

	public IPath getTTYExecutable();
	public IPath getExePath(String windowsExecutable);

	public IPath getLibPath(String string);

	public ClassLoader getOpenEdgeClassLoader();

	/**
	 * Maps the Progress codepage to Java code page.
	 * 
	 * @param progressCodePage the Progress name for the codepage.
	 * @return the corresponding Java code page.
	 */
	public String getJavaCodePage(String progressCodePage);
	
	/**
	 * Whether this installation is a 32-bit build.
	 */
	public boolean is32Bit();

}
