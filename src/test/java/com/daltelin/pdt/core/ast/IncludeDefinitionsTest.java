package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.pp.PPManager;
import com.daltelin.core.runtime.Propath;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

import antlr.Token;
import antlr.TokenStream;

/**
 * Definitions made in an include file, as OELexer loads and preprocesses a source with includes
 * expanded (with the preprocessor stand-in that -DInstall.Dir names): the lexer's tokens carry
 * their include file, so the preprocessor ties each definition to its scope, and the nested
 * includes are found through their file names.
 */
class IncludeDefinitionsTest {

	@Test
	void aGlobalDefinitionInAnIncludeIsExpandedInTheMainFile() throws Exception {
		assertTrue(PPManager.available(), "preprocessor stand-in loaded from -DInstall.Dir");
		File main = new File(IncludeDefinitionsTest.class.getResource("/ast/pp/main.p").toURI());
		ASTInfo info = new ASTInfo(main);
		info.setExpand(1);
		info.setASTContext(new PropathASTContext(new Propath(new Path(main.getParent()), new String[] { "." })));
		OELexer lexer = new OELexer(info);
		try (Reader reader = new FileReader(main)) {
			lexer.load(reader);
		}
		lexer.preprocess();

		List<String> texts = new ArrayList<String>();
		TokenStream stream = lexer.getTokenStream();
		for (Token t = stream.nextToken(); t != null && t.getType() != Token.EOF_TYPE; t = stream.nextToken()) {
			texts.add(t.getText());
		}
		String text = String.join("", texts).replaceAll("\\s+", " ");
		assertTrue(text.contains("DISPLAY \"loud\""), text);
		assertTrue(text.contains("MESSAGE \"soft\""), text);

		List<String> includes = new ArrayList<String>();
		for (Token include : lexer.getAllNestedIncludes()) {
			includes.add(new File(include.getFilename()).getName());
		}
		includes.sort(null);
		assertEquals(List.of("def.i", "nested.i"), includes);
	}
}
