/*
 * Builds a CompilationUnit tree for one input by driving an OELexer and one of two parsers. The
 * constructors pick or reuse a lexer. createAST then loads it once, preprocesses it at level 8,
 * wraps it in a skeletal or full parser wrapper, and sets the level, preprocessor block and
 * analyze blocks on the resulting root. A lexer made for a level 1 parse is left in the ASTInfo,
 * so a later parse of the same unchanged input can reuse its tokens instead of lexing again.
 */
package com.daltelin.pdt.core.ast;

import antlr.RecognitionException;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.preference.CorePreferences;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

/**
 * <p>
 * This class is for creating AST for a file.
 * </p>
 * 
 */
public class OEParser {
	static {
		// Set once when the class is loaded, before any parser here is created.
		System.setProperty("ANTLR_USE_DIRECT_CLASS_LOADING", "true");
	}
	private static final boolean PERF = OECommonLogPref.LOG_PREF;

	/**
	 * Read per instance from the "astInc" preference; true makes new lexers OELexer2 instances.
	 */
	private boolean CACHE_STREAMS = Boolean.parseBoolean(CorePreferences.getPreference("astInc"));
	private int dlevel;
	private Reader reader;
	private ASTInfo info;

	OELexer lexer;

	/**
	 * OEParser
	 * 
	 * @param lexer
	 * @param dlevel
	 */
	public OEParser(OELexer lexer, int dlevel) {
		this.lexer = lexer;
		this.info = lexer.getInfo();
		this.dlevel = dlevel;
	}

	/**
	 * OEParser:
	 * 
	 * @param reader
	 * @param info
	 */
	public OEParser(Reader reader, ASTInfo info) {
		this(reader, info, 8);
	}

	/**
	 * OEParser:
	 * 
	 * @param reader
	 * @param info
	 * @param dlevel
	 */
	public OEParser(Reader reader, ASTInfo info, int dlevel) {
		this.reader = reader;
		this.info = info;
		this.dlevel = dlevel;
		// Level 1 always lexes anew and leaves its lexer in info for reuse.
		if (dlevel == 1) {
			this.lexer = createLexer(info);
			info.lexer = lexer;
		} else {
			// Other levels reuse the stored lexer only when the input's stamp still matches; the
			// slot is cleared either way, so a stored lexer serves at most one later parse.
			if (info.lexer == null || info.getModificationStamp() != info.lexer.modificationStamp) {
				this.lexer = createLexer(info);
			} else {
				this.lexer = info.lexer;
			}
			info.lexer = null;
		}
	}

	private OELexer createLexer(ASTInfo info) {
		if (CACHE_STREAMS)
			return new OELexer2(info);
		return new OELexer(info);
	}

	/**
	 * <p>
	 * createAST.
	 * </p>
	 * 
	 * @return a {@link com.daltelin.pdt.core.ast.internal.CompilationUnit} object.
	 * @throws org.eclipse.core.runtime.CoreException
	 *             if any.
	 * @throws antlr.TokenStreamException
	 *             if any.
	 * @throws antlr.RecognitionException
	 *             if any.
	 */
	public CompilationUnit createAST() throws CoreException, TokenStreamException, RecognitionException {
		// A reused lexer is already loaded, so a null reader is accepted in that case.
		if (reader == null && !lexer.loaded) { throw new CoreException(getErrorStatus("Input has no contents", null)); }
		long n = 0L;
		IDocument doc = null;

		if (PERF) {
			n = System.nanoTime();
			if ((info.getInput() instanceof IDocument)) {
				doc = (IDocument)info.getInput();
			}
		}
		if (!lexer.loaded) {
			lexer.load(reader);
			if (PERF) {
				long ts = System.nanoTime();
				Stats.log(Stats.Activity.LEXING, (ts - n), ts, doc);
			}
		}

		// Preprocessing must come before getWrapper, because the wrapper takes its token stream
		// from the lexer's buffer when it is constructed.
		if (dlevel == 8) {
			lexer.preprocess();
		}
		CompilationUnit root = null;

		if (PERF) {
			n = System.nanoTime();
		}

		Wrapper parser = getWrapper(lexer, dlevel);
		parser.setASTNodeClass("com.daltelin.pdt.core.ast.SimpleToken");
		parser.setProgressMonitor(info.getMonitor());
		parser.setASTInfo(info);
		root = parser.getAST();

		if (PERF) {
			long ts = System.nanoTime();
			Stats.Activity act = (dlevel == 1) ? Stats.Activity.AST_SKEL : Stats.Activity.AST_FULL;
			Stats.log(act, (ts - n), ts, doc);
		}

		if (root != null) {
			root.setDLevel(dlevel);
			root.setPPBlock(lexer.getPPBlock());
			// doc is only filled for timing above, so it is read again here for the analyze
			// blocks.
			if (info.getInput() instanceof IDocument)
				doc = (IDocument)info.getInput();
			root.setAnalyzeBlocks(lexer.getAnalyzeMarks(), doc);
		} else
			throw new CoreException(getErrorStatus("Could not create AST", null));
		return root;
	}

	private Wrapper getWrapper(OELexer lexer, int dlevel) {
		if (dlevel == 1) {
			return new SkeletalWrapper(lexer);
		}
		return new FullWrapper(lexer);
	}

	private static IStatus getErrorStatus(String message, Throwable th) {
		return new Status(IStatus.ERROR, OECommonServicesPlugin.getDefault().getBundle().getSymbolicName(), IStatus.ERROR, message, th);
	}

	private static abstract class Wrapper {
		OELexer lexer;
		ASTNodeFactory nodeFactory;
		ASTInfo info;

		private Set<ProgressLexer> nestedLexers;

		abstract void setProgressMonitor(IProgressMonitor monitor);

		abstract void setASTNodeClass(String nodeClass);

		abstract boolean isEmptyFile() throws TokenStreamException;

		abstract CompilationUnit getAST() throws RecognitionException, TokenStreamException, CoreException;

		ASTNodeFactory getASTFactory() {
			return nodeFactory;
		}

		void setASTInfo(ASTInfo info) {
			this.info = info;
		}

		/**
		 * Runs only for non-empty input; the length is set for document or string inputs and left
		 * unchanged for any other kind.
		 */
		void postProcess(CompilationUnit root) {
			root.setASTContext(info.getASTContext());
			root.setSourceRange();
			Object input = info.getInput();
			if (input instanceof IDocument)
				root.setLength(((IDocument)input).getLength());
			else if (input instanceof String)
				root.setLength(((String)input).length());
			lexer.attachIncludes(nodeFactory, root);
		}
	}

	private static class FullWrapper extends Wrapper {
		ProgressParser parser;

		FullWrapper(OELexer lexer) {
			this.lexer = lexer;
			this.parser = new ProgressParser(lexer.getTokenStream());
			// The factory is built from this parser's token-to-class map and shared with it, so
			// include nodes made in attachIncludes use the same node classes as parsed ones.
			this.nodeFactory = new ASTNodeFactory(parser.getTokenTypeToASTClassMap());
			this.parser.setASTFactory(nodeFactory);
		}

		@Override
		void setASTNodeClass(String nodeClass) {
			this.parser.setASTNodeClass(nodeClass);
		}

		@Override
		void setProgressMonitor(IProgressMonitor monitor) {
			this.parser.setProgressMonitor(monitor);
		}

		@Override
		boolean isEmptyFile() throws TokenStreamException {
			// Type 1 is ANTLR's end-of-file type, so an input whose first token is end of file
			// counts as empty.
			if (parser.LT(1).getType() == ProgressParserTokenTypes.EOF)
				return true;
			return false;
		}

		@Override
		CompilationUnit getAST() throws RecognitionException, TokenStreamException, CoreException {
			CompilationUnit root = null;
			// An empty input gets a bare root with no errors and its includes, skipping
			// postProcess, so no context, source range or length is set on it.
			if (isEmptyFile()) {
				root = new CompilationUnit();
				root.initialize(ProgressParserTokenTypes.COMPILATION__UNIT, "COMPILATION_UNIT");
				root.setAllErrors(new ArrayList<>());
				lexer.attachIncludes(nodeFactory, root);
			} else {
				parser.openedge__unit();
				root = (CompilationUnit)parser.getAST();
				if (root == null) { throw new CoreException(getErrorStatus("Could not create AST", null)); }
				postProcess(root);
			}
			return root;
		}
	}

	private static class SkeletalWrapper extends Wrapper {
		ProgressLiteParser parser;

		public SkeletalWrapper(OELexer lexer) {
			// Chains to the stream constructor first, which builds the lite parser and factory;
			// the lexer is stored afterwards for attachIncludes.
			this(lexer.getTokenStream());
			this.lexer = lexer;
		}

		public SkeletalWrapper(TokenStream toks) {
			this.parser = new ProgressLiteParser(toks);
			this.nodeFactory = new ASTNodeFactory(parser.getTokenTypeToASTClassMap());
			this.parser.setASTFactory(nodeFactory);
		}

		@Override
		void setASTNodeClass(String nodeClass) {
			this.parser.setASTNodeClass(nodeClass);
		}

		@Override
		void setProgressMonitor(IProgressMonitor monitor) {
			this.parser.setProgressMonitor(monitor);
		}

		@Override
		boolean isEmptyFile() throws TokenStreamException {
			if (parser.LT(1).getType() == ProgressParserTokenTypes.EOF)
				return true;
			return false;
		}

		@Override
		CompilationUnit getAST() throws RecognitionException, TokenStreamException, CoreException {
			CompilationUnit root = null;
			if (isEmptyFile()) {
				root = new CompilationUnit();
				root.initialize(ProgressParserTokenTypes.COMPILATION__UNIT, "COMPILATION_UNIT");
				root.setAllErrors(new ArrayList<>());
				lexer.attachIncludes(nodeFactory, root);
			} else {
				parser.openedge__unit();
				root = (CompilationUnit)parser.getAST();
				if (root == null) { throw new CoreException(getErrorStatus("Could not create AST", null)); }
				postProcess(root);
			}
			return root;
		}
	}
}
