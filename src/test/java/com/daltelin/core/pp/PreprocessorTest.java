/*
 * Runs the preprocessor on test sources in two ways. The first calls PPManager directly and
 * compares the definitions and include arguments it reports. The second drives OELexer with
 * expansion on, joins the resulting tokens into text, and checks both that text and the
 * preprocessor block the lexer builds. A second test writes a one-line source into a temporary
 * folder to check that a built-in name written with a hyphen is expanded. Both lexer runs follow
 * the same order: configure ASTInfo, load the reader, call preprocess, then read the token stream.
 */
package com.daltelin.core.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.ast.ASTInfo;
import com.daltelin.pdt.core.ast.OELexer;
import com.daltelin.pdt.core.ast.PropathASTContext;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import antlr.Token;
import antlr.TokenStream;

/**
 * The preprocessor (PPManager with the native preprocessor stand-in, loaded from the stand-in
 * installation that -DInstall.Dir names) on a source with a global definition, references and an
 * include with an argument, as the lexer runs it.
 */
class PreprocessorTest {

	@Test
	void expandsDefinitionsAndIncludeArguments() throws Exception {
		// Without the native preprocessor every later assertion would be meaningless, so this
		// precondition is checked first and reported with its own message.
		assertTrue(PPManager.available(), "preprocessor stand-in loaded from -DInstall.Dir");
		// main.p comes from the test classpath. Its folder becomes the only propath entry, so its
		// include is resolved next to it.
		File main = new File(PreprocessorTest.class.getResource("/core/pp/main.p").toURI());

		// the data the preprocessor reports
		PPResult result = PPManager.preprocess(new PreprocessorInput(main.getPath(),
				new Propath(new Path(main.getParent()), new String[] { "." })));
		// An error code of 0 is expected before the reported data is inspected.
		assertEquals(0, result.getError());
		List<String> data = result.getData().stream().map(t -> t.getType() + " " + t.getName() + "=" + t.getValue())
				.collect(Collectors.toList());
		// The list is compared in order, so the expected sequence is the global definition, then
		// the include's named parameter, then the definition made inside the include.
		assertEquals(List.of("GLOBAL_DEFINE greeting=\"hello\"", "NAMED_PARAM who=world", "GLOBAL_DEFINE what=\"world\""), data);

		// the lexer's tokens with the references expanded, and the preprocessor block
		ASTInfo info = new ASTInfo(main);
		// Turns on expansion of preprocessor references, which is what lets the token text contain
		// the expanded values.
		info.setExpand(1);
		info.setASTContext(new PropathASTContext(new Propath(new Path(main.getParent()), new String[] { "." })));
		OELexer lexer = new OELexer(info);
		try (Reader reader = new FileReader(main)) {
			// The source must be loaded before preprocess is called, because preprocess works on
			// the loaded text.
			lexer.load(reader);
		}
		lexer.preprocess();
		List<String> texts = new ArrayList<String>();
		TokenStream stream = lexer.getTokenStream();
		// The loop stops at either a null token or the end-of-file token, whichever comes first.
		for (Token t = stream.nextToken(); t != null && t.getType() != Token.EOF_TYPE; t = stream.nextToken())
			texts.add(t.getText());
		// Runs of whitespace collapse to one space, so the checks below do not depend on the
		// layout of main.p or its include.
		String text = String.join("", texts).replaceAll("\\s+", " ");
		// the global definition is expanded in the main file and in the include
		assertTrue(text.contains("DISPLAY \"hello\""), text);
		assertTrue(text.contains("MESSAGE \"hello\""), text);
		// No unexpanded reference may remain anywhere in the token text.
		assertTrue(!text.contains("{&greeting}"), text);

		PreprocessorBlock block = lexer.getPPBlock();
		assertNotNull(block);
		// The file length serves as an offset at the end of the source, so these are the
		// definitions still in force after the whole file.
		List<String> active = block.getActiveDefinitions((int) main.length()).stream().map(PPToken::getName)
				.collect(Collectors.toList());
		assertTrue(active.contains("greeting"), active.toString());
		assertEquals("\"hello\"", block.getPPReference("greeting", (int) main.length()).getValue());
	}

	@Test
	void expandsBuiltInNamesWrittenWithAHyphen(@TempDir File dir) throws Exception {
		File main = new File(dir, "batch.p");
		// The built-in name is written with a hyphen, and expansion turns the whole condition into
		// the word true.
		Files.writeString(main.toPath(), "IF {&BATCH-MODE} THEN QUIT.\n");
		ASTInfo info = new ASTInfo(main);
		info.setExpand(1);
		info.setASTContext(new PropathASTContext(new Propath(new Path(dir.getPath()), new String[] { "." })));
		OELexer lexer = new OELexer(info);
		try (Reader reader = new FileReader(main)) {
			lexer.load(reader);
		}
		lexer.preprocess();
		List<String> texts = new ArrayList<String>();
		TokenStream stream = lexer.getTokenStream();
		for (Token t = stream.nextToken(); t != null && t.getType() != Token.EOF_TYPE; t = stream.nextToken())
			texts.add(t.getText());
		// The token texts are joined without separators and trimmed, so only the expanded words
		// and their original spacing remain.
		assertEquals("IF true THEN QUIT.", String.join("", texts).trim());
	}
}
