package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * The parse of a class file as the program runs it: ASTManager.createAST on the file, with the
 * core plug-in up behind its licence check (the parser reads the plug-in's preferences).
 */
class AstManagerHostTest {

	@Test
	void parsesAClassFile() throws Exception {
		BehindLicenceCheck.core();
		File file = File.createTempFile("Customer", ".cls");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "USING Progress.Lang.*.\n"
				+ "CLASS acme.Customer:\n"
				+ "    DEFINE PUBLIC PROPERTY CustName AS CHARACTER NO-UNDO GET. SET.\n"
				+ "    DEFINE PRIVATE VARIABLE iCount AS INTEGER NO-UNDO.\n"
				+ "    METHOD PUBLIC INTEGER AddOrder (INPUT piNum AS INTEGER):\n"
				+ "        iCount = iCount + piNum.\n"
				+ "        RETURN iCount.\n"
				+ "    END METHOD.\n"
				+ "END CLASS.\n");

		ICompilationUnit cu = ASTManager.getASTManager().createAST(file, new PropathASTContext(null),
				new NullProgressMonitor(), 0);

		assertNotNull(cu);
		assertTrue(cu.getAllErrors().isEmpty(), cu.getAllErrors().toString());
		TypeDeclaration type = cu.getTypeDeclaration();
		assertEquals("acme", type.getPackageName());
		assertEquals("Customer", type.getClassName());
		assertEquals("CustName", cu.getProperties().get(0).getName());
		assertEquals("iCount", cu.getVariables().get(0).getName());
		assertEquals("AddOrder", cu.getMethods().get(0).getName());
	}
}
