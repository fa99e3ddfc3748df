package com.daltelin.pdt.platform;

import java.util.Properties;

import org.eclipse.core.runtime.Plugin;

/**
 * Activator of the platform plug-in (com.daltelin.pdt.platform): holds the platform support and
 * windowing support for the operating system the IDE runs on.
 */
public class PlatformPlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.daltelin.pdt.platform"; //$NON-NLS-1$

	/**
	 * Class of the Windows 64-bit support, which ships in its own fragment.
	 */
	private static final String WIN64_SUPPORT = "com.daltelin.pdt.platform.win64.PlatformSupportImpl"; //$NON-NLS-1$

	private static PlatformPlugin plugin;

	private final PlatformSupport platformSupport;

	private final WindowingSupport windowingSupport;

	public PlatformPlugin()
	{
		plugin = this;
		platformSupport = createPlatformSupport();
		windowingSupport = new DummyWindowingSupportImpl();
	}

	public static PlatformPlugin getDefault()
	{
		return plugin;
	}

	public PlatformSupport getPlatformSupport()
	{
		return platformSupport;
	}

	public WindowingSupport getWindowingSupport()
	{
		return windowingSupport;
	}

	/**
	 * The Windows 64-bit support when the OS is Windows and its class is present; else, when an
	 * install is named (the "Install.Dir" system property that {@link PlatformUtil#setInstallPath}
	 * sets, or the DLC environment variable), the support of that install; else the dummy
	 * support, which knows no installed version.
	 */
	private static PlatformSupport createPlatformSupport()
	{
		String os = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		if (os.contains("windows")) //$NON-NLS-1$
		{
			try
			{
				return (PlatformSupport) Class.forName(WIN64_SUPPORT).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | LinkageError e)
			{
				// no Windows fragment: fall through to the dummy support
			}
		}
		String dlc = System.getProperty("Install.Dir", System.getenv("DLC")); //$NON-NLS-1$ //$NON-NLS-2$
		if (dlc == null) return new DummyPlatformSupportImpl();
		Properties env = new Properties();
		env.putAll(System.getenv());
		env.setProperty("DLC", dlc); //$NON-NLS-1$
		return new RDLPlatformSupport(env);
	}
}
