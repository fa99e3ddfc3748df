/*
 * The table of contents of a conversion map as the launch configuration's code-page tab reads it:
 * conversions, case and collation tables by code page, and a malformed map refused.
 */
package com.daltelin.pdt.core.convmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ConversionMapTest
{
	/**
	 * Encodes with ISO-8859-1, so each character of the map text becomes one byte.
	 */
	private static InputStream text(String s)
	{
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	void listsTablesOfEachCodePage() throws Exception
	{
		// One code page holding a conversion, a case table and a collation table yields three
		// table-of-contents entries in the order written, and "# to unicode" after TARGET is
		// dropped as a comment.
		ConversionMapEntry[] toc = new ConversionMap(text("# map\nCODEPAGE-NAME 1252\nCONVMAP\nSOURCE 1252\nTARGET UTF-8 # to unicode\n"
				+ "ENDCONVMAP\nCASE\nCASE-NAME BASIC\nENDCASE\nCOLLATION\nCOLLATION-NAME SWEDISH\nENDCOLLATION\nENDCODEPAGE\n")).getTOC();
		assertEquals(3, toc.length);
		// Each entry reads as code page, then target or table name, then structure type: 1 for the
		// conversion, 3 for the case table and 4 for the collation.
		assertEquals("1252 UTF-8 1", toc[0].getCodePage() + " " + toc[0].getCodePageTarget() + " " + toc[0].getCodePageStructureType());
		assertEquals("1252 BASIC 3", toc[1].getCodePage() + " " + toc[1].getCodePageTarget() + " " + toc[1].getCodePageStructureType());
		assertEquals("1252 SWEDISH 4", toc[2].getCodePage() + " " + toc[2].getCodePageTarget() + " " + toc[2].getCodePageStructureType());
	}

	@Test
	void malformedMapIsRefused()
	{
		// A case table outside any CODEPAGE-NAME block is refused.
		assertThrows(ConversionMapException.class, () -> new ConversionMap(text("CASE\nCASE-NAME BASIC\nENDCASE\n")));
		// A case table without a CASE-NAME is refused as well.
		assertThrows(ConversionMapException.class, () -> new ConversionMap(text("CODEPAGE-NAME 1252\nCASE\nENDCASE\n")));
	}
}
