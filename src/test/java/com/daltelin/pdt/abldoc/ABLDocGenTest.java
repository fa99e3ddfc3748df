/*
 * Runs ABLDocGen.main on small source trees, copied from test resources or written inline, then
 * reads the XML it writes under doc/ in the destination. The checks compare whitespace-collapsed
 * text or parse the file with the JDK DOM parser, so both the element layout and the escaping of
 * names and comments are covered. The cases are a class in a package folder beside a procedure,
 * comment text with markup characters and an accent, member names holding an ampersand, a tag
 * inside a one-line comment, and a missing source folder.
 */
package com.daltelin.pdt.abldoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ABLDocGen on a folder with a procedure and a documented class in its package folder: each source
 * is parsed in full and its ABLDoc XML, with the comment text, written beside the XSL in the same
 * folder tree.
 */
class ABLDocGenTest {

	/**
	 * A new temporary folder for each test, so the src and out folders of each test start empty.
	 */
	@TempDir
	Path dir;

	/**
	 * Collapses every run of whitespace to one space, so the expected fragments do not depend on
	 * the line breaks or indentation of the output.
	 */
	private String xml(Path dest, String name) throws Exception {
		return Files.readString(dest.resolve("doc/" + name)).replaceAll("\\s+", " ");
	}

	@Test
	void generatesXmlForClassAndProcedure() throws Exception {
		Path src = Files.createDirectory(dir.resolve("src"));
		Files.createDirectory(src.resolve("Shop"));
		for (String name : new String[] { "Shop/Customer.cls", "orders.p" }) {
			// Copies each resource byte for byte; the Shop folder created above keeps the class in
			// its package folder.
			Files.write(src.resolve(name), ABLDocGenTest.class.getResourceAsStream("/abldoc/src/" + name).readAllBytes());
		}
		Path dest = dir.resolve("out");
		// the source folder as a relative path, the output mirrors the tree below it
		ABLDocGen.main(new String[] { "-S", Path.of("").toAbsolutePath().relativize(src).toString(), "-D", dest.toString() });

		// The output follows the source tree: Shop/Customer.cls becomes doc/Shop/Customer.xml,
		// with the extension changed to xml.
		String cls = xml(dest, "Shop/Customer.xml");
		assertTrue(cls.contains("<type> Class </type> <name> Customer.cls </name> <summary> A customer of the shop. </summary> <params> </params> <author> Jane Doe </author>"), cls);
		assertTrue(cls.contains("<member name=\"Rename\"> <category> method </category>"), cls);
		assertTrue(cls.contains("<summary> Gives the customer a new name. </summary>"), cls);
		assertTrue(cls.contains("</params> <return> the old name </return>"), cls);
		assertTrue(cls.contains("<param type=\"INPUT\"> <name> pcNewName </name> <datatype> CHARACTER </datatype>"), cls);
		assertTrue(cls.contains("<param type=\"OUTPUT\"> <name> plChanged </name>"), cls);
		// A property is written with an empty declaration element before its summary.
		assertTrue(cls.contains("<member name=\"CustName\"> <category> property </category> <declaration> </declaration> <summary> Name of the customer. </summary>"), cls);

		String proc = xml(dest, "orders.xml");
		assertTrue(proc.contains("<type> Procedure </type> <name> orders.p </name> <summary> Lists the orders of a customer. </summary>"), proc);
		// Procedure parameters keep their mode in the type attribute, here INPUT-OUTPUT.
		assertTrue(proc.contains("<param type=\"INPUT-OUTPUT\"> <name> piCount </name> <datatype> INTEGER </datatype>"), proc);
		assertTrue(proc.contains("<member name=\"countOrder\"> <category> procedure </category>"), proc);
		assertTrue(proc.contains("<summary> Counts one more order. </summary>"), proc);
		assertTrue(proc.contains("<param type=\"OUTPUT\"> <name> plDone </name>"), proc);
		// The stylesheet is written into the same doc folder as the XML files.
		assertTrue(Files.readString(dest.resolve("doc/abldoc.xsl")).contains("xsl:stylesheet"));
		// each file begins with its XML declaration, so that a parser reads it
		for (String name : new String[] { "Shop/Customer.xml", "orders.xml" }) {
			assertEquals("doc", DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(dest.resolve("doc/" + name).toFile()).getDocumentElement().getTagName());
		}
	}

	@Test
	void commentsWithMarkupCharactersAndAccentsReadBackAsWritten() throws Exception {
		Path src = Files.createDirectory(dir.resolve("marks"));
		Files.write(src.resolve("lowstock.p"), ABLDocGenTest.class.getResourceAsStream("/abldoc/marks/lowstock.p").readAllBytes());
		Path dest = dir.resolve("out");
		// Here the source folder is given as an absolute path.
		ABLDocGen.main(new String[] { "-S", src.toString(), "-D", dest.toString() });

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dest.resolve("doc/lowstock.xml").toFile());
		NodeList summaries = doc.getElementsByTagName("summary");
		// getTextContent gives the unescaped text, so the < and & read back as typed only if the
		// writer escaped them and the file still parses.
		assertEquals("Lists orders where qty < 10 & price > 5.", summaries.item(0).getTextContent().trim());
		// The accented letter has to survive both the file's encoding and the parse.
		assertEquals("Writes the caf\u00e9's order note.", summaries.item(1).getTextContent().trim());
	}

	@Test
	void aNameWithAnAmpersandReadsBackAsWritten() throws Exception {
		Path src = Files.createDirectory(dir.resolve("names"));
		Files.writeString(src.resolve("Invoice.cls"), "CLASS Invoice:\n"
				+ "    METHOD PUBLIC DECIMAL Total&Tax (INPUT pdNet&Vat AS DECIMAL):\n"
				+ "        RETURN pdNet&Vat.\n    END METHOD.\nEND CLASS.\n");
		Path dest = dir.resolve("out");
		ABLDocGen.main(new String[] { "-S", src.toString(), "-D", dest.toString() });

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dest.resolve("doc/Invoice.xml").toFile());
		// the parameter is a member (an argument) of its own, and a parameter of the method
		List<String> names = new ArrayList<>();
		NodeList members = doc.getElementsByTagName("member");
		for (int i = 0; i < members.getLength(); i++)
			names.add(((Element) members.item(i)).getAttribute("name"));
		// Both the method and its parameter appear as member elements; the full name list is
		// printed on failure.
		assertTrue(names.containsAll(List.of("Total&Tax", "pdNet&Vat")), names.toString());
		Element method = (Element) members.item(names.indexOf("Total&Tax"));
		// The first name element inside the method's member is its parameter's name.
		assertEquals("pdNet&Vat", method.getElementsByTagName("name").item(0).getTextContent().trim());
	}

	@Test
	void aTagOnTheLastLineOfAOneLineCommentIsKept() throws Exception {
		Path src = Files.createDirectory(dir.resolve("oneline"));
		Files.writeString(src.resolve("Counter.cls"), "CLASS Counter:\n"
				+ "    /** Adds one to the count. @return the new count **/\n"
				+ "    METHOD PUBLIC INTEGER Increment ():\n        RETURN 1.\n    END METHOD.\nEND CLASS.\n");
		Path dest = dir.resolve("out");
		ABLDocGen.main(new String[] { "-S", src.toString(), "-D", dest.toString() });

		String cls = xml(dest, "Counter.xml");
		// The text before @return becomes the summary, and the tag's text, up to the closing **
		// marker on the same line, becomes the return.
		assertTrue(cls.contains("<summary> Adds one to the count. </summary>"), cls);
		assertTrue(cls.contains("<return> the new count </return>"), cls);
	}

	@Test
	void missingSourceFolderIsRefused() {
		Path dest = dir.resolve("none");
		// main reports the missing folder without throwing, and the destination folder is never
		// created.
		ABLDocGen.main(new String[] { "-S", dir.resolve("missing").toString(), "-D", dest.toString() });
		assertFalse(Files.exists(dest));
	}
}
