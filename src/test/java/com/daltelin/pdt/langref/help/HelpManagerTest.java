/*
 * Looks up keywords, options and modifiers in a HelpManager and checks both hits and misses.
 * Lookup ignores case: getAppliesTo finds NO-UNDO under "define variable" and links it to the very
 * object returned for "DEFINE VARIABLE". Misses give null, false or empty arrays rather than
 * throwing. Functions render with brackets and their type in toString, and searchHelp finds
 * entries by prefix within a single keyword type.
 */
package com.daltelin.pdt.langref.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Keyword lookup of the language help from the keyword index files shipped with the plug-in.
 */
class HelpManagerTest {

	/**
	 * Each test method gets its own manager, because JUnit creates a new instance of the test
	 * class for every test.
	 */
	private final HelpManager manager = new HelpManager();

	@Test
	void looksUpKeywordAndOptionThatAppliesToIt() {
		LanguageKeyword define = manager.getKeyword("DEFINE VARIABLE");
		assertNotNull(define);
		assertEquals(HelpManager.STATEMENT, define.getKeywordType());
		// The file name is a help page path followed by an anchor after "#".
		assertEquals("html_langref/langref-define-variable-statement.html#define-variable-statement", define.getFileName());

		OptionAppliesToKeyword noUndo = manager.getAppliesTo("NO-UNDO", "define variable");
		assertNotNull(noUndo);
		assertSame(define, noUndo.getStatement());
		assertEquals("no-undo", noUndo.getOptionID());
		assertEquals("NO-UNDO", noUndo.getOption().getName());
		// an option is only found for the statements it applies to
		assertNull(manager.getAppliesTo("NO-UNDO", "FIND"));
		assertNotNull(manager.getModifier("STATIC", "METHOD"));
		assertTrue(manager.isFunctionOrOption("no-error"));
	}

	@Test
	void unknownKeywordGivesNoEntry() {
		assertNull(manager.getKeyword("NO-SUCH-KEYWORD"));
		assertFalse(manager.hasHelp("NO-SUCH-KEYWORD"));
		assertNull(manager.getAppliesTo("NO-SUCH-OPTION", "FIND"));
		// An unknown keyword, or an unknown handle before the colon, gives an empty array rather
		// than null.
		assertEquals(0, manager.getHelpContext("NO-SUCH-KEYWORD").length);
		assertEquals(0, manager.parseObject("NO-SUCH-HANDLE:NAME").length);
	}

	@Test
	void functionsShowWithBracketsAndSearchFindsByPrefix() {
		LanguageKeyword substitute = manager.getKeyword("SUBSTITUTE", HelpManager.FUNCTION);
		assertNotNull(substitute);
		assertEquals("SUBSTITUTE () - Function", substitute.toString());
		// The prefix "define" is matched only among statements, and exactly two of them match.
		assertEquals(2, manager.searchHelp("define", HelpManager.STATEMENT).size());
	}
}
