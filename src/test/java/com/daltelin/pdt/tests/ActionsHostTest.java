package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.text.format.DefaultOECodeFormatter;
import com.daltelin.pdt.text.preferences.format.FormatterPreferences;

/**
 * The formatter as the format command calls it (the defaults registered first): a badly indented
 * procedure comes out with its body one level in.
 */
class ActionsHostTest {

	@Test
	void theFormatterIndentsABlockOneLevel() throws Exception {
		BehindLicenceCheck.core();
		FormatterPreferences.initPreferences();
		IDocument document = new Document("PROCEDURE doIt:\nDEFINE VARIABLE i AS INTEGER NO-UNDO.\n"
				+ "        i = 1.\n   MESSAGE i.\nEND PROCEDURE.\n");

		assertTrue(new DefaultOECodeFormatter(document, new Region(0, document.getLength())).format());

		String[] lines = document.get().split("\n");
		assertEquals("PROCEDURE doIt:", lines[0]);
		String indent = lines[1].substring(0, lines[1].indexOf("DEFINE"));
		assertTrue(indent.length() > 0, document.get());
		assertEquals(indent + "i = 1.", lines[2]);
		assertEquals(indent + "MESSAGE i.", lines[3]);
		assertEquals("END PROCEDURE.", lines[4]);
	}
}
