package com.daltelin.pdt.platform;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IPath;

/**
 * One installed version: install directory (DLC), work directory and the version text, such as
 * "11.7.3" or "10.2B07".
 */
public class ProversionImpl implements Proversion
{
	private IPath dlc;

	private IPath workpath;

	private String version = ""; //$NON-NLS-1$

	private String buildDate;

	private boolean is32Bit;

	private ClassLoader classLoader;

	public ProversionImpl()
	{
	}

	public ProversionImpl(IPath dlc, IPath workpath, String version, String buildDate, boolean is32Bit)
	{
		this.dlc = dlc;
		this.workpath = workpath;
		this.buildDate = buildDate;
		this.is32Bit = is32Bit;
		setVersion(version);
	}

	public void setVersion(String version)
	{
		this.version = version == null ? "" : version.trim(); //$NON-NLS-1$
	}

	public IPath getDLC()
	{
		return dlc;
	}

	public IPath getWorkpath()
	{
		return workpath;
	}

	public String getVersion()
	{
		return version;
	}

	public String getVersionWithBit()
	{
		return version + "(" + (is32Bit ? 32 : 64) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String[] parts()
	{
		return version.split("\\."); //$NON-NLS-1$
	}

	/**
	 * Leading digits of a version part, 0 when it starts with none.
	 */
	private static int leadingNumber(String part)
	{
		int i = 0;
		while (i < part.length() && Character.isDigit(part.charAt(i)))
			i++;
		return i == 0 ? 0 : Integer.parseInt(part.substring(0, i));
	}

	/**
	 * Text of the minor part after its leading digits ("B07" of "2B07").
	 */
	private String minorSuffix()
	{
		String[] p = parts();
		if (p.length < 2) return ""; //$NON-NLS-1$
		String s = p[1];
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		return s.substring(i);
	}

	public int getMajorVersion()
	{
		return leadingNumber(parts()[0]);
	}

	public int getMinorVersion()
	{
		String[] p = parts();
		return p.length > 1 ? leadingNumber(p[1]) : 0;
	}

	public String getMaintenanceVersion()
	{
		String[] p = parts();
		return p.length > 2 ? p[2] : ""; //$NON-NLS-1$
	}

	public String getPatchVersion()
	{
		String[] p = parts();
		return p.length > 3 ? p[3] : ""; //$NON-NLS-1$
	}

	public int getServicePack()
	{
		String s = minorSuffix();
		int i = 0;
		while (i < s.length() && !Character.isDigit(s.charAt(i)))
			i++;
		return leadingNumber(s.substring(i));
	}

	public int getHotFix()
	{
		return leadingNumber(getPatchVersion());
	}

	public String getTag()
	{
		String s = minorSuffix();
		int i = 0;
		while (i < s.length() && !Character.isDigit(s.charAt(i)))
			i++;
		return s.substring(0, i);
	}

	public String getBuildDate()
	{
		return buildDate;
	}

	public boolean equals(Proversion other)
	{
		if (other == null) return false;
		boolean sameDlc = dlc == null ? other.getDLC() == null : dlc.equals(other.getDLC());
		return sameDlc && version.equalsIgnoreCase(other.getVersion()) && is32Bit == other.is32Bit();
	}

	/**
	 * Orders by major and minor number, then by the maintenance number and text.
	 */
	public int compareTo(Object other)
	{
		Proversion o = (Proversion) other;
		int c = Integer.compare(getMajorVersion(), o.getMajorVersion());
		if (c == 0) c = Integer.compare(getMinorVersion(), o.getMinorVersion());
		if (c == 0) c = Integer.compare(leadingNumber(getMaintenanceVersion()), leadingNumber(o.getMaintenanceVersion()));
		if (c == 0) c = getMaintenanceVersion().compareTo(o.getMaintenanceVersion());
		return c;
	}

	private static boolean isWindows()
	{
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public IPath getWindowsExecutable()
	{
		return getExePath(is32Bit ? "prowin32.exe" : "prowin.exe"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IPath getTTYExecutable()
	{
		return getExePath(isWindows() ? "_progres.exe" : "_progres"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IPath getExePath(String windowsExecutable)
	{
		return dlc.append("bin").append(windowsExecutable); //$NON-NLS-1$
	}

	public IPath getLibPath(String string)
	{
		return dlc.append("lib").append(string); //$NON-NLS-1$
	}

	/**
	 * A class loader over the jars of the install's java folder, made once.
	 */
	public synchronized ClassLoader getOpenEdgeClassLoader()
	{
		if (classLoader == null)
		{
			List<URL> urls = new ArrayList<URL>();
			File[] jars = dlc == null ? null : dlc.append("java").toFile().listFiles((d, n) -> n.endsWith(".jar")); //$NON-NLS-1$ //$NON-NLS-2$
			if (jars != null)
			{
				for (File jar : jars)
				{
					try
					{
						urls.add(jar.toURI().toURL());
					}
					catch (MalformedURLException e)
					{
						// a file path always forms a URL
					}
				}
			}
			classLoader = new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader());
		}
		return classLoader;
	}

	/**
	 * "iso8859-1" gives "ISO-8859-1", "utf-8" gives "UTF-8", "1252" gives "Cp1252"; names Java
	 * knows as they are are returned unchanged.
	 */
	public String getJavaCodePage(String progressCodePage)
	{
		if (progressCodePage == null) return null;
		String cp = progressCodePage.trim().toLowerCase(Locale.ROOT);
		if (cp.startsWith("iso8859-")) return "ISO-8859-" + cp.substring(8); //$NON-NLS-1$ //$NON-NLS-2$
		if (cp.matches("\\d+")) return "Cp" + cp; //$NON-NLS-1$ //$NON-NLS-2$
		if (cp.equals("utf-8")) return "UTF-8"; //$NON-NLS-1$ //$NON-NLS-2$
		if (cp.equals("ibm850")) return "Cp850"; //$NON-NLS-1$ //$NON-NLS-2$
		return progressCodePage;
	}

	public boolean is32Bit()
	{
		return is32Bit;
	}

	@Override
	public String toString()
	{
		return version;
	}
}
