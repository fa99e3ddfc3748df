/*
 * Reading a parameter file as the launch configurations do: several parameters a line, comments,
 * quoted values, a nested -pf file found through the propath, and unknown parameters skipped or
 * refused.
 */
package com.daltelin.core.util.ini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltelin.core.runtime.Propath;
import com.daltelin.core.util.InvalidInputException;

class PFReaderTest
{
	/**
	 * JUnit gives each test a new temporary directory, used here as the only propath entry.
	 */
	@TempDir
	Path dir;

	private static InputStream text(String s)
	{
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void readsParametersCommentsAndNestedFiles() throws Exception
	{
		// The nested file holds two lines and its own trailing comment; it is found by name
		// through the propath given below.
		Files.writeString(dir.resolve("i18n.pf"), "-cpinternal UTF-8 -d dmy # dates\n-yr4def\n");
		// The final true lets unknown parameters such as -db, -H, -S and -ld pass. The quoted
		// value keeps its space, and text after # is dropped, so the -s 99 there never sets the
		// stack size.
		PFReader pf = new PFReader(text("# startup\n-db sports -H localhost -S 5000 -ld s\n-b -T \"/tmp/a b\" -yy 1950\n"
				+ "-pf i18n.pf -numsep 44 # the rest is comment -s 99\n"), new Propath(null, new String[] { dir.toString() }),
				true);
		assertTrue(pf.isUseBatch());
		assertEquals("/tmp/a b", pf.getTempDirectory());
		assertEquals(1950, pf.getCenturyYearOffset());
		assertEquals("UTF-8", pf.getCPInternal());
		assertEquals("dmy", pf.getDateFormat());
		assertTrue(pf.isUse4DigitYear());
		assertEquals(44, pf.getThousandsSeparator());
		// Parameters that were never given read back as -1, null or false.
		assertEquals(-1, pf.getStackSize());
		assertNull(pf.getCpLog());
		assertFalse(pf.isUseEuropean());
	}

	@Test
	void unknownParametersAreRefusedUnlessIgnored() throws Exception
	{
		// With false the unknown -p is refused; a -T with no value is refused even when unknown
		// parameters are ignored.
		assertThrows(InvalidInputException.class, () -> new PFReader(text("-b -p start.p"), false));
		assertThrows(InvalidInputException.class, () -> new PFReader(text("-T"), true));
		// With true, -p and its value are skipped and the -b after them still counts.
		assertTrue(new PFReader(text("-p start.p -b"), true).isUseBatch());
	}
}
