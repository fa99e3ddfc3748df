/*
 * Collects everything a content-assist request needs at one cursor offset: the scanned tokens of
 * the statement before the cursor, the compound word being typed, whether that word is a prefix,
 * and the text range a chosen proposal will replace. The constructors resolve the document, the
 * AVM owner and the preferences, then run initialize(), which scans tokens, splits the word at its
 * last colon or dot, computes the replace range and expands preprocessor references. Data
 * contexts, the compilation unit, the symbol maps, the code container and the keyword search
 * result are each computed lazily once and cached in fields. Completion computers add proposals
 * through addProposal, and getProposals returns them ordered by a CompletionProposalComparator.
 */
package com.daltelin.pdt.text.editor.contentassist;

import antlr.TokenStreamException;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IProcedureFolderInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.core.metadata.IReturnValueInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.metadata.impl.BufferInfo;
import com.daltelin.core.metadata.impl.TempTableInfo;
import com.daltelin.core.pp.PPToken;
import com.daltelin.core.pp.PPUtil;
import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.IASTManager;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.analyze.DataContext;
import com.daltelin.pdt.core.ast.analyze.KeyReader;
import com.daltelin.pdt.core.ast.analyze.KeywordSearcher;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.ast.analyze.ProposalKind;
import com.daltelin.pdt.core.ast.analyze.SearchArg;
import com.daltelin.pdt.core.ast.analyze.SearchResult;
import com.daltelin.pdt.core.ast.analyze.SearchWord;
import com.daltelin.pdt.core.ast.analyze.SpecialRules;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.core.util.StructuredTextEditorUtil;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.langref.help.LanguageOptionKeyword;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.AbstractOESourceViewerConfiguration;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.IAVMOwnerProvider;
import com.daltelin.pdt.text.editor.ProjectABLContext;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.views.scratchpad.ScratchpadActionsDataProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

/**
 * A class to represent a context for content assist. Provides a lot of useful methods and
 * variables for computation of content assist suggestions.
 * 
 * 
 */
public class ContentAssistContext implements IABLContentAssistContext {
	/**
	 * Caps addMatchingProcedures and addProcedureFolders: each counts proposals and returns as
	 * soon as the count passes this value, so a single call adds at most 100 entries.
	 */
	public static final int				MAX_NUM_PROPOSALS		= 100;
	public static final int				MAX_NUM_TYPE_PROPOSALS	= 100;
	private IDataContextAnalyzer		dataAnalyzer			= null;
	private AbstractOESourceViewerConfiguration	configuration;
	private ITextViewer					viewer;
	/**
	 * Cursor offset the context is built for; the backward scans, symbol lookups and preprocessor
	 * values are all taken relative to it.
	 */
	protected int						documentOffset			= 0;
	private ICompilationUnit			cu;
	private IOESourceEditorActionsDataProvider			editor					= null;
	private IFile						file					= null;
	/**
	 * Replaced in scanWords by a converted document when the editor holds a structured document,
	 * so later reads see the converted text.
	 */
	protected IDocument					doc						= null;
	private IAVMOwner					avmOwner				= null;
	/**
	 * A TreeSet without a comparator orders and deduplicates by the elements' own compareTo, so
	 * every proposal added here must be Comparable; getProposals re-sorts with the comparator.
	 */
	private Set<ICompletionProposal>	proposals;
	private boolean						isClass					= false;
	/**
	 * Compound word before the cursor as found by findLastCompoundWord, replaced by its
	 * preprocessor-expanded form when the compilation unit has a preprocessor block.
	 */
	private String 						contextWord;
	/**
	 * Stands in as the resource path when the editor is the scratchpad, so a code container can
	 * still be created for a buffer that has no file. The separator is the platform's file separator.
	 */
	private String						tempFile = OEPlugin.getDefault().getStateLocation().toOSString() + File.separator + "ABLScratchpad_temp.p"; //$NON-NLS-1$
	
	/**
	 * True when the character before the cursor is not whitespace and the last token is not an
	 * operator or punctuation token, meaning the last token is a word still being typed.
	 */
	private boolean hasPrefix = false;
	/**
	 * Tokens of the current statement up to the cursor; the empty arrays keep getTokens and the
	 * length checks working when the cursor is at offset 0 and no scan runs.
	 */
	private Token[] tokens = new Token[0];
	private Token[] trailingTokens = new Token[0];
	private SearchWord[] searchWords = new SearchWord[0];
	/**
	 * Token type of the innermost scope the scanner reports; it stays PROCEDURE when the scanner's
	 * scope stack is empty.
	 */
	private int containingScope = ProgressParserTokenTypes.PROCEDURE;
	/**
	 * Overwritten in initialize before any read, so -1 is never seen by createKeyProposals.
	 */
	private int conditionalScope = -1;
	private boolean classMember = false;
	/**
	 * For a word such as "obj:Meth" this holds "obj" and memberName holds "Meth"; tableName and
	 * fieldName hold the two sides of a dotted word instead.
	 */
	private String referenceName;
	private String memberName;
	private boolean isTable = false;
	private String tableName;
	private String fieldName;
	/**
	 * Keyword search result, created on the first getKeyProposals call and reused afterwards.
	 */
	private SearchResult result;
	/**
	 * Offset where the typed word ends; equal to documentOffset unless isOverWriteMode returns
	 * true.
	 */
	private int wordEnd;
	private int replaceStart;
	private int replaceLength;
	private String[] scalarDatatypes;
	/**
	 * Construction time in milliseconds, used by getDuration.
	 */
	private long time;
	private HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();
	/**
	 * Category names already handed to a completion computer, so each category is computed at most
	 * once per context.
	 */
	private Set<String> processedCategories =  new HashSet<String>();
	/**
	 * Set when the token before the typed word is an opening parenthesis preceded by another
	 * token; functionName then holds that token's text.
	 */
	private boolean isFunctionParam = false;
	private String functionName = null;
	private CompletionProposalComparator comparator = null;
	private Stack<DataContext> dataContexts = null;
	private AssistancePreferences fetcher = null;
	private String currentVarDef = null;
	private String fileName;
	private IMemberInfo eventMember = null;
	/**
	 * Pre-expansion copies of contextWord, referenceName and tableName; they are assigned only
	 * when a preprocessor block exists and stay null otherwise.
	 */
	private String origContextWord;
	private String origReferenceName;
	private String origTableName;
	/**
	 * Start offset and length of the typed word as it appears in the document, computed before
	 * preprocessor expansion so they match the real text; addPreprocessors replaces this range.
	 */
	int contextWordStart;
	int contextWordLen;
	/**
	 * These flags are set before the work they guard, so a lazy computation that yields null is
	 * not retried on later calls.
	 */
	private boolean cuInitialized = false;
	private boolean dcInitialized = false;
	private boolean codeContainerInitialized = false;
	private ICodeContainerInfo codeContainerInfo;

	public IMemberInfo getEventMember() {
		return eventMember;
	}

	public void setEventMember(IMemberInfo eventMember) {
		this.eventMember = eventMember;
	}

	/**
	 * Reading this triggers initializeSymbols, which is what assigns currentVarDef; without that
	 * call the field would still be null.
	 */
	public String getCurrentDefinition() {
		initializeSymbols();
		return currentVarDef;
	}
	
	@Override
	public AssistancePreferences getPreferenceFetcher() {
		return fetcher;
	}

	/**
	 * Constructor
	 * @param viewer
	 * @param config
	 * @param documentOffset
	 */
	public ContentAssistContext(ITextViewer viewer, AbstractOESourceViewerConfiguration config, int documentOffset) {
		this.viewer = viewer;
		this.time = System.currentTimeMillis();
		this.configuration = config;
		this.documentOffset = documentOffset;
		this.editor = configuration.getEditor();
		this.doc = editor.getDocument();

		// A context that can provide its own AVM owner supplies it directly; any other context
		// falls back to its project as the owner.
		IABLContext ablContext = editor.getABLContext();
		if (ablContext instanceof IAVMOwnerProvider) {
			avmOwner = ((IAVMOwnerProvider)ablContext).getAVMOwner();
		} else {
			avmOwner = ablContext.getOEProject();
		}

		fetcher = new AssistancePreferences();
		comparator = new CompletionProposalComparator(this);
		proposals = new TreeSet<ICompletionProposal>();
		
		// Scalar data type names are only loaded for OEProject owners; other owners end up with
		// the empty array below, so isDataTypeName then always returns false.
		if (avmOwner instanceof OEProject) {
			this.scalarDatatypes = OEutil.getDataTypes((OEProject)avmOwner);
		}

		if ( scalarDatatypes == null )
			scalarDatatypes = new String[0];

		// initialize must run before computeDataContexts, because the latter reads isFunctionParam
		// and functionName, which initialize sets.
		initialize();
		if(!fetcher.isHideDataAware())
			computeDataContexts();
	}

	/**
	 * Path-based constructor used without a viewer or editor: editor stays null, so getABLContext
	 * builds a ProjectABLContext, getCompilationUnit may create an AST itself, and the selection
	 * used for replaceLength defaults to an empty one at the cursor.
	 */
	public ContentAssistContext( String filePath, IDocument doc, int documentOffset) {

		file = ContentAssistUtil.getIFile(filePath);

		this.time = System.currentTimeMillis();
		this.documentOffset = documentOffset;
		this.doc = doc;

		this.avmOwner = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(file);

		fetcher = new AssistancePreferences();
		comparator = new CompletionProposalComparator(this);
		proposals = new TreeSet<ICompletionProposal>();

		if ( avmOwner instanceof OEProject )
			this.scalarDatatypes = OEutil.getDataTypes((OEProject)avmOwner);

		if ( scalarDatatypes == null )
			scalarDatatypes = new String[0];

		initialize();

		if(!fetcher.isHideDataAware())
			computeDataContexts();
	}

	/**
	 * Cached after the first call; the name is "" when no resource can be found, and that empty
	 * value is cached as well.
	 */
	public String getFileName() {
		if (fileName==null) {
			fileName = ""; //$NON-NLS-1$
			IResource resource = getResource();
			if (resource != null)
				fileName = resource.getName();
		}
		return fileName;
	}
	
	/**
	 * Looks for the resource in three places: the file field, then the configuration's file, which
	 * is cached into the field when it is an IFile, and last the editor's resource, which is not
	 * cached.
	 */
	public IResource getResource() {
		
		if (file != null)
			return file;
		
		if (configuration != null) {
			Object f = configuration.getFile();
			if (f instanceof IFile) {
				file = (IFile) f;
				return file;
			}
		}
		
		return editor != null ? editor.getResource() : null;
	}

	/**
	 * When data-aware assistance is hidden, a fresh empty stack is returned on each call and
	 * nothing is cached.
	 */
	@Override
	public Stack<DataContext> getDataContexts() {
		if( fetcher.isHideDataAware())
			return new Stack<DataContext>();
		
		if (!dcInitialized)
			computeDataContexts();
		return dataContexts;
	}

	/**
	 * Matches functionName without regard to case against the break-by function list; a null
	 * functionName matches nothing, so the result is null. The context returned uses type 20 and
	 * statement scope.
	 */
	private DataContext getFunctionContext() {
		List<String> functions = KeyReader.getABLBreakByFunctions();
		String function;
		for (Iterator iterator = functions.iterator(); iterator.hasNext();) {
			function = (String) iterator.next();
			if(function.equalsIgnoreCase(functionName)){
				DataContext dataContext = new DataContext(20);
				dataContext.setStatementScope(true);//returns record should be displayed only for the current statement
				return dataContext;
			}
		}
		return null;
	}

	/**
	 * Data contexts are computed once from the AST analyzer over the text from 0 to the cursor. An
	 * IllegalArgumentException is logged and leaves dataContexts null, unless a function context
	 * is pushed afterwards.
	 */
	private void computeDataContexts() {
		if (dcInitialized)
			return;
		dcInitialized = true;
		
		dataAnalyzer = new ASTDataContextAnalyzer(this);
		try {
			dataContexts = dataAnalyzer.getDataContexts(doc, 0, documentOffset);
		} catch (IllegalArgumentException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", "Problem while computing datacontexts", 20010); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (dataContexts != null) {
			for (DataContext context : dataContexts) {
				// For contexts of type 50 the table name is looked up in the word store, and the
				// data is replaced only when exactly one data word matches; zero or several
				// matches leave the name as typed.
				if(context.getType() == 50) {			
					String tableName = context.getData();
					if(tableName != null ) {
						Set dataWords = getABLContext().getWordStore().searchDataWords(tableName);
						if (dataWords != null)
							if(dataWords.size() == 1){
								context.setData(dataWords.iterator().next().toString());
							}
					}
					
				}
			}
		}
		// The break-by function context is pushed last, so it sits on top of the stack, above
		// every context the analyzer produced.
		if (isFunctionParam) {
				DataContext functionContext = getFunctionContext();
				if(functionContext != null){
					if (dataContexts==null)
						dataContexts = new Stack<DataContext>();
					dataContexts.push(functionContext);
				}	
		}
	}
	private boolean isClass() {		
		return OEProjectUtil.isClass(getResource());
	}

	private void initialize() {

		isClass = isClass();
		// TYPE__DECLARATION and PROCEDURE__DECLARATION are the default conditional scopes for class files and for procedures.
		// scanWords overwrites this value whenever it runs.
		conditionalScope = isClass ? ProgressParserTokenTypes.TYPE__DECLARATION : ProgressParserTokenTypes.PROCEDURE__DECLARATION;
		// At offset 0 there is nothing to scan: the word is empty, no prefix is needed, and the
		// keyword search gets a single empty SearchWord.
		if (documentOffset == 0) {
			contextWord = ""; //$NON-NLS-1$
			hasPrefix = false;
			tokens = new Token[0];
			searchWords = new SearchWord[] { new SearchWord() };
		} else {
			scanWords();
			try {
				contextWord = findLastCompoundWord();
				// Example: with "DEFINE VAR" typed and the cursor right after the R, the preceding
				// character is not whitespace, so hasPrefix starts as true and only the token
				// check below can clear it.
				hasPrefix = !Character.isWhitespace(doc.getChar(getDocumentOffset() - 1)); 
				// operator and punctuation tokens don't start a prefix
				if(hasPrefix && tokens.length > 0){
					int lastToken = tokens[tokens.length - 1].getType();
					switch (lastToken) {
					case ProgressParserTokenTypes.CHR__LPAREN:
					case ProgressParserTokenTypes.CHR__RPAREN:
					case ProgressParserTokenTypes.CHR__MULTIPLY:
					case ProgressParserTokenTypes.CHR__PLUS:
					case ProgressParserTokenTypes.CHR__COMMA:
					case ProgressParserTokenTypes.CHR__MINUS:
					case ProgressParserTokenTypes.CHR__DOT:
					case ProgressParserTokenTypes.CHR__DIVIDE:
					case ProgressParserTokenTypes.CHR__COLON:
					case ProgressParserTokenTypes.CHR__LESS:
					case ProgressParserTokenTypes.CHR__LESS__EQUAL:
					case ProgressParserTokenTypes.CHR__EQUAL:
					case ProgressParserTokenTypes.CHR__PLUS__EQUAL:
					case ProgressParserTokenTypes.CHR__MINUS__EQUAL:
					case ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL:
					case ProgressParserTokenTypes.CHR__DIVIDE__EQUAL:
					case ProgressParserTokenTypes.CHR__GREATER:
					case ProgressParserTokenTypes.CHR__GREATER__EQUAL:
					case ProgressParserTokenTypes.CHR__QUESTION:
					case ProgressParserTokenTypes.CHR__AT:
					case ProgressParserTokenTypes.CHR__LBRACK:
					case ProgressParserTokenTypes.CHR__RBRACK:
					case ProgressParserTokenTypes.CHR__CARET:
					case ProgressParserTokenTypes.CHR__AND:
					case ProgressParserTokenTypes.CHR__BACKSLASH:
					case ProgressParserTokenTypes.CHR__DOUBLE__QT:
					case ProgressParserTokenTypes.CHR__SINGLE__QT:
					case ProgressParserTokenTypes.CHR__LCURLY:
					case ProgressParserTokenTypes.CHR__RCURLY:
					case ProgressParserTokenTypes.CHR__TILDE:
					case ProgressParserTokenTypes.CHR__PERCENT:
					case ProgressParserTokenTypes.CHR__EXCLAMATION:
					case ProgressParserTokenTypes.CHR__POUND:
					case ProgressParserTokenTypes.CHR__SEMICOLON:
					case ProgressParserTokenTypes.CHR__APOSTROPHE:
					case ProgressParserTokenTypes.CHR__PIPE:
						hasPrefix = false;
						break;
					default:
						break;
					}
				}
				// This skips the token that holds the word being typed, so index points at the
				// token before it. If that token is a CHR__LPAREN and is preceded by a name, the cursor
				// is inside a function's argument list, and functionName is taken from that
				// preceding token.
				int index = tokens.length-1;
				// Example: for "SUBSTRING(ab" the backward scan stops at the parenthesis, so
				// contextWord is "ab". The tokens are SUBSTRING, "(", ab, so index drops from 2 to
				// 1, tokens[1] is CHR__LPAREN, and functionName becomes "SUBSTRING". The index > 0
				// test ignores a parenthesis that is the first token.
				if(contextWord != null && !"".equals(contextWord)){ //$NON-NLS-1$
					index--;
				}
				
				if(index > 0 && tokens[index].getType() == ProgressParserTokenTypes.CHR__LPAREN){
					isFunctionParam = true;
					functionName = tokens[index-1].getText();
				}
			} catch (BadLocationException e) {
			}
		}
		ContentAssistUtil.println("Word is:" + contextWord); //$NON-NLS-1$

		// The body runs at most once because of the trailing break, and words that contain a slash
		// or backslash are treated as paths and not split. Whichever separator comes last decides
		// the split: "a.b:c" has its colon after the dot, so it becomes reference "a.b" with
		// member "c".
		while ( contextWord.length() > 0 && !contextWord.contains("/") && !contextWord.contains("\\")) { //$NON-NLS-1$ //$NON-NLS-2$

			int colonIndx = contextWord.lastIndexOf(":"); //$NON-NLS-1$
			int dotIndx = contextWord.lastIndexOf("."); //$NON-NLS-1$

			if ( colonIndx != -1 && colonIndx > dotIndx ) {
				classMember = true;
				referenceName = contextWord.substring(0, colonIndx);
				if (contextWord.length() >= colonIndx) {
					memberName = contextWord.substring(colonIndx+1);
				} else {
					memberName = ""; //$NON-NLS-1$
				}
			} else if ( dotIndx != -1 && dotIndx > colonIndx) {

				// Example: "cust.na" gives tableName "cust" and fieldName "na"; a trailing dot, as
				// in "cust.", gives an empty field name.
				isTable = true;
				tableName = contextWord.substring(0, dotIndx);

				if ( contextWord.length() > dotIndx ) {
					fieldName = contextWord.substring(dotIndx + 1);
				} else {
					fieldName = ""; //$NON-NLS-1$
				}
			} 

			break;
		}

		wordEnd = findWordEnd();

		// Only the part after the separator is replaced. With "cust.na" typed and the cursor at
		// 100, replaceStart is 98; with no separator the whole context word is replaced.
		if (classMember) {
			replaceStart = documentOffset - this.memberName.length();
		} else if (isTable) {
			replaceStart = documentOffset - this.fieldName.length();
		} else {
			replaceStart = documentOffset - this.contextWord.length();
		}

		// With wordEnd equal to the cursor, replaceLength is just the typed length: 100 - 98 = 2
		// in the example above. Any selected text length is then added so the selection is
		// replaced as well.
		replaceLength = wordEnd - replaceStart;


		Point selectedRange = viewer != null ? viewer.getSelectedRange() : new Point(documentOffset, 0);
		if ( selectedRange != null ) {
			replaceLength += selectedRange.y;
		}
		
		// The length is taken before expandPreprocessors rewrites contextWord, so contextWordStart
		// and contextWordLen describe the text in the document, not the expanded word.
		if (contextWord!=null)
			contextWordLen = contextWord.length();
		
		contextWordStart = (documentOffset - contextWordLen);
		
		// Look for preprocessors in the current context
		expandPreprocessors();
		
	}

	/**
	 * This expands {&name} references in the context word, the reference name, the table name and
	 * in IDENT tokens, using the preprocessor values active at the cursor. The pre-expansion
	 * words are kept in the orig* fields. Nothing changes when the compilation unit has no
	 * preprocessor block.
	 */
	private void expandPreprocessors() {
		
		PreprocessorBlock ppBlock = null;

		// Calling this here builds and caches the compilation unit as a side effect; the
		// preprocessor block can only come from it.
		getCompilationUnit();
		if ( cu != null )
			ppBlock = cu.getPPBlock();

		if ( ppBlock == null )
			return;

        // Only reached when a block exists, so the orig* fields stay null for documents without
        // preprocessor definitions.
        origContextWord = contextWord;
		origReferenceName = referenceName;
		origTableName = tableName;
		
		contextWord = getExpandedText(contextWord);
		referenceName = getExpandedText(referenceName);
		tableName = getExpandedText(tableName);
		
		ArrayList<Token> expanded = new ArrayList<Token>();
		Token ctok;
		
		// getExpandedText returns text without references unchanged and non-null, so every IDENT
		// with text is rebuilt here and its type re-derived. A name that matches a keyword
		// therefore takes the keyword's token type.
		for(Token tok : tokens) {
			if ( tok.getType() == ProgressParserTokenTypes.IDENT ) {
				String content = getExpandedText(tok.getText());
				
				if ( content!=null ) {
					// A single-word expansion becomes one token. Its type is looked up as a
					// keyword, or set to DIGITS if the text parses as an int or a double, or otherwise
					// keeps the original type.
					if ( ! content.contains(" ") ) { //$NON-NLS-1$
						// Example: if "{&n}" expands to "10" and "10" is not a keyword,
						// Integer.parseInt succeeds and the token becomes DIGITS; "1.5" fails
						// parseInt but passes parseDouble, so it also becomes DIGITS.
						Integer ctype = Keywords.getTokenType(content);
						if (ctype == null) {
							// check for number
							ctype = tok.getType();
							try {
								Integer.parseInt(content);
								ctype = ProgressParserTokenTypes.DIGITS;
							} catch (NumberFormatException ne1) {
								try {
									Double.parseDouble(content);
									ctype = ProgressParserTokenTypes.DIGITS;
								} catch (NumberFormatException ne2) {}
							}
						}
						ctok = new Token(content, ctype, tok.getColumn(), true, true);
						// The end offset is copied from the source token so checks that compare
						// token ends with documentOffset, such as startsWith and buildSearchWords,
						// still use document positions.
						ctok.endOffset = tok.getEndOffset();
						expanded.add(ctok);
					} else {
						// Expansions that contain a space are tokenized again, and each resulting
						// token gets the original token's end offset. If tokenizing fails, the
						// original unexpanded token is kept.
						Token[] expandedTokens = getTokens(content);
						if(expandedTokens != null){
							for(Token expTok : expandedTokens){
								expTok.endOffset = tok.getEndOffset();
								expanded.add(expTok);
							}
						}else {
							expanded.add(tok);	
						}	
					}
				} else
					expanded.add(tok);	
			} else
				expanded.add(tok);	
		}
		
		this.tokens = expanded.toArray(new Token[expanded.size()]); 
	}
    
	/**
	 * Tokenizes the preprocessor output. A TokenStreamException yields null, so the caller keeps
	 * the original token.
	 */
	private Token[] getTokens(String content) {
		List<Token> result = new ArrayList<Token>();
		
		try {
			antlr.Token[] expanded = PPUtil.createTokens(content, null, null, null);
			for(antlr.Token token: expanded){
				Token temp = new Token(token.getText(), token.getType(),token.getColumn(), true, true);
				result.add(temp);
			}
		} catch (TokenStreamException e) {
			return null;
		}
		
		return result.toArray(new Token[0]);
	}

	/**
	 * Expands references innermost first: each pass takes the first "}" and the last "{&" before
	 * it. For "{&a{&b}}" the inner "b" is replaced, and the next pass sees "{&a...}". An undefined
	 * or empty value removes the reference. The loop stops at the first "}" that has no "{&"
	 * before it.
	 */
	protected String getExpandedText(String text) {
		if ( text == null )
			return null;
        
        // Any reference needs at least "{&" and "}", so shorter text cannot contain one.
        if ( text.length() < 3 )
			return text;
        
		ICompilationUnit cu = getCompilationUnit();
		
		if ( cu == null )
			return text;
        
		PreprocessorBlock block = cu.getPPBlock();
        
		if ( block == null )
			return text; 
        
		int start = text.indexOf("{&"); //$NON-NLS-1$
		int end = text.indexOf("}"); //$NON-NLS-1$
        
		if ( start < 0 || end < 0 )
			return text;
        
		StringBuilder buffer = new StringBuilder(text);
        
		while (true) {
			if (buffer.length() <=0 )
				break;
          
			int e = buffer.indexOf("}"); //$NON-NLS-1$
			int s = buffer.lastIndexOf("{&", e); //$NON-NLS-1$
            
			if ( s < 0 || e < 0 )
				break;
            
			String refName = buffer.substring(s + 2, e);
			refName = refName.trim();
			buffer.delete(s, e + 1);
			// Values are taken as defined at the cursor offset, so a definition made later in the
			// file or undefined before the cursor is not applied.
			String value = block.getValue(refName, documentOffset);
			if ( value != null && value.length()!=0 ) {
				buffer.insert(s, value);
			}
		}
        
		return buffer.toString();
	}
    

	public String getContextWord() {
		return contextWord;
	}
	
	public int getContextWordStart() {
		return contextWordStart;
	}
	
	public int getContextWordLength() {
		return contextWordLen;
	}
    

	/**
	 * Text of the first scanned token, which is normally the statement keyword; null when no
	 * tokens were scanned.
	 */
	public String getStatementStart() {
		if ( tokens.length > 0 ) {
			return tokens[0].getText();
		}
		return null;
	}


	public boolean needsPrefix() {
		return hasPrefix;
	}

	/**
	 * 
	 * @return Viewer
	 */
	public ITextViewer getViewer() {
		return viewer;
	}

	/**
	 * 
	 * @return The AVM owner
	 */
	public IAVMOwner getProject() {
		return avmOwner;
	}

	/**
	 * 
	 * @return Document Offset
	 */
	public int getDocumentOffset() {
		return documentOffset;
	}

	/**
	 * 
	 * @return IDocument
	 */
	public IDocument getDocument() {
		return doc;
	}

	
	/**
	 * Without an editor a new ProjectABLContext is built on every call.
	 */
	public IABLContext getABLContext() {
		if (editor != null) {
			return editor.getABLContext();
		}
		return new ProjectABLContext(avmOwner);
	}
	
	/**
	 * 
	 * @return True if the document is a class file
	 */
	public boolean isClassFile() {
		return isClass;
	}

	/**
	 * Builds the compilation unit
	 * @return The compilation unit
	 */
	public ICompilationUnit getCompilationUnit() {
		// Tries the AST manager first with the user's assistance timeout, then a second getAST
		// call with other arguments. Only in the editor-less case does it create an AST from the
		// owner's PROPATH, which requires a non-null avmOwner. A null result is cached like any
		// other.
		if (!cuInitialized) {
			cuInitialized = true;
			IASTManager astManager = ASTManager.getASTManager();
			int timeout = OEPreferences.getInt("assistanceTimeout"); //$NON-NLS-1$
			this.cu = astManager.getAST(doc, timeout);
			if (cu == null)
				cu = astManager.getAST(doc, -1L, 1);
			
			if (cu == null && editor == null)
				this.cu = ASTManager.getASTManager().createAST(doc, new PropathASTContext(avmOwner.getPropath()), null, 1, 8);
		}
		return this.cu;
	}

	/**
	 * 
	 * @return The tokens on the 1st logical line of the current
	 *         cursor location
	 */
	public Token[] getTokens() {
		return tokens == null ? new Token[0] : tokens;
	}

	public Token[] getTrailingTokens() {
		return trailingTokens;
	}

	/**
	 * Computes the prefix typed before the cursor.
	 * @return the prefix, or an empty string
	 */
	public String getPrefix() {
		// Example: a last token with text "x:ab" gives "ab". If a QUOTED__STRING token with text
		// "a:b" ends exactly where a last token "cd" begins, the result is "bcd". A quoted string
		// without a colon falls through to its whole text.
		String prefix = null;
		int length = tokens.length;
		// The prefix is the text after the last colon of a QUOTED__STRING token. When the last token
		// directly follows a QUOTED__STRING token, the part after that token's colon plus the last
		// token's text is used. Otherwise it is the last token's text. This is "" when there is no
		// prefix.
		if ( this.needsPrefix() && tokens.length > 0 ) {
			Token endToken = tokens[length-1];
			if ( endToken.getType() == ProgressParserTokenTypes.QUOTED__STRING ) {
				String[] split = endToken.getText().split(":"); //$NON-NLS-1$
				if ( split.length > 1 ) {
					prefix = split[split.length - 1];
					return prefix;
				}
			} else if (length>1){
				Token prevToken = tokens[length-2];
				if ( prevToken.getType() == ProgressParserTokenTypes.QUOTED__STRING && prevToken.getEndOffset() == endToken.getOffset())
					{
					String[] split = prevToken.getText().split(":"); //$NON-NLS-1$
					if ( split.length > 1 ) {
						prefix = split[split.length - 1] + endToken.getText();
						return prefix;
					}
					}
			}
			prefix = endToken.getText();
		}
		return  prefix==null ? "" : prefix; //$NON-NLS-1$
	}

	/**
	 * This method compares the prefix (if any) with the passed string. If no prefix exists return true and if prefix is not null then compare it with str.
	 * @param str
	 * @return true if prefix matches
	 */
	public boolean validMatch(String str) {
		if ( str == null )
			return false;
		if (needsPrefix()) {
			String prefix = getPrefix();
			if (prefix!=null) //validate only with prefix
				return str.toUpperCase().startsWith(prefix.toUpperCase());
		}
		return true;

	}

	/**
	 * Check to see if the statement being analyzed starts with a particular
	 * string.
	 * 
	 * @param text
	 * @return True if the statement starts with the passed string, false otherwise
	 */
	public boolean startsWith(String text) {
		if ( tokens != null && tokens.length > 0 ) {
			String statementStart = tokens[0].getText();
			if ( statementStart != null && statementStart.equalsIgnoreCase(text) ) {
				if( tokens.length == 1) {
					if((tokens[0].getEndOffset() + 1) < this.documentOffset) {
						return true;
					}
				} else {
				return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Check to see if the statement being analyzed starts with a particular
	 * token type.
	 * 
	 * @param ttype
	 * @return True if the statement starts with the passed token type, false otherwise
	 */
	public boolean startsWith(int ttype) {
		if ( tokens != null && tokens.length > 0 ) {
			if (tokens[0].getType() == ttype) {
				if( tokens.length == 1) {
					if((tokens[0].getEndOffset() + 1) < this.documentOffset) {
						return true;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param name
	 * @return True if the passed string matches a datatype name, false otherwise 
	 */
	public boolean isDataTypeName(String name) {
		for (String dtName : scalarDatatypes) {
			if (dtName.equalsIgnoreCase(name)) {
				return true;	
			}
		}
		return false;
	}

	/**
	 * 
	 * @return A string array containing available datatypes
	 */
	public String[] getDataTypeNames(){
		return scalarDatatypes;
	}

	/**
	 * 
	 * @param name
	 * @return true if the passed name is a class name
	 */
	public boolean isClassName(String name) {
		if ( name == null || name.trim().length() == 0)
			return false;

		if (isDataTypeName(name))
			return true;

		if ( findTypeInfo(name) != null ) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * @param name
	 * @return ITypeInfo for the class name
	 */
	public ITypeInfo findTypeInfo( String name ) {

		if ( avmOwner==null || name == null || name.trim().length() == 0)
			return null;

		ICodeModel codeModel = avmOwner.getCodeModel();
		ITypeInfo type = codeModel.getType(name, this.getCompilationUnit());
		if ( type != null )
			return type;
		
		if ( isClass ) {
			ITypeInfo containingType = getTypeInfo();
			if ( containingType != null ) {
				return containingType.resolveType(name);
			}
		}
		return null;
	}

	/**
	 * Maps keyed by upper-case symbol name; they stay null until initializeSymbols runs. A later
	 * put under the same name replaces the earlier symbol.
	 */
	private HashMap<String, Symbol> symbolMap = null;
	private HashMap<String, Symbol> localSymbolMap = null;
	private Set<Symbol> allSymbols = null;
	private Set<Symbol> localSymbols = null;
	
    /**
     * The maps are created before the compilation-unit check, so callers get empty maps, not null,
     * when there is no AST. Symbols are gathered from the whole table, then those visible at the
     * cursor, then nested tables containing the cursor. Because later puts replace earlier ones,
     * the innermost declaration of a name ends up in symbolMap.
     */
    private void initializeSymbols() {
    	if ( symbolMap != null)
    		return;

		symbolMap = new HashMap<String, Symbol>();
		localSymbolMap = new HashMap<String, Symbol>();
		localSymbols = new HashSet<Symbol>();
		allSymbols = new HashSet<Symbol>();		
		ICompilationUnit cu = getCompilationUnit();
		
		if ( cu == null )
			return;

		// The end of the first token is used to locate the declaration node of the current
		// statement, so currentVarDef names the statement's declaration, not whatever node lies
		// under the cursor.
		int offset = documentOffset;
		if ( tokens.length > 0 ) {
			offset = tokens[0].getEndOffset();
		}

		IASTNode locateNode = cu.locateNode(offset, 0, true);
		if (locateNode != null) {
			currentVarDef = getVarDefName(locateNode);
			if (currentVarDef == null) {
				IStatement containingStatement = locateNode.getContainingStatement();
				currentVarDef = getVarDefName(containingStatement);	
			}
		}
			
		
		SymbolTable st = cu.getSymbolTable();
		if ( st == null ) 
			return;
		
		for (Object obj : st.getSymbols()) {
			if ( obj != null && obj instanceof Symbol ) {
				Symbol sym = (Symbol) obj;
				if ( isVarSymbol(sym.getKind()) ) {
					symbolMap.put(sym.getName().toUpperCase(), sym);
					allSymbols.add(sym);
					// Kind 73 symbols whose containing block is the compilation unit itself also
					// go into the local map and set.
					if ( sym.getKind() == 73 && 
						 sym.getContainingBlock() instanceof CompilationUnit ) {
						localSymbolMap.put(sym.getName().toUpperCase(), sym);
						localSymbols.add(sym);
					}
				}
			}
		}
		
		// get all other symbols that are visible at the current position
		List visibleSymbols = st.getVisibleSymbolsAt(documentOffset);
		if ( visibleSymbols != null ) {
			for (Object obj : visibleSymbols) {
				if ( obj != null && obj instanceof Symbol ) {
					Symbol sym = (Symbol) obj;
					if ( isVarSymbol(sym.getKind()) ) {
						symbolMap.put(sym.getName().toUpperCase(), sym);
						allSymbols.add(sym);
					}
				}
			}
		}
		
		SymbolTable childSymbolTable = st.findSymbolTable(st, documentOffset, 0);
		if ( childSymbolTable != null ) {
			addChildSymbolTable(childSymbolTable);
		}
	}

	/**
	 * Returns a declaration's name, or null for any other node or for a blank name, so the caller
	 * can fall back to the containing statement.
	 */
	private String getVarDefName(Object node) {
		if (node!=null && node instanceof AbstractDeclaration) {
			String name = ((AbstractDeclaration)node).getName();
			if (name!=null && !"".equals(name)) //$NON-NLS-1$
				return name;
		}
		return null;
	}

	/**
	 * Symbols in a table whose containing node is neither a compilation unit nor a type
	 * declaration are also recorded as local; a table without a containing node counts as not
	 * local. Only nested tables that contain the cursor are descended into.
	 */
	private void addChildSymbolTable(SymbolTable st) {
		boolean local = false;
		IASTNode containingNode = st.getContainingNode();
		if ( containingNode != null ) {
			local = !(containingNode instanceof ICompilationUnit || containingNode instanceof TypeDeclaration);
		}
		for (Object obj : st.getSymbols()) {
			if ( obj != null && obj instanceof Symbol ) {
				Symbol sym = (Symbol) obj;
				if ( isVarSymbol(sym.getKind()) ) {
					String symName = sym.getName().toUpperCase();
					symbolMap.put(symName, sym);
					allSymbols.add(sym);
					if ( local ) {
						localSymbolMap.put(symName, sym);
						localSymbols.add(sym);
					}
				}
			}
		}
		
		if (st.getNestedTables() == null)
			return;
		
		for (Object tableObj : st.getNestedTables()) {
			SymbolTable childTable = (SymbolTable) tableObj;
			if ( childTable.contains(documentOffset, 0)) {
				addChildSymbolTable(childTable);
			}
		}
	}

	public boolean isSymbolName(String name) {
		if ( name == null )
			return false;
		
		initializeSymbols();
		return symbolMap.containsKey(name.toUpperCase());
	}
	
	public Symbol getSymbol(String name) {
		if ( name == null )
			return null;
		
		initializeSymbols();
		return symbolMap.get(name.toUpperCase());
	}
	
	public Symbol getChildSymbol(String name) {
		if ( name == null )
			return null;
		
		initializeSymbols();
		return localSymbolMap.get(name.toUpperCase());
	}

	/**
	 * Only these eleven symbol kinds enter the symbol maps and sets; all other kinds are ignored
	 * when the tables are walked.
	 */
	private boolean isVarSymbol(int symKind) {
		if ( symKind == 1 ||
			 symKind == 73 ||
			 symKind == 19 ||
			 symKind == 6 ||
			 symKind == 50 ||
			 symKind == 11 ||
			 symKind == 9 ||
			 symKind == 48 ||
			 symKind == 12 ||
			 symKind == 30 ||
			 symKind == 31 ) 
			return true;
		
		return false;
	}
	
	/**
	 * Both accessors trigger initializeSymbols first, so they return empty collections when no AST
	 * exists.
	 */
	Collection<Symbol> getLocalSymbols() {
		initializeSymbols();
		return localSymbols;
	}
	
	Collection<Symbol> getAllSymbols() {
		initializeSymbols();
		return allSymbols;
	}

	/**
	 * Scans backward from the cursor to the first whitespace or delimiter character. Dots, colons,
	 * hyphens and closing braces stay inside the word, so "obj:Meth" and "cust.name" come back
	 * whole.
	 */
	protected String findLastCompoundWord() throws BadLocationException {

		if (documentOffset == 0 || doc.getLength() == 0) {
			return ""; //$NON-NLS-1$
		}

		try {
			int start = this.documentOffset;
			int ch = 0;

			while (--start >= 0) {
				ch = doc.getChar(start);
				if (Character.isWhitespace(ch) || ch == '(' || ch == '{'
						|| ch == '['|| ch == ',' || ch == '=' || ch== '+' || ch == '*' || ch == '/' || ch == '<' || ch== '>' ) {
					break;
				}
			}

			// For "x = {&ab" the scan stops on the brace; stepping back one and then forward one
			// makes the result start at the brace itself, so "{&ab" keeps its opening brace for
			// preprocessor matching.
			if (ch == '{') {
				start--;
			}

			start = start + 1;

			return doc.get(start, this.documentOffset - start);

		} catch (BadLocationException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Computes statement scope and trailing tokens by scanning the
	 * document.
	 */
	private void scanWords() {
		
		if(doc instanceof IStructuredDocument){
			try {
				// The compilation unit is built from the document before it is replaced by the
				// converted one, so the cached AST reflects the original document.
				getCompilationUnit();
				doc = StructuredTextEditorUtil.convertHtmlToProcedureDoc(doc);
			} catch (BadLocationException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
			}
		}
		SimpleScanner simpleScanner = new SimpleScanner(doc, documentOffset, getCompilationUnit());
		this.tokens = simpleScanner.getTokens();
		this.trailingTokens = simpleScanner.getTrailingTokens();

		if ( ContentAssistUtil.DEBUG ) {
			for ( Token t : tokens )
				ContentAssistUtil.print(""+t); //$NON-NLS-1$
			ContentAssistUtil.println(""); //$NON-NLS-1$
		}

		// The token on top of the scanner's scope stack decides containingScope; an empty stack
		// leaves the PROCEDURE default.
		Stack<antlr.Token> scopes = simpleScanner.getScopes();
		if (!scopes.empty()) {
			antlr.Token t = scopes.peek();
			containingScope = t.getType();
		}

		conditionalScope = simpleScanner.getConditionScope();
	}

	/**
	 * getCodeContainer caches its result, so reassigning the field here stores the same object;
	 * the cast only succeeds for type containers.
	 */
	public ITypeInfo getTypeInfo() {
		codeContainerInfo = getCodeContainer();
		if (codeContainerInfo instanceof ITypeInfo) {
			return (ITypeInfo) codeContainerInfo;
		}
		return null;
	}

	public IProcedureInfo getProcedureInfo() {
		codeContainerInfo = getCodeContainer();
		if (codeContainerInfo instanceof IProcedureInfo) {
			return (IProcedureInfo) codeContainerInfo;
		}
		return null;
	}
	
	/**
	 * 
	 * @return The code container
	 * 
	 */
	public ICodeContainerInfo getCodeContainer() {
		if (!codeContainerInitialized){
			codeContainerInitialized = true;
			computeCodeContainer();
		}
		
		return codeContainerInfo;
	}
	
	/**
	 * In a class file the type is first looked up by the resource's absolute path. If that fails,
	 * or for procedures, a type or procedure is created from the compilation unit; this requires
	 * both a path and an AST, otherwise the container stays null.
	 */
	private void computeCodeContainer() {
		IAVMOwner project = getProject();
		if (project == null) {
			return;
		}
		ICodeModel codeModel = project.getCodeModel();
		ICompilationUnit cu = this.getCompilationUnit();
		IResource resource = this.getResource();
		if (resource != null) {
            // Get the container info for this resource from the code model
			// if this is a TypeInfo
			if (isClass) {
				String path = resource.getLocationURI().getPath();
				codeContainerInfo = codeModel.getTypeForAbsolutePath(path);
			}
		}		
		if (codeContainerInfo == null) {
			IPath resourcePath = getThisResourcePath();
			if (resourcePath != null && cu != null) {
				if (this.isClass)
					codeContainerInfo = codeModel.createType(cu, resourcePath);
				else
					codeContainerInfo = codeModel.createProcedure(cu, resourcePath);				
			}
		}	
	}
	
	/**
	 * The scratchpad has no workspace file, so its fixed temporary path under the plugin state
	 * location is used instead.
	 */
	private IPath getThisResourcePath() {
		if ( editor instanceof ScratchpadActionsDataProvider ) {
			//return scratchpad filename
			return new Path(tempFile);
		}
		
		IResource resource = this.getResource();
		if (resource!= null) {
			return resource.getLocation();
		}	
		return null;
	}

	public int getContainingScope() {
		return containingScope;
	}

	public SearchResult getKeyProposals() {
		if (result == null)
			createKeyProposals();
		return result;
	}

	/**
	 * Chooses the grammar start rule and search words, searches for keywords that may follow, and
	 * then adds proposal categories based on the tokens. An ELSE proposal inside an IF scope goes
	 * straight into the proposal set, not into the search result.
	 */
	private SearchResult createKeyProposals() {
		ContentAssistContext context = this;
		String prefix = context.getPrefix();
		searchWords =  buildSearchWords();
		String hit;
		
		ContentAssistUtil.println("prefix is:" + prefix); //$NON-NLS-1$

		SearchArg input = null;
		
		String startRule = SpecialRules.getDefaultStartRule();
		// Inside a CASE block (scope CASE), the search is rooted at the case block rule, and the
		// words are prefixed with a synthetic "CASE exp1 :" so the grammar can continue from
		// within a WHEN branch.
		if (context.getContainingScope() == ProgressParserTokenTypes.CASE) {
			startRule = "case__block"; //$NON-NLS-1$
			SearchWord[] tempWords = new SearchWord[searchWords.length + 3];
			// The real words are shifted right by three slots so the synthetic CASE header comes
			// first.
			System.arraycopy(searchWords, 0, tempWords, 3, searchWords.length);
			tempWords[0] = new SearchWord("CASE"); //$NON-NLS-1$
			tempWords[1] = new SearchWord("exp1"); //$NON-NLS-1$
			tempWords[2] = new SearchWord("EOS__COLON"); //$NON-NLS-1$
			input = new SearchArg(tempWords);
		} else if ( searchWords.length > 0 ) {
			Token[] allTokens = getTokens();
			// A statement starting with token IF is searched as an IF statement with a
			// placeholder condition. The actual typed words are dropped.
			if ( allTokens.length > 0 && allTokens[0].getType() == ProgressParserTokenTypes.IF ) {
				startRule = "ifte__stmt"; //$NON-NLS-1$
				SearchWord[] tempWords = new SearchWord[2];
				tempWords[0] = new SearchWord("IF"); //$NON-NLS-1$
				tempWords[1] = new SearchWord("exp1"); //$NON-NLS-1$
				input = new SearchArg(tempWords);				
			} else {
				input = new SearchArg(searchWords);
			}
		} else {
			input = new SearchArg(searchWords);
		}
		
		// inside an IF statement, propose ELSE
		if (conditionalScope == ProgressParserTokenTypes.IF) {
			hit = "ELSE"; //$NON-NLS-1$
			if (validMatch(hit)) {
				KeywordCompletionProposal statementProposal = new KeywordCompletionProposal(getReplaceStart(),
						getReplaceLength(), hit);
				addProposal(statementProposal);			
			}
		}

		// The prefix is upper-cased to match keyword spelling, and the class flag lets the
		// searcher allow class-only syntax.
		input.setPrefix(prefix.toUpperCase());
		input.setClassFile(context.isClassFile());
		KeywordSearcher searcher = new KeywordSearcher();
		result = searcher.search(input, startRule);
		ContentAssistUtil.print("keys found from search", new String[] { result.toString() }); //$NON-NLS-1$
		
		if (WidgetNameComputer.isWidgetName(context)) {
			result.addProposal(new ProposalCategory(ProposalKind.EXPRESSION));
		} else if (isIncompleteExpression()) {
			// After token NEW the proposals are types and schema names. Otherwise an incomplete
			// expression invites expressions and datatypes.
			if (getLastTokenType() == ProgressParserTokenTypes.NEW) {
				result.addProposal(new ProposalCategory(ProposalKind.TYPE));
				result.addProposal(new ProposalCategory(ProposalKind.SCHEMA));
			} else {
				result.addProposal(new ProposalCategory(ProposalKind.EXPRESSION));
				result.addProposal(new ProposalCategory(ProposalKind.DATA_TYPE));
			}
		}
		ContentAssistUtil.println("expanded keys:" + result); //$NON-NLS-1$
		return result;
	}

	/**
	 * When a prefix is being typed, the last token is that word, so the token before it is
	 * reported. Example: tokens IF, x, =, ab with a prefix give the type of "=". Too few tokens
	 * give -1.
	 */
	public int getLastTokenType() {
		int length = this.getTokens().length;
		
		if (this.needsPrefix()) {
			if (length > 1)
				return this.getTokens()[length - 2].getType();
		} else {
			if (length > 0)
				return this.getTokens()[length - 1].getType();
		}

		return -1;
	}

	public int getFirstTokenType() {
		if (tokens.length > 0) {
			return tokens[0].getType();
		}
		return -1;
	}

	/**
	 * The last token is left out of the search words when it reaches the cursor and is either
	 * longer than one character or a single letter or digit, because it is the word being
	 * completed. A single operator such as "=" is kept as a search word.
	 */
	private SearchWord[] buildSearchWords() {
		Token[] tokens = getTokens();
		int tokensLength = tokens.length;
		if (tokens.length > 0) {
			Token lastToken = tokens[tokens.length - 1];
			if ((lastToken.getEndOffset() + 1) >= this.getDocumentOffset() && lastToken.getText() != null) {
				String lastTokText = lastToken.getText();
				if (lastTokText.length() > 1) {// Prefix
					tokensLength = tokens.length - 1; // Ignoring the last token
				} else if (lastTokText.length() == 1 && Character.isLetterOrDigit(lastTokText.charAt(0))) {// Prefix
					tokensLength = tokens.length - 1; // Ignoring the last token
				}
			}
		}
		SearchWordsBuilder wordBuilder = new SearchWordsBuilder(tokens, this);
		wordBuilder.setRange(0, tokensLength);
		
		ContentAssistUtil.println("Search words built are:" + wordBuilder); //$NON-NLS-1$
		return wordBuilder.getData();
	}

	public SearchWord[] getSearchWords() {
		return searchWords;
	}

	public void addProposal(ICompletionProposal proposal) {
		proposals.add(proposal);
	}

	public void addProposals(ICompletionProposal[] proposalsToAdd) {
		for (ICompletionProposal proposal : proposalsToAdd) {
			addProposal(proposal);
		}
	}

	/**
	 * Proposals are copied into a set ordered by the comparator, so two proposals it ranks as
	 * equal leave only one in the returned array.
	 */
	public ICompletionProposal[] getProposals() {
		TreeSet<ICompletionProposal> sortedProposals = new TreeSet<ICompletionProposal>(comparator);
		sortedProposals.addAll(proposals);
		return sortedProposals.toArray(new ICompletionProposal[sortedProposals.size()]);
	}

	public void clearProposals() {
		proposals.clear();
	}

	public boolean isTableName() {
		return isTable;
	}

	public boolean isClassMember() {
		return classMember;
	}

	public String getTableName() {
		return tableName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getReferenceName() {
		return referenceName;
	}

	public String getMemberName() {
		return memberName;
	}

	public int getStatementSize() {
		return tokens.length;
	}

	/**
	 * Scans forward from the cursor to the first whitespace, bracket, operator or colon to find
	 * where an overwritten word ends. isOverWriteMode returns false in this class, so unless a
	 * subclass overrides it the word end is the cursor itself.
	 */
	private int findWordEnd() {
		if (!isOverWriteMode())
			return documentOffset;

		int start = this.documentOffset-1;
		int ch = 0;
		int LEN = doc.getLength();

		try {
			while (++start < LEN) {
				ch = doc.getChar(start);
				if (Character.isWhitespace(ch) ||
					ch == ')' ||
					ch == '}' ||
					ch == ']' || 
					ch == '+' ||
					ch == '-' || 
					ch== '*' || 
					ch == '[' ||
					ch == '(' || 
					ch == '{' ||
					ch == '%' ||
					ch == ':') {
					break;
				}
			}

			return start;

		} catch (BadLocationException e) {
			return documentOffset;
		}
	}

	/**
	 * Text from the start of the cursor's line up to the cursor; "" if the offset is outside the
	 * document.
	 */
	public String getCurrentLine() {
		try {
			IRegion line = doc.getLineInformationOfOffset(documentOffset);
			int len = this.documentOffset-line.getOffset();
			return doc.get(line.getOffset(), len);
		} catch (BadLocationException e) {
			return ""; //$NON-NLS-1$
		}
	}

	public int getReplaceStart() {
		return replaceStart;
	}

	public int getReplaceLength() {
		return replaceLength;
	}

	/**
	 * Milliseconds since the context was constructed.
	 */
	public long getDuration() {
		return System.currentTimeMillis() - time;
	}

	/**
	 * Decides whether the cursor sits where an expression is expected. This holds after certain
	 * leading statements, after an operator-like last token, or when parentheses, brackets or
	 * braces are unbalanced. A leading VAR token is never treated as incomplete.
	 */
	private boolean isIncompleteExpression() {

		Token[] tokens = getTokens();
		int braces = 0, brackets = 0, parentheses = 0;

		if ((tokens.length > 0 && tokens[0].getType() == ProgressParserTokenTypes.VAR)){
			return false;
		}
			
		if (tokens.length > 0) {
			switch (tokens[0].getType()) {
			case ProgressParserTokenTypes.IF__THEN__STATEMENT:
			case ProgressParserTokenTypes.NEW:
			case ProgressParserTokenTypes.THEN:
			case ProgressParserTokenTypes.IF:
			case ProgressParserTokenTypes.ELSE:
				return true;
			}
		}
			
		// Assignment operators and WHILE return true at once, even when brackets are balanced.
		// Otherwise parentheses, brackets and braces are counted: "f(a" leaves one parenthesis
		// open.
		for (Token tok : tokens) {
			switch (tok.getType()) {
			case ProgressParserTokenTypes.CHR__LPAREN:
				parentheses++;
				break;
			case ProgressParserTokenTypes.CHR__RPAREN:
				parentheses--;
				break;
			case ProgressParserTokenTypes.CHR__EQUAL:
			case ProgressParserTokenTypes.CHR__PLUS__EQUAL:
			case ProgressParserTokenTypes.CHR__MINUS__EQUAL:
			case ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL:
			case ProgressParserTokenTypes.CHR__DIVIDE__EQUAL:
				return true;
			case ProgressParserTokenTypes.CHR__LBRACK:
				brackets++;
				break;
			case ProgressParserTokenTypes.CHR__RBRACK:
				brackets--;
				break;
			case ProgressParserTokenTypes.CHR__LCURLY:
				braces++;
				break;
			case ProgressParserTokenTypes.CHR__RCURLY:
				braces--;
				break;
			case ProgressParserTokenTypes.WHILE:
				return true;
			}
		}

		// For statements starting with CONSTRUCTOR or METHOD, a single open parenthesis does not make the
		// expression incomplete.
		if (parentheses == 1 && tokens.length > 0) {
			switch (tokens[0].getType()) {
			case ProgressParserTokenTypes.CONSTRUCTOR:
			case ProgressParserTokenTypes.METHOD:
				return false;
			}
		}
		
		// Uses getLastTokenType, so when a prefix is being typed it is the token before that word
		// that is checked. Example: "x + ab" looks at "+" and returns true.
		switch (getLastTokenType()) {
		case ProgressParserTokenTypes.CHR__MULTIPLY:
		case ProgressParserTokenTypes.CHR__PLUS:
		case ProgressParserTokenTypes.CHR__MINUS:
		case ProgressParserTokenTypes.CHR__DIVIDE:
		case ProgressParserTokenTypes.CHR__LESS:
		case ProgressParserTokenTypes.CHR__LESS__EQUAL:
		case ProgressParserTokenTypes.CHR__DIFFERENT:
		case ProgressParserTokenTypes.CHR__GREATER:
		case ProgressParserTokenTypes.CHR__GREATER__EQUAL:
		case ProgressParserTokenTypes.CHR__PERCENT:
		case ProgressParserTokenTypes.NOT:
		case ProgressParserTokenTypes.EQ:
		case ProgressParserTokenTypes.NE:
		case ProgressParserTokenTypes.LT:
		case ProgressParserTokenTypes.LE:
		case ProgressParserTokenTypes.GT:
		case ProgressParserTokenTypes.GE:
		case ProgressParserTokenTypes.MATCHES:
		case ProgressParserTokenTypes.BEGINS:
		case ProgressParserTokenTypes.OR:
		case ProgressParserTokenTypes.AND:
		case ProgressParserTokenTypes.MODULO:
			return true;
		default:
			if (braces != 0 || parentheses != 0 || brackets != 0)
				return true;
		}
		
		return false;
	}
	
	/**
	 * In a class file THIS-OBJECT and SUPER resolve to the containing type and its superclass.
	 * Otherwise members are searched, then the symbol map, then the local symbols. refName must
	 * not be null once the member loop runs.
	 */
	protected ITypeInfo getTypeOfSymbol(String refName) {
		// For classfile determine this-object super Value.
		if (isClassFile()) {
			if("THIS-OBJECT".equalsIgnoreCase(refName)){ //$NON-NLS-1$
				return getTypeInfo();
			} else if("SUPER".equalsIgnoreCase(refName)){  //$NON-NLS-1$	
				ITypeInfo type =  getTypeInfo();	
				if(type != null){
					return type.getSuperClass();
				}
				return null;
			}
		}
		
		// check for members
		ICodeContainerInfo container = getCodeContainer();
		if (container!=null) {
			IMemberInfo[] infos = null;
			IMemberInfo[] members = null;
			if (isClassFile()) {
				members =((ITypeInfo)container).getAllMembers(true);
			} else {
				members = container.getAllMembers();
			}
			infos = members;
			for ( IMemberInfo member : infos ) {
				IDataType varType = null;
				if (member instanceof IVariableInfo) {
					IVariableInfo variable = (IVariableInfo)member;
					varType  = variable.getDataType();
				} else if (member.getType() == 7 || member.getType() == 8) {
					IReturnValueInfo returnType = null;
					if (member.getType() == 7) {
						returnType = ((IFunctionInfo)member).getReturnType();
					} else {
						returnType = ((IMethodInfo)member).getReturnType();
					}
					if (returnType!=null) {
						varType = returnType.getDataType();
					}
				}
				// A member only counts when its name matches without regard to case and it is
				// either declared in this container or not private; a matching scalar member does
				// not stop the search.
				if ( varType != null && refName.equalsIgnoreCase(member.getName()) && 
						(CorePdtUtil.equivalentABLIdentifier(member.getCodeContainer().getFullName(), container.getFullName()) ||
						member.getAccessMode() != AccessMode.PRIVATE)) {
					if ( varType != null && !varType.isScalar() && CorePdtUtil.isNotEmptyOrNull(varType.getDataTypeName()) && this.getProject() != null) {
						ITypeInfo varObjType = this.getProject().getCodeModel().getType(
								varType.getDataTypeName(), this.getCompilationUnit());
						if (varObjType == null && isClassFile()) {
							varObjType = ((ITypeInfo) container).resolveType(varType.getDataTypeName());
						}
						// The first matching non-scalar member ends the search even when its type
						// cannot be resolved, in which case null is returned without consulting
						// the symbol table.
						return varObjType;
					}
				}
			}
		}
		
		// Search in the symbol table

		Symbol symbol = getSymbol(refName);
		if ( symbol != null ) {
			return getTypeOfSymbol(symbol);
		}
		for (Symbol localSym : getLocalSymbols())  {
			if ( refName.equalsIgnoreCase(localSym.getName())) {
				return getTypeOfSymbol(localSym);
			}
		}

		return null;
	}

	/**
	 * Resolves the symbol's type name through findTypeInfo; null when the symbol has no type or
	 * the type is unknown.
	 */
	protected ITypeInfo getTypeOfSymbol(Symbol symbol) {
		String typeName = symbol.getType();
		if ( typeName != null ) {
			ITypeInfo childType = findTypeInfo(typeName);
			if ( childType != null ) 
				return childType;
		}
		return null;
	}
	
	public boolean isOverWriteMode() {
		return false;
	}

	/**
	 * 
	 * @param name
	 * @return Built-in syntax keywords
	 */
	public Set<Object> searchForSyntaxKeywords(String name, boolean includeStatements) {
		// Keeps only exact-name help entries and drops the FUNCTION, DATATYPE, METHOD, EVENT, PREPROCESSOR and PARAMETER keyword types.
		// Statements (type 1) are kept only when requested. When nothing survives, the bare name
		// itself is returned.
		Set<Object> result = new TreeSet<Object>();
		Set keywords = helpManager.searchHelp(name);
		Object keyword;
		
		for (Iterator iterator = keywords.iterator(); iterator.hasNext();) {
			keyword = iterator.next();
			if( keyword instanceof LanguageKeyword){
				LanguageKeyword langKey = (LanguageKeyword) keyword;
				if (!langKey.getName().equalsIgnoreCase(name))
					continue;
					int keyType = langKey.getKeywordType();
				if (keyType != HelpManager.DATATYPE &&
					keyType != HelpManager.EVENT &&
					keyType != HelpManager.FUNCTION &&
					keyType != HelpManager.METHOD &&
					keyType != HelpManager.PARAMETER &&
					keyType != HelpManager.PREPROCESSOR){
					if(keyType != HelpManager.STATEMENT || includeStatements){
						result.add(langKey);
					}
				}
			}else if(keyword instanceof LanguageOptionKeyword){
				LanguageOptionKeyword langOption = (LanguageOptionKeyword) keyword;
				if(langOption.getName().equalsIgnoreCase(name)){
					result.add(langOption);
				}
			}
		}
		if (result.size() == 0)
			result.add(name);
		return result;
	}

	/**
	 * A parameter counts as a table structure when its data type's object type is a temp table or
	 * buffer; this assumes the parameter's data type is not null.
	 */
	public boolean isTableStructure(IMemberInfo member) {
		if(member instanceof TempTableInfo	||
			member instanceof BufferInfo){
			return true;
		}
		if(member instanceof IParameterInfo){
			ITypeInfo objectType = ((IParameterInfo)member).getDataType().getObjectType();
			if(objectType instanceof TempTableInfo || objectType instanceof BufferInfo)
				return true;
		}
		return false;
	}

	/**
	 * Kinds 50 and 73 qualify only through their type text, which is compared without regard to
	 * case; kinds 6, 19 and 28 always qualify.
	 */
	public boolean isTableStructure(Symbol symbol) {
		
		if(symbol != null){
			if(symbol.getKind() == 50 || symbol.getKind() == 73) {
				String type = symbol.getType();
				if(type != null && (type.equalsIgnoreCase("Buffer") || type.equalsIgnoreCase("Dataset") || type.equalsIgnoreCase("Temp Table"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return true;
			}
			
			if(symbol.getKind() == 6 ||
				symbol.getKind() == 19 ||
				symbol.getKind() == 28){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * The first request for a category runs its computer and returns that computer's result; any
	 * repeat request for the same category name returns -1 without computing.
	 */
	public int addCategoryProposals(String category,ProposalCategory proposalCategory) {
		if(!processedCategories.contains(category)){
			processedCategories.add(category);
			return CompletionComputers.getComputer(category).computeProposals(this,proposalCategory);
		}
		return -1;
	}
	
	/**
	 * Returns false when a user preference hides the member's group: data structures, global or
	 * non-global variables of member type 10, or program members such as methods, functions,
	 * properties and events.
	 */
	public boolean checkFilterPreference(IMemberInfo member){
		if((isTableStructure(member) || member instanceof IDatasetInfo || member instanceof IQueryInfo ) && 
				fetcher.isHideDataStructures()){
			return false;
		}
		if(member.getType() == 10){
			if(((IVariableInfo)member).isGlobal()){
				if(fetcher.isHideGlblVar()){
					return false;
				}
			} else if(fetcher.isHideVar()){
				return false;
			}
		}
		if(member instanceof IMethodInfo || member instanceof IFunctionInfo ||
			member instanceof IPropertyInfo || member instanceof IEventInfo ){
			if(fetcher.isHidePrgm()){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same filtering for symbols: shared type 3 is checked against the global-variable preference.
	 * Kind 50 is treated as a data structure only for exact, case-sensitive type text, unlike
	 * isTableStructure(Symbol).
	 */
	public boolean checkFilterPreference(Symbol symbol){
		if(symbol.isVariable()){
			if(symbol.getSharedType() == 3){
				if(fetcher.isHideGlblVar()){
					return false;
				}
			}else if(fetcher.isHideVar()){
				return false;
			}
		}
		 
		if((symbol.getKind() == 6 ||
			symbol.getKind() == 27 ||
			symbol.getKind() == 36 ||
			symbol.getKind() == 37 ||
			symbol.getKind() == 19 ||
			symbol.getKind() == 20 ||
			symbol.getKind() == 21 ||
			symbol.getKind() == 28 )
			&& fetcher.isHideDataStructures()){
			return false;
		}
		if(symbol.getKind() == 50) {
			String type = symbol.getType();
			if(type != null && ( type.equals("Buffer")|| type.equals("Dataset") || type.equals("Temp Table"))){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if(fetcher.isHideDataStructures()) 
				{
					return false;
				}
			}
		}
		 
		if((symbol.getKind() == 5 ||
			symbol.getKind() == 3 ||
			symbol.getKind() == 11 ||
			symbol.getKind() == 7 ||
			symbol.getKind() == 12)
			 && fetcher.isHidePrgm()){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Proposes files for an absolute path typed before the cursor. Example: "/home/u/ab" lists
	 * "/home/u" and proposes each child whose full path, compared in upper case, starts with the
	 * prefix, such as "abc.p". Each proposal replaces the whole prefix.
	 */
	public void addAbsolutePathCompletions() {
		String prefix = getPathPrefix();

		IPath preFixPath = new Path(prefix);
		if (preFixPath.isEmpty())
			return; // empty

		if (preFixPath.isUNC())
			return; // UNC

		if (!preFixPath.isAbsolute())
			return; // not absolute

		IPath dirPath = preFixPath;
		// Without a trailing separator the last segment is a partial name, so its parent directory
		// is the one that gets listed.
		if (!dirPath.hasTrailingSeparator()) {
			dirPath = preFixPath.removeLastSegments(1);
		}

		File dir = dirPath.toFile();
		if (dir.exists() && dir.isDirectory()) {
			String prefixUpper = preFixPath.toOSString().toUpperCase();
			for (String childFileName : dir.list()) {
				File childFile = new File(dir, childFileName);
				IPath childFilePath = dirPath.append(childFileName);
				if (!childFilePath.toOSString().toUpperCase().startsWith(prefixUpper))
					continue;
				addProposal(new FileProposal(
						getDocumentOffset() - prefix.length(), 
						prefix.length(), 
						childFile,
						prefix));
			}
		} else if (dir.exists() && dir.isFile()) {
			// When the directory path resolves to an existing file, a display-only proposal is
			// added if it names the same file as the prefix, so nothing new is inserted.
			File selectedFile = new File(prefix);
			if (selectedFile.equals(dir)) {
				FileProposal proposal = new FileProposal(
						getDocumentOffset() - prefix.length(), 
						prefix.length(), 
						selectedFile,
						prefix);
				proposal.setDisplayOnly(true);
				addProposal(proposal);
			}
		}
	}
	

	/**
	 * Unlike findLastCompoundWord this stops only at whitespace, so slashes, colons and
	 * parentheses stay in the path. Without a document, or on a bad offset, it falls back to the
	 * context word.
	 */
	private String getPathPrefix() {		
		IDocument doc = getDocument();
		if (doc == null)
			return getContextWord();
		
		try {
			int start = getDocumentOffset();
			int ch = 0;

			while (--start >= 0) {
				ch = doc.getChar(start);
				if (Character.isWhitespace(ch))
					break;
			}

			start = start + 1;

			return doc.get(start, getDocumentOffset() - start);

		} catch (BadLocationException e) {
			return getContextWord();
		}
		
	}

	
	/**
	 * This method looks for procedures whose name
	 * starts with the word under the cursor. It adds any
	 * matching procedure to the proposal list.
	 * @param includeRFiles 
	 * 
	 *
	 */
	public void addMatchingProcedures(boolean includeRFiles) {

		if ( avmOwner == null )
			return;

		ICodeModel codeModel = avmOwner.getCodeModel();

		String prefix = this.getPrefix();

		List<IProcedureInfo> procedures = codeModel.findProcedures(prefix);

		if ( procedures != null ) {
			int count = 0;

			for ( IProcedureInfo procedure : procedures ) {
				String fileExtension = null;
				String fullName = procedure.getFullName();
				if ( fullName != null ) {
					fileExtension = new Path(fullName).getFileExtension();
				}

				if ( !("htm".equalsIgnoreCase(fileExtension) || "html".equalsIgnoreCase(fileExtension))   // don't propose html files //$NON-NLS-1$ //$NON-NLS-2$
						&& (includeRFiles || !("r".equalsIgnoreCase(fileExtension)))) {       				// r-code only when requested //$NON-NLS-1$

					if ( prefix.equalsIgnoreCase(procedure.getFullName())) {		
						count++;
						if ( count > MAX_NUM_PROPOSALS ) {
							return;
						}
						Procedure proposal = new Procedure(getDocumentOffset(), 0, procedure, true); 
						addProposal(proposal);
					} else {
						count++;

						if ( count > MAX_NUM_PROPOSALS ) {
							return;
						}
						addProposal(new Procedure(getDocumentOffset() - prefix.length(), prefix.length(), procedure));
					}

				}
			}
		}
	}
	
	/**
	 * Folders in procedure libraries are skipped when includePL is false, and skipped folders do
	 * not count toward the limit.
	 */
	public void addProcedureFolders(boolean includePL) {

		if ( avmOwner == null )
			return;

		ICodeModel codeModel = avmOwner.getCodeModel();
		String prefix = getPrefix();

		List<IProcedureFolderInfo> procFolders = codeModel.findProcedureFolders(prefix);

		if ( procFolders != null ) {
			int count = 0;
			for ( IProcedureFolderInfo procFolder : procFolders ) {
				if (!includePL) {
					ILibraryInfo library = procFolder.getLibrary();
					if ( library != null ) {
						ILibraryInfo.LibraryType libraryType = library.getLibraryType();
						if ( libraryType != null && libraryType == ILibraryInfo.LibraryType.ProcedureLibrary ) {
							continue;
						}
					}
				}
				count++;
				if ( count > MAX_NUM_PROPOSALS ) {
					return; 
				}
				CodeProposal.ProcedureFolder proposal = new CodeProposal.ProcedureFolder(getDocumentOffset() - prefix.length(), prefix.length(), procFolder);
				addProposal(proposal);
			}
		}
	}

	/**
	 * Each definition active at the cursor is offered as "{&name}" when it matches the prefix. It
	 * replaces the unexpanded typed range given by contextWordStart and contextWordLen and gets an
	 * effective priority of 14.
	 */
	public void addPreprocessors() {
		
		ICompilationUnit cu = getCompilationUnit();
		if (cu==null || cu.getPPBlock()==null)
			return;
		
		PreprocessorBlock block = cu.getPPBlock();
		
		for ( PPToken tok : block.getActiveDefinitions(getDocumentOffset()) ) {
			final String refName = "{&" + tok.getName() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
			if (validMatch(refName)) {
				PreprocessorProposal proposal = new PreprocessorProposal(contextWordStart, contextWordLen, refName, false);
				proposal.setEffectivePriority(14);
				addProposal(proposal);
			}
		}
	}

}
