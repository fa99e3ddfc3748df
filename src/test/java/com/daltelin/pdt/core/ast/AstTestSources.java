package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Reads the test sources and parses them with the steps of OEParser.createAST. ASTManager and
 * OEParser themselves read the core plug-in's preferences, which a plain JVM does not have, so
 * the steps are taken here: the OELexer loads (and at level 8 preprocesses) the tokens, the
 * skeleton or full parser builds the tree with the node factory of its class map, and the root
 * gets its context, range, includes, level and analyze blocks.
 */
public final class AstTestSources {

	/** The token types ASTManager hides from the parser: white space, comments, directives */
	private static final int[] HIDDEN = { 38, 41, 42, 24, 26, 25, 27, 29, 30, 32, 31, 28 };

	private AstTestSources() {
	}

	public static String read(String name) throws IOException {
		try (InputStream in = AstTestSources.class.getResourceAsStream("/ast/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Parses the text without include expansion at the parse level (1 skeleton, 8 full). */
	public static ICompilationUnit parse(String text, int level) throws Exception {
		ASTInfo info = new ASTInfo(text);
		for (int type : HIDDEN) {
			info.getHiddenTokens().add(type);
		}
		info.setASTContext(new PropathASTContext(null));
		info.setExpand(0);
		info.setMonitor(new NullProgressMonitor());
		OELexer lexer = new OELexer(info);
		lexer.load(new StringReader(text));
		if (level == 8) {
			lexer.preprocess();
		}
		ProgressParser parser = level == 1 ? new ProgressLiteParser(lexer.getTokenStream())
				: new ProgressParser(lexer.getTokenStream());
		ASTNodeFactory factory = new ASTNodeFactory(parser.getTokenTypeToASTClassMap());
		parser.setASTFactory(factory);
		parser.setASTNodeClass("com.daltelin.pdt.core.ast.SimpleToken");
		parser.openedge__unit();
		CompilationUnit root = (CompilationUnit) parser.getAST();
		root.setASTContext(info.getASTContext());
		root.setSourceRange();
		root.setLength(text.length());
		lexer.attachIncludes(factory, root);
		root.setDLevel(level);
		root.setPPBlock(lexer.getPPBlock());
		root.setAnalyzeBlocks(lexer.getAnalyzeMarks(), null);
		return root;
	}
}
