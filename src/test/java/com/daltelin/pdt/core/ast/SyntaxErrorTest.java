/*
 * Parses inline source in which the MESSAGE has no period, the RUN has no closing bracket and the
 * PROCEDURE has no END. It checks that this yields a compilation unit that still records the
 * procedure "show" and collects at least two errors, the last one starting with "END expected". A
 * lone "END." at level 1 must give exactly one error.
 */
package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import antlr.RecognitionException;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.junit.jupiter.api.Test;

/**
 * A source with syntax errors gives a tree and the list of errors, not an exception.
 */
class SyntaxErrorTest {

	@Test
	void missingEndAndPeriodAreReported() throws Exception {
		String text = "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\n"
				+ "PROCEDURE show:\n"
				+ "    MESSAGE cName\n"
				+ "    RUN other (INPUT cName.\n";
		ICompilationUnit cu = AstTestSources.parse(text, 8);
		assertNotNull(cu);
		assertEquals("show", cu.getProcedures().get(0).getName());
		assertTrue(cu.getAllErrors().size() >= 2, cu.getAllErrors().toString());
		// Errors are held as plain objects and cast to antlr's RecognitionException to read the
		// message of the last one in the list.
		RecognitionException last = (RecognitionException) cu.getAllErrors().get(cu.getAllErrors().size() - 1);
		assertTrue(last.getMessage().startsWith("END expected"), last.getMessage());

		assertTrue(AstTestSources.parse("END.", 1).getAllErrors().size() == 1);
	}
}
