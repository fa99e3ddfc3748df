/*
 * Supplies Windows-specific platform services: the environment, the installed OpenEdge versions,
 * debugger state, .NET assembly folders, Ultra Controls data, and whether the current browser can
 * be used externally. When isRDLEnvironment() is true, version and debugger queries go to an
 * RDLPlatformSupport built from the captured environment; otherwise they read the registry through
 * OSregistry. The environment is captured once from "cmd /c set" while the object is built.
 * Version arrays are computed on first request and then reused.
 */
package com.daltelin.pdt.platform.win64;

import com.daltelin.pdt.platform.AbstractPlatformSupport;
import com.daltelin.pdt.platform.OSregistry;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.platform.ProversionImpl;
import com.daltelin.pdt.platform.RDLPlatformSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptor;
import org.eclipse.ui.internal.browser.SystemBrowserDescriptor;

public class PlatformSupportImpl extends AbstractPlatformSupport implements PlatformSupport {

	final public static String HTML_EXTENSION = ".html";
	public static final String VERSION = "Version";
	public static final String SVC_VERSION = "svcVersion";
	public static final String SOFTWARE_MICROSOFT_INTERNET_EXPLORER = "SOFTWARE\\Microsoft\\Internet Explorer";
	public static final String IE_EXE_NAME = "iexplore.exe";
	/**
	 * Field initializers run before the constructor body, so this map is already filled when it is
	 * handed to RDLPlatformSupport.
	 */
	private Properties envVars = getEnvironmentVariables();
	private Proversion[] proversions;
	private Proversion[] allProversions;
	private RDLPlatformSupport rdlSupport;
	public static final String OE_ULTRA_CONTROLS_SUB_KEY = "SOFTWARE\\PSC\\OE Ultra Controls .NET";

	public PlatformSupportImpl() {
		if (isRDLEnvironment()) {
			// The getters below call rdlSupport under the same isRDLEnvironment() check, so they
			// rely on this assignment having happened.
			rdlSupport = new RDLPlatformSupport(envVars);
		}
	}

	@Override
	public int getPlatform() {
		return 4;
	}

	@Override
	public Proversion[] getProversions() {
		// The result is cached after the first call, so later registry changes are not seen by
		// this instance.
		if (proversions == null) {
			if (isRDLEnvironment()) {
				proversions = rdlSupport.getProversions();
			} else {
				proversions = getProversionsFromRegistry();
			}
		}
		return proversions;
	}

	@Override
	public Proversion[] getAllBitProversions() {
		if (allProversions == null) {
			if (isRDLEnvironment()) {
				// In an RDL environment there is no separate 32-bit list, so this returns the same
				// set as getProversions().
				allProversions = rdlSupport.getProversions();
			} else {
				allProversions = getAllProversionsFromRegistry();
			}
		}
		return allProversions;
	}

	private Proversion[] getProversionsFromRegistry() {
		Object[] proversions = OSregistry.getProversions();
		List<Proversion> versions = new ArrayList<Proversion>();
		for (int i = 0; i < proversions.length; i++) {
			String version = proversions[i].toString();
			// The ProDbgCK subkey holds debugger state rather than a version, so it is skipped.
			// Versions lacking either a DLC or a work path are also dropped.
			if(!"ProDbgCK".equalsIgnoreCase(version)) {
				String regDLC = OSregistry.getDLC(version);
				String regWorkpath = OSregistry.getWorkpath(version);
				if(regDLC != null && regWorkpath != null) {
					IPath dlc = new Path(regDLC);
					IPath workpath = new Path(regWorkpath);				

					String builddate = null;
					versions.add(new ProversionImpl(dlc,workpath,version,builddate,false));
				}
			}
		}
		return (Proversion[]) versions.toArray(new Proversion[versions.size()]);
	}

	private Proversion[] getAllProversionsFromRegistry() {
		// Now we get the 32 bit proversions as well
		Object[] proversions = OSregistry.get32BitProversions();
		List<Proversion> versions = new ArrayList<Proversion>();
		for (int i = 0; i < proversions.length; i++) {
			String version = proversions[i].toString();
			if(!"ProDbgCK".equalsIgnoreCase(version)) {
				String regDLC = OSregistry.get32BitDLC(version);
				String regWorkpath = OSregistry.get32BitWorkpath(version);
				if(regDLC != null && regWorkpath != null) {
					IPath dlc = new Path(regDLC);
					IPath workpath = new Path(regWorkpath);				

					String builddate = null;
					// Entries found here are built with the last argument true, while the
					// default-view entries appended below carry false.
					versions.add(new ProversionImpl(dlc,workpath,version,builddate,true));
				}
			}
		}
		
		// The 32-bit versions come first, followed by the default-view versions. No duplicates are
		// removed, so a version present in both views appears twice.
		versions.addAll(Arrays.asList(getProversions()));
		
		return (Proversion[]) versions.toArray(new Proversion[versions.size()]);
	}
	
	@Override
	public Properties getEnvironment() {
		// A copy is returned, so callers cannot change the cached map.
		return (Properties) envVars.clone();
	}

	private Properties getEnvironmentVariables() {

		Properties envVars = new Properties();
		BufferedReader r = null;
		try {
			String commandArray[] = new String[] { "cmd.exe", "/c", "set" };
			Process p = Runtime.getRuntime().exec(commandArray);
			r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			// Reading stops at end of output or at the first empty line. Lines without '=' are
			// ignored.
			for (line = r.readLine(); line != null
					&& line.length() > 0; line = r.readLine()) {

				int i = line.indexOf("="); 
				if (i > -1) {
					// The text is split at the first '=' and the name is upper-cased. For example,
					// "Path=C:\bin" becomes PATH -> C:\bin.
					envVars.setProperty(line.substring(0, i).toUpperCase(),
						line.substring(i + 1));
				}
			}
		} catch (Throwable t) {
			// Any failure is only printed, so the caller gets whatever variables were read before
			// it.
			t.printStackTrace();
		} finally {
			try {
				if (r != null)
					r.close();
			} catch (IOException ignore) {
			}
		}

		return envVars;
	}

	@Override
	public boolean isDebuggingEnabled(Proversion proversion) {
		if (isRDLEnvironment()) {
			return rdlSupport.isDebuggingEnabled(proversion);
		} else {
			String registryEntry = OSregistry.getRegString(-2147483646,
					"SOFTWARE\\PSC\\PROGRESS\\ProDbgCK", proversion.getDLC().toOSString() + ".state");
			if (registryEntry != null && "Debugging enabled".compareToIgnoreCase(registryEntry) == 0) {
				return true;
			}
			return false;
		}
	}

	@Override
	public String[] getShellProgram(String title, boolean waitForApplication) {
		List<String> exe = new ArrayList<String>();
		exe.add("cmd");
		exe.add("/c");
		exe.add("start");
		// start treats its first quoted argument as the window title, so the title is quoted to
		// keep it from being taken as the program. With title "Run" and waiting on, this yields
		// cmd /c start "Run" /w, and the caller appends the program to launch.
		exe.add("\"" + title + "\"");
		if (waitForApplication) {
			exe.add("/w");
		}
		return exe.toArray(new String[exe.size()]);
	}
	
	@Override
	/**
	 * Will return a list of .Net assembly folders like "C:\Dev\openedge\bin"
	 * 
	 */
	public String[] getAssemblyFolders() {
		List<String> list = new ArrayList<String>();
		Object[] data = OSregistry.getRegEntries(-2147483646,
				"SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders");
		
		for (int ix = 0; ix < data.length; ix++) {
			if (data[ix] instanceof String) {
				String appkey = (String) data[ix];
				// Each String entry is read as a subkey name, and its unnamed default value is the
				// folder path. Subkeys without a value are skipped.
				String value = OSregistry
						.getRegString(
								-2147483646,
								"SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders"
										+ "\\" + appkey, "");
						if (value != null)
							list.add(value);
			}
		}
		return list.toArray(new String[list.size()]);
	}
	
	@Override
	public boolean isUltraControlsAvailable() {
		Object[] controls = OSregistry.getRegEntries(-2147483646,OE_ULTRA_CONTROLS_SUB_KEY);
		if(controls != null && controls.length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getUltraControlVersion(String proVersion) {
		String controlVersion = OSregistry.getRegString(-2147483646, OE_ULTRA_CONTROLS_SUB_KEY + "\\" + proVersion, VERSION);
		// A missing value becomes "" rather than null.
		return controlVersion == null ? "" : controlVersion;
	}
	
	/**
     * @see com.daltelin.pdt.platform.PlatformSupport#isSupportedExternalBrowser()
     */
	@Override
	public boolean isSupportedExternalBrowser() {
		// svcVersion is read first, with Version as the fallback.
		String ieVersion = OSregistry.getRegString(-2147483646, SOFTWARE_MICROSOFT_INTERNET_EXPLORER , SVC_VERSION);
		if (ieVersion == null) {
			ieVersion = OSregistry.getRegString(-2147483646, SOFTWARE_MICROSOFT_INTERNET_EXPLORER , VERSION);
		}
		
		boolean ieSelected = false;
		IBrowserDescriptor currentWebBrowser = BrowserManager.getInstance().getCurrentWebBrowser();
		// A configured non-system browser is judged by its executable location. Otherwise the
		// command associated with .html files is checked.
		if(currentWebBrowser != null && !(currentWebBrowser instanceof SystemBrowserDescriptor)) {
			String location = currentWebBrowser.getLocation();
			if(location != null && location.endsWith(IE_EXE_NAME)){
				ieSelected = true;
			}
		}else {
			String defaultSystemBrowserPath = getDefaultSystemBrowserPath();
			
			if(defaultSystemBrowserPath != null && defaultSystemBrowserPath.contains(IE_EXE_NAME)) {
				ieSelected = true;
			}
		}
		
		// The method returns false only when IE is selected, its version is known and the major
		// version is below 10. For example, "9.0.8112" gives 9 and false, while "11.0.9600" gives
		// 11 and true. A selected IE with no version found still returns true.
		if (ieSelected && ieVersion != null) {
			
			String[] split = ieVersion.split("\\.");
			
			if(split != null & split.length > 0) {
				int majorVersion = Integer.parseInt(split[0]);
				
				if(majorVersion >= 10) {
					return true;
				}
		    }
		    return false;
		}
	    
		return true;
	}

	public String getDefaultSystemBrowserPath() {
        String path = null;
        TCHAR htmltchar = new TCHAR(0, HTML_EXTENSION, true);

        TCHAR pszOut = new TCHAR(0, 1024);
        int[] pcchOut = new int[1];
        // pcchOut passes in the buffer capacity of 1024 characters. Because ASSOCF_NOTRUNCATE is
        // set, a longer command makes the call fail rather than cut it short, and this method then
        // returns null.
        pcchOut[0] = pszOut.length();

        // ASSOCF_INIT_IGNOREUNKNOWN = 0x00000400
        // ASSOCF_NOTRUNCATE = 0x00000020
        int flags = 0x00000400 | 0x00000020;

        // ASSOCSTR_COMMAND = 1
        int result = OS.AssocQueryString(flags, 1, htmltchar, null, pszOut,
                pcchOut);

        // A zero result (S_OK) means pszOut holds the full open command for .html files, which may
        // include arguments as well as the executable path.
        if (result == 0) {
            path = pszOut.toString();
        }
        return path;
	}

}
