package com.daltelin.pdt.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.internal.win32.FILETIME;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;

/**
 * Static helpers over the Win32 registry through SWT; only usable on Windows.
 */
public class OSregistry {

	public static final int HKCU  = 0x80000001;

	public static final int HKLM = 0x80000002; 

	public static final int HKCR = 0x80000000; 

	public static final int HKU  = 0x80000003; 

	public static final int HKCC = 0x80000005; 

	public static final int HKDD = 0x80000006; 

	protected final static int HKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * Access mask passed to RegOpenKeyEx; keys are opened read-only.
	 */
	protected final static int KEY_READ = 0x20019;

	protected final static int REG_SZ = 1;

	/**
	 * The buffer holds at most this many characters, so longer values fail the query and give
	 * null.
	 */
	protected final static int _MAX_PATH = 260;

	private final static int MAX_PROGRESS_LP_NAME = 256;

	protected final static int ERROR_SUCCESS = 0;
	
	
	private OSregistry()
	{		
	}
	
	/**
	 * Read a REG_SZ entry from the windows registry
	 * @param hKey - The root key.
	 * @param subKey - Subkey in the key.
	 * @param valueName - The value to fetch.
	 * @return String value of the registry entry, or null if it cant be opened.
	 */	
	public static String getRegString(int hKey, String subKey, String valueName)
	{
		if(subKey == null || valueName == null)
		{
			return null;
			
		}
		
		// Null-terminated, as the Win32 registry calls require.
		TCHAR lpSubKey = new TCHAR (0, subKey, true);
		long [] phkResult = new long [1];
		
		// Open the registry key with READ access
		if (OS.RegOpenKeyEx (hKey, lpSubKey, 0, KEY_READ, phkResult) != ERROR_SUCCESS)
		{
			return null;
		}
		// valueName is a case-sensitive string containing the name of the value to query.
		TCHAR lpValueName = new TCHAR (0, valueName, true);

		// Value of the registry entry (pointer to the datatype).
		int[] lpType = new int[1];
		// Preset type; the query overwrites it with the actual type but the value is read as a
		// string regardless.
		lpType[0] = REG_SZ;

		// The real String that will be returned from registry function.
		TCHAR lpData = new TCHAR (0, _MAX_PATH);

		// Bytecount of the string.
		int[] lpcbData = new int[1];
		// On return this holds the byte count written, including the terminator.
		lpcbData[0] = _MAX_PATH * TCHAR.sizeof;

		// Require the value of the key.
		if (OS.RegQueryValueEx (phkResult[0], lpValueName, 0, lpType, lpData, lpcbData) != ERROR_SUCCESS)
		{
			OS.RegCloseKey (phkResult[0]);
			return null;
		}
		// always close the key after request-action
		OS.RegCloseKey (phkResult[0]);
		// Drops the terminating character before trimming.
		return lpData.toString(0, Math.max(0, lpcbData[0] / TCHAR.sizeof - 1)).trim();
	}

	public static String getDLC(String cProver)
	{
		// Reads the DLC value under the Startup subkey of the given version.
		return getRegString(HKLM, "SOFTWARE\\PSC\\Progress\\" + cProver + "\\Startup", "DLC");
	}

	public static String get32BitDLC(String cProver)
	{
		// Same lookup under the WOW64 node, where 32-bit installations register on 64-bit Windows.
		return getRegString(HKLM, "SOFTWARE\\Wow6432Node\\PSC\\Progress\\" + cProver + "\\Startup", "DLC");
	}
	
	public static String getWorkpath(String cProver)
	{
		// An empty version name returns a fixed default directory without reading the registry.
		if("".equals(cProver))
		{
			return "c:\\progress\\wrk";
		}
		return getRegString(HKLM, "SOFTWARE\\PSC\\Progress\\" + cProver, "WorkPath");
	}

	public static String get32BitWorkpath(String cProver)
	{
		if("".equals(cProver))
		{
			return "c:\\progress\\wrk";
		}
		return getRegString(HKLM, "SOFTWARE\\Wow6432Node\\PSC\\Progress\\" + cProver, "WorkPath");
	}

	
	public static Object [] getProversions()	
	{
		return getRegEntries(HKLM, "SOFTWARE\\PSC\\Progress");
	}
	
	public static Object [] get32BitProversions()
	{
		Object [] proversions32 = getRegEntries(HKLM, "SOFTWARE\\Wow6432Node\\PSC\\Progress");
		return proversions32;
	}
	
	/**
	 * Lists the direct subkey names; an unopenable key yields an empty array, never null.
	 */
	public static Object[] getRegEntries(int hKey, String subKey)
	{
		List subs = new ArrayList();
		TCHAR lpSubKey = new TCHAR (0, subKey, true);
		long[] phkResult = new long[1];

		// Open the registry key with READ access
		if (OS.RegOpenKeyEx (hKey, lpSubKey, 0, KEY_READ, phkResult) == ERROR_SUCCESS)
		{
			TCHAR lpName = new TCHAR(0, MAX_PROGRESS_LP_NAME);
			// In/out length; RegEnumKeyEx shrinks it, so it is reset before each next call.
			int[] lpcName = new int[]{lpName.length()};

			FILETIME ft = new FILETIME ();
			int dwIndex = 0;
			// Any error other than no-more-items keeps the loop running and adds the buffer again
			// with an advanced index.
			while ( OS.RegEnumKeyEx (phkResult[0], dwIndex, lpName, lpcName, null, null, null, ft) != OS.ERROR_NO_MORE_ITEMS )
			{
				// Uses strlen of the buffer rather than the returned length.
				subs.add(lpName.toString(0, lpName.strlen()));
				dwIndex++;
				lpcName[0] = MAX_PROGRESS_LP_NAME;
			}
			OS.RegCloseKey (phkResult[0]);
		}
	
		return subs.toArray();
	}
	
	/**
	 * Always returns an empty map.
	 */
	public static Map fetchStartupInfoFromRegistry()
	{
		return new HashMap();
	}
	
}
