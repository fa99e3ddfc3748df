package com.daltelin.pdt.abldoc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.AstTestSources;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ABLDoc of a folder with a class and a procedure: each source is parsed in full (level 8, as
 * ABLDocGen asks) and handed with an ABLDocVisitor to ABLDocXMLGenerator, as ABLDocGen does for
 * each file. ASTManager itself needs the core plug-in's preferences, which a plain JVM lacks.
 */
class ABLDocGenTest {

	@TempDir
	Path dir;

	private String generate(String fileName) throws Exception {
		ABLDocXMLGenerator.writeXML(dir.toString(), "/" + fileName, AstTestSources.parse(read(fileName), 8),
				new ABLDocVisitor(fileName, "/**", "**/"), false);
		return Files.readString(dir.resolve("doc/" + fileName.replaceFirst("\\.\\w+$", ".xml"))).replaceAll("\\s+", " ");
	}

	private static String read(String fileName) throws Exception {
		return new String(ABLDocGenTest.class.getResourceAsStream("/abldoc/src/" + fileName).readAllBytes());
	}

	@Test
	void generatesXmlForClassAndProcedure() throws Exception {
		String cls = generate("Customer.cls");
		assertTrue(cls.contains("<type> Class </type> <name> Customer.cls </name>"), cls);
		assertTrue(cls.contains("<member name=\"Rename\"> <category> method </category>"), cls);
		assertTrue(cls.contains("<param type=\"INPUT\"> <name> pcNewName </name> <datatype> CHARACTER </datatype>"), cls);
		assertTrue(cls.contains("<param type=\"OUTPUT\"> <name> plChanged </name>"), cls);
		assertTrue(cls.contains("<member name=\"CustName\"> <category> property </category>"), cls);

		String proc = generate("orders.p");
		assertTrue(proc.contains("<type> Procedure </type>"), proc);
		assertTrue(proc.contains("<param type=\"INPUT-OUTPUT\"> <name> piCount </name>"), proc);
		assertTrue(proc.contains("<member name=\"countOrder\"> <category> procedure </category>"), proc);
		assertTrue(proc.contains("<param type=\"OUTPUT\"> <name> plDone </name>"), proc);
		assertTrue(Files.readString(dir.resolve("doc/abldoc.xsl")).contains("xsl:stylesheet"));
	}

	@Test
	void missingSourceFolderIsRefused() {
		Path dest = dir.resolve("none");
		ABLDocGen.main(new String[] { "-S", dir.resolve("missing").toString(), "-D", dest.toString() });
		assertFalse(Files.exists(dest));
	}
}
