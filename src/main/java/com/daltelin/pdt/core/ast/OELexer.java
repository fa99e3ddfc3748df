/*
 * Lexes one source input into cached token lists and keeps what the parser needs afterwards. load
 * pulls every token through a stream selector and records analyze-suspend blocks from tokens
 * without an include token. It keeps the raw list and builds a filtered list with the hidden types
 * removed. preprocess may swap that list for preprocessed tokens, and getTokenStream hands the
 * current list to a parser. attachIncludes and the include getters then walk the lexers the
 * selector holds for each include file.
 */
package com.daltelin.pdt.core.ast;

import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamHiddenTokenFilter;

import com.daltelin.core.pp.PreprocessedSource;
import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.LexerCacheManager;
import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.model.IASTNode;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

/**
 * <p>
 * This class is to handle the cached token information of a parsed file.
 * </p>
 * 
 */
public class OELexer {
	protected static final boolean PERF = OECommonLogPref.LOG_PREF;
	protected final Object lock = new Object();

	ASTInfo info;
	long modificationStamp;
	boolean loaded = false;
	/**
	 * Parser input: empty until load, then the filtered tokens, then the preprocessed tokens if
	 * preprocess produced any.
	 */
	protected List<Token> buffer = new ArrayList<Token>();
	protected List<Token> unfilteredTokens;

	PreprocessorBlock ppBlock;
	private IProgressLexer lexer;
	/**
	 * Suspend marks are pushed but never popped, so every block found stays here for
	 * getAnalyzeMarks, in push order.
	 */
	protected Stack<AnalyzeBlock> analyzeMarks = new Stack<AnalyzeBlock>();
	private Set<IProgressLexer> nestedLexers;
	private boolean isCachingEnabled;

	/**
	 * 
	 * OELexer
	 * 
	 * @param info
	 */
	public OELexer(ASTInfo info) {
		this.info = info;
		this.modificationStamp = info.getModificationStamp();
		this.isCachingEnabled = info.isCachingEnabled();

	}

	/**
	 * 
	 * load
	 * 
	 * @param reader
	 * @throws CoreException
	 * @throws TokenStreamException
	 * @throws RecognitionException
	 */
	public void load(Reader reader) throws CoreException, TokenStreamException, RecognitionException {
		synchronized (lock) {
			if (reader == null) {
				Status status = new Status(IStatus.ERROR, OECommonServicesPlugin.getDefault().getBundle().getSymbolicName(), IStatus.ERROR, "Input has no contents", null);
				throw new CoreException(status);
			}
			// Set before lexing starts, so loaded is true even when a lexing exception escapes
			// below.
			loaded = true;

			ProgressStreamSelector selector = new ProgressStreamSelector();
			lexer = createProgressLexer(reader, selector);

			List<Token> tempBuffer = new ArrayList<Token>();
			Token tok;
			Token prevTok = null;
			while ((tok = selector.nextToken()) != null) {
				tempBuffer.add(tok);
				if (((ProgressHiddenStreamToken)tok).getIncludeToken() == null) {
					if (tok.getText() != null && tok.getText().startsWith("&ANALYZE-SUSPEND")) {
						// Offset is the column minus one: a suspend token at column 1 gives offset
						// 0.
						analyzeMarks.push(new AnalyzeBlock(tok.getColumn() - 1, tok.getText()));
					} else if (tok.getText() != null && tok.getText().startsWith("&ANALYZE-RESUME")) {
						int prevCmntLen = 0;
						// Include a preceding comment token in the footer length
						if (prevTok != null && prevTok.getType() == ProgressParserTokenTypes.ML__COMMENT)
							prevCmntLen = tok.getColumn() - prevTok.getColumn();

						// Column of the mark's last character: a 15-character resume token at
						// column 50 ends at 50 + 15 - 1 = 64.
						int resumeMarkEndOffset = (tok.getColumn() + tok.getText().length() - 1);

						// A resume with no suspend is ignored; otherwise it completes the latest
						// suspend, so with offset 0 and end 64 the block length is 64.
						if (!analyzeMarks.isEmpty()) {
							AnalyzeBlock suspendMark = analyzeMarks.peek();
							// Footer is the resume text plus any comment before it: a comment at
							// column 10 and a resume at column 40 give 30 + 15 = 45.
							suspendMark.setFooterTextLength(prevCmntLen + tok.getText().length());

							suspendMark.setLength(resumeMarkEndOffset - suspendMark.getOffset());
						}
					}
					prevTok = tok;
				}
				// Type 1 is ANTLR's end-of-file type; it is kept in the list and stops the loop,
				// as in the filter loop below.
				if (tok.getType() == ProgressParserTokenTypes.EOF)
					break;
			}

			unfilteredTokens = tempBuffer;

			List<Token> filteredTokens = new ArrayList<Token>();

			TokenStreamHiddenTokenFilter filter = new TokenStreamHiddenTokenFilter(new BufferedTokenStream(tempBuffer));

			for (Integer ttype : info.getHiddenTokens()) {
				filter.hide(ttype);
			}

			while ((tok = filter.nextToken()) != null) {
				filteredTokens.add(tok);
				if (tok.getType() == ProgressParserTokenTypes.EOF)
					break;
			}

			buffer = filteredTokens;
		}
	}

	protected IProgressLexer createProgressLexer(Reader reader, ProgressStreamSelector selector) {
		if (!this.isCachingEnabled) {
			ITextFileBufferManager fileManager = null;
			try {
				// getWorkspace throws IllegalStateException when no workspace is running; the file
				// manager then stays null and is passed on as null.
				ResourcesPlugin.getWorkspace();
				fileManager = FileBuffers.getTextFileBufferManager();
			} catch (IllegalStateException e) {

			}
			ProgressLexer lexerWithOutCaching = new ProgressLexer(reader);
			lexerWithOutCaching.setASTInfo(info);
			// Tab size 1 counts a tab as one column, so tabs add one each to the offsets computed
			// in load.
			lexerWithOutCaching.setTabSize(1);
			// load casts every token to ProgressHiddenStreamToken, so the lexer must create that
			// class.
			lexerWithOutCaching.setTokenObjectClass("com.daltelin.pdt.core.ast.ProgressHiddenStreamToken");
			lexerWithOutCaching.setFileManager(fileManager);
			selector.addInputStream(lexerWithOutCaching, "main");
			String sourceFile = info.getLocation();
			if (sourceFile != null)
				selector.addFile(sourceFile);
			selector.select("main");
			lexerWithOutCaching.setStreamSelector(selector);
			return lexerWithOutCaching;
		} else {
			final ProgressLexerWithIncludeCaching lexerWithCaching = new ProgressLexerWithIncludeCaching(reader,
					LexerCacheManager.getInstance(), info, selector);
			lexerWithCaching.setFilename(LexerUtil.getNormalizedPathString(info.getLocation()));
			selector.addInputStream(lexerWithCaching, "main");
			String sourceFile = info.getLocation();
			if (sourceFile != null)
				selector.addFile(sourceFile);
			selector.select("main");
			return lexerWithCaching;
		}
	}

	/**
	 * 
	 * preprocess
	 * 
	 * @throws TokenStreamException
	 */
	public void preprocess() throws TokenStreamException {
		synchronized (lock) {
			// Does nothing before load or when the input has no location, leaving the filtered
			// tokens as parser input.
			if (unfilteredTokens != null && info.getLocation() != null) {
				long n = 0L;
				String location = null;

				if (PERF) {
					n = System.nanoTime();
					if (info.getInput() instanceof IDocument) {
						location = info.getLocation();
					}
				}

				PreprocessedSource ppsource = new PreprocessedSource(unfilteredTokens, info);
				ppsource.preprocess();
				// A null token list keeps the filtered buffer, but ppBlock is still replaced.
				if (ppsource.getTokens() != null) {
					buffer = ppsource.getTokens();
				}
				ppBlock = ppsource.getPPBlock();
				if (PERF) {
					long ts = System.nanoTime();
					Stats.log(Stats.Activity.PP_COMPLETE, ts - n, ts, location);
				}
			}
		}
	}

	/**
	 * 
	 * getInfo
	 * 
	 * @return
	 */
	public ASTInfo getInfo() {
		return info;
	}

	/**
	 * 
	 * getPPBlock
	 * 
	 * @return
	 */
	public PreprocessorBlock getPPBlock() {
		return ppBlock;
	}

	/**
	 * 
	 * getTokenStream
	 * 
	 * @return
	 */
	public TokenStream getTokenStream() {
		synchronized (lock) {
			// Wraps the list current at call time; a stream taken before preprocess keeps reading
			// the filtered tokens.
			final BufferedTokenStream stream = new BufferedTokenStream(buffer);
			return stream;
		}
	}

	/**
	 * 
	 * attachIncludes
	 * 
	 * @param factory
	 * @param parent
	 */
	public void attachIncludes(ASTNodeFactory factory, IASTNode parent) {
		// Requires load to have set lexer; the visited set restarts on each call and already holds
		// the main lexer.
		nestedLexers = new LinkedHashSet<IProgressLexer>();
		nestedLexers.add(lexer);
		internalAttachIncludes(factory, parent, lexer);
	}

	private void internalAttachIncludes(ASTNodeFactory factory, IASTNode parent, IProgressLexer lexer) {
		List<Token> includes = lexer.getIncludeFiles();
		// Include nodes are spliced, in lexing order, between the parent's first child and its
		// next sibling; with no first child the first include becomes the first child.
		ASTNode first = (ASTNode)parent.getFirstChild1();
		ASTNode firstNextSibling = first != null ? (ASTNode)parent.getFirstChild1().getNextSibling1() : null;
		ASTNode prev = first;
		for (Token token : includes) {
			ASTNode node = (ASTNode)factory.create(token);
			node.setParent(parent);
			node.setPPInactive(((ProgressHiddenStreamToken)token).isPPInactive());

			if (prev == null) {
				parent.setFirstChild(node);
				node.setPrevSibling(null);
			} else {
				if (prev == first && prev.getType() != ProgressParserTokenTypes.FILE__REF) {
					first.setNextSibling(node);
					node.setPrevSibling(first);
				} else {
					prev.setNextSibling(node);
					node.setPrevSibling(prev);
				}
			}
			prev = node;

			// Includes whose stream is not an IProgressLexer, or whose lexer was already walked,
			// get a node but no children, which also stops include cycles.
			TokenStream tokenStream = lexer.getStreamSelector().getTokenStream(token.getFilename());
			if (tokenStream instanceof IProgressLexer) {
				IProgressLexer inclLexer = (IProgressLexer)tokenStream;
				if (nestedLexers.contains(inclLexer))
					continue;
				nestedLexers.add(inclLexer);
				internalAttachIncludes(factory, node, inclLexer);
			}
		}

		// Reattaches the original second child after the last include; if nothing was added prev
		// is still first and the chain is left as it was.
		if (firstNextSibling != null && prev != first) {
			prev.setNextSibling(firstNextSibling);
			firstNextSibling.setPrevSibling(prev);
		}
	}

	/**
	 * 
	 * getAnalyzeMarks
	 * 
	 * @return
	 */
	public AnalyzeBlock[] getAnalyzeMarks() {
		return analyzeMarks.toArray(new AnalyzeBlock[analyzeMarks.size()]);
	}

	/**
	 * 
	 * getFileLevelIncludes
	 * 
	 * @return
	 */
	public List<Token> getFileLevelIncludes() {
		List<Token> fileLevelIncludes = new ArrayList<Token>();
		if (lexer != null) {
			fileLevelIncludes = lexer.getIncludeFiles();
		}
		return fileLevelIncludes;
	}

	/**
	 * 
	 * getAllNestedIncludes:
	 * 
	 * @return
	 */
	public List<Token> getAllNestedIncludes() {
		Set<Token> allIncludes = new HashSet<Token>();
		computeIncludes(lexer, allIncludes);

		Set<String> includes = new HashSet<String>();
		List<Token> uniqueIncludes = new ArrayList<Token>();
		for (Token token : allIncludes) {
			// Duplicates are matched by lower-cased file name; since the tokens come from a
			// HashSet, which token survives and the result order are unspecified.
			String includeFileName = token.getFilename().toLowerCase();
			if (!includes.contains(includeFileName)) {
				uniqueIncludes.add(token);
				includes.add(includeFileName);
			}
		}
		return uniqueIncludes;
	}

	private void computeIncludes(IProgressLexer plexer, Set<Token> allIncludes) {
		if (null == plexer || null == allIncludes)
			return;
		List<Token> includes = plexer.getIncludeFiles();
		for (Token token : includes) {
			// A token already collected is not expanded again, which stops recursion through
			// repeated includes.
			if (allIncludes.contains(token))
				continue;
			allIncludes.add(token);
			TokenStream tokenStream = plexer.getStreamSelector().getTokenStream(token.getFilename());
			if (tokenStream instanceof IProgressLexer) {
				computeIncludes((IProgressLexer)tokenStream, allIncludes);
			} else {
				// Skip an include that has no lexer
				continue;
			}
		}
	}
}
