/*
 * Platform support as the platform plug-in sets it up: on a machine without an installed runtime
 * no version is known; an environment naming the install (RDL) gives the one in DLC.
 */
package com.daltelin.pdt.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import com.daltelin.pdt.platform.util.INIReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformSupportTest
{
	@TempDir
	Path dir;

	@Test
	void noInstalledVersionsHere()
	{
		// the build points Install.Dir at the runtime's stand-in installation
		String installDir = System.clearProperty("Install.Dir");
		try
		{
			// With Install.Dir absent, the plug-in finds no runtime: it reports no platform, no
			// versions and a dummy windowing support.
			PlatformSupport support = new PlatformPlugin().getPlatformSupport();
			assertEquals(PlatformSupport.PLATFORM_NONE, support.getPlatform());
			assertEquals(0, support.getAllBitProversions().length);
			// The two getters report "nothing installed" differently: getAllBitProversions gives
			// an empty array while getProversions gives null.
			assertNull(support.getProversions());
			assertTrue(PlatformPlugin.getDefault().getWindowingSupport() instanceof DummyWindowingSupportImpl);
		}
		finally
		{
			// Restores the property only when it had a value, because System.setProperty throws on
			// a null value.
			if (installDir != null)
			{
				System.setProperty("Install.Dir", installDir);
			}
		}
	}

	@Test
	void rdlEnvironmentGivesTheInstallInDlc() throws Exception
	{
		// RDLPlatformSupport reads the installed version from a file named version in the DLC
		// folder named by the environment.
		Files.writeString(dir.resolve("version"), "Release 10.2B07 as of Mon Jan 1 2024\n");
		Properties env = new Properties();
		env.setProperty("DLC", dir.toString());
		Proversion[] versions = new RDLPlatformSupport(env).getProversions();
		assertEquals(1, versions.length);
		Proversion pv = versions[0];
		// "10.2B07" splits into major version 10, minor version 2, tag B and service pack 7.
		assertEquals("10.2B07", pv.getVersion());
		assertEquals(10, pv.getMajorVersion());
		assertEquals(2, pv.getMinorVersion());
		assertEquals("B", pv.getTag());
		assertEquals(7, pv.getServicePack());
		// getVersionWithBit appends "(64)" to the version string.
		assertEquals("10.2B07(64)", pv.getVersionWithBit());
		assertEquals(dir.toString(), pv.getWorkpath().toOSString());
		// A 10.2B release orders before 11.7.3, so versions written in the two forms compare with
		// each other.
		assertTrue(pv.compareTo(new ProversionImpl(null, null, "11.7.3", null, false)) < 0);

		// Without DLC in the environment no version is found, and the result is an empty array,
		// not null.
		assertEquals(0, new RDLPlatformSupport(new Properties()).getProversions().length);
	}

	@Test
	void laterMaintenanceReleaseOrdersAsNewer()
	{
		Proversion release17 = new ProversionImpl(null, null, "12.2.17", null, false);
		// The parts compare as numbers: 17 sorts after 3, although "17" sorts before "3" as text.
		assertTrue(release17.compareTo(new ProversionImpl(null, null, "12.2.3", null, false)) > 0);
	}

	@Test
	void iniFileKeepsSectionsAndKeys() throws Exception
	{
		INIReader ini = new INIReader();
		// Lookups ignore case: the file has [Startup] and PROPATH, while the query uses startup
		// and propath.
		ini.load(new ByteArrayInputStream("; comment\r\n[Startup]\r\nDLC=C:\\dlc\r\nPROPATH=.,src\r\n".getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(".,src", ini.getProperty("startup", "propath"));
		ini.setProperty("Startup", "PROPATH", "lib");
		// Setting a key in a section that does not exist yet creates that section.
		ini.setProperty("Colors", "color0", "0,0,0");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// store writes every section back out, and a fresh reader loading that output must see the
		// changed, the unchanged and the added values.
		ini.store(out);
		INIReader again = new INIReader();
		again.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("lib", again.getProperty("Startup", "PROPATH"));
		assertEquals("C:\\dlc", again.getProperty("Startup", "DLC"));
		assertEquals("0,0,0", again.getProperty("Colors", "color0"));
		// A key that was never set gives null.
		assertNull(again.getProperty("Colors", "color1"));
	}
}
