package com.daltelin.pdt.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Platform support for an environment that names its install through the environment (the RDL
 * key is set): the install is the one in DLC, its work directory WRKDIR (or DLC when unset), and
 * its version is read from the install's version file. On other systems than Windows it is the
 * platform support itself when an install is named (see {@link PlatformPlugin}); what it does
 * not override stays as the dummy support has it.
 */
public class RDLPlatformSupport extends DummyPlatformSupportImpl
{
	private static final Pattern VERSION = Pattern.compile("(\\d+\\.\\d+[A-Za-z0-9.]*)"); //$NON-NLS-1$

	private final Properties env;

	public RDLPlatformSupport(Properties env)
	{
		this.env = env;
	}

	/**
	 * Linux when this runs there (where only the character client exists), else none.
	 */
	@Override
	public int getPlatform()
	{
		return System.getProperty("os.name", "").toLowerCase().contains("linux") ? PLATFORM_LINUX : PLATFORM_NONE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The install named by DLC, or none when DLC is unset or its version file cannot be read.
	 */
	@Override
	public Proversion[] getProversions()
	{
		String dlcText = env.getProperty("DLC"); //$NON-NLS-1$
		if (dlcText == null || dlcText.length() == 0) return new Proversion[0];
		IPath dlc = new Path(dlcText);
		String version = readVersion(dlc);
		if (version == null) return new Proversion[0];
		String work = env.getProperty("WRKDIR", dlcText); //$NON-NLS-1$
		return new Proversion[] { new ProversionImpl(dlc, new Path(work), version, null, false) };
	}

	/**
	 * The install named by DLC when it has the version asked for (as "12.8" or with its bits, as
	 * "12.8(64)"), else null.
	 */
	@Override
	public Proversion getProversion(String version)
	{
		for (Proversion proversion : getProversions())
		{
			if (proversion.getVersion().equals(version) || proversion.getVersionWithBit().equals(version)) return proversion;
		}
		return null;
	}

	@Override
	public Proversion[] getAllBitProversions()
	{
		return getProversions();
	}

	@Override
	public Properties getEnvironment()
	{
		return (Properties) env.clone();
	}

	@Override
	public String getOSEnv(String name)
	{
		return env.getProperty(name);
	}

	/**
	 * First version number on the first line of DLC/version.
	 */
	private static String readVersion(IPath dlc)
	{
		try (BufferedReader r = Files.newBufferedReader(dlc.append("version").toFile().toPath(), StandardCharsets.UTF_8)) //$NON-NLS-1$
		{
			String line = r.readLine();
			if (line == null) return null;
			Matcher m = VERSION.matcher(line);
			return m.find() ? m.group(1) : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Debugging is enabled when the environment turns it on for this install (PRODEBUGENABLE set
	 * to "true").
	 */
	@Override
	public boolean isDebuggingEnabled(Proversion proversion)
	{
		return "true".equalsIgnoreCase(env.getProperty("PRODEBUGENABLE")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
