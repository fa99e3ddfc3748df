/*
 * Computes content-assist proposals for an ABL source document at a caret offset. A computer is
 * built either from an editor configuration or from a file path, in which case it builds the
 * project context and parses the file itself. computeCompletionProposals checks the partition,
 * takes the word before the caret and fills one sorted proposal set from language help,
 * data-dictionary words, keywords, scope symbols, templates and code-model types. Words containing
 * ':' or '.' are resolved by walking symbol tables, parsing referenced classes found on the
 * propath (cached per type name) or reading members from the code model, then following
 * superclasses. The word, its start and the caret offset are stored in fields by
 * computeCompletionProposals, and getProposal and isStartWithRequriedWord read them, so those must
 * run only after it.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEDataword;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.editor.AbstractOESourceViewerConfiguration;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.OEDocumentSetupParticipant;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.ProjectABLContext;
import com.daltelin.pdt.text.editor.templates.OETemplateCompletionProcessor;
import com.daltelin.pdt.text.template.OETemplateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ContentAssistComputer
{
	/**
	 * Created lazily by initPartition the first time a document lacks the ABL partitioner, then
	 * reused for later documents.
	 */
	private OEDocumentSetupParticipant setupParticipant = null;

	/**
	 * TreeSet ordered by CompletionProposalComparator, shared by every add method and by
	 * addProposal. A proposal the comparator ranks equal to one already present is dropped, so
	 * earlier adders win such ties.
	 */
	private Set proposals;

	/**
	 * Start offset of the typed word, documentOffset minus the word length; whole-word proposals
	 * replace from here.
	 */
	private int wordStartPos;

	/**
	 * Text before the caret back to the first delimiter found by getWord; ':' and '.' are kept
	 * inside it.
	 */
	private String word;

	/**
	 * Parsed units keyed by type name; getCompilationUnitForType stores the result even when
	 * createAST returns null, and later lookups return that stored value.
	 */
	private final Map<String, ICompilationUnit> typeVsAST = new HashMap<String, ICompilationUnit>();

	/**
	 * Class names already handed to loadProposals; add() returning false is what stops a repeat
	 * visit.
	 */
	private final Set<String> loadedTypes = new HashSet<String>();

	/**
	 * Caret offset, set in computeCompletionProposals before any member lookup uses it.
	 */
	private int documentOffset;

	private OETemplateCompletionProcessor templateProcessor;

	/**
	 * Supplies the propath, the word store and the OpenEdge project used by all lookups.
	 */
	private IABLContext ablContext;

	/**
	 * AST of the edited file; when null the symbol-based steps are skipped and only help, keyword,
	 * data-word, template and type proposals remain.
	 */
	private ICompilationUnit cu;

	/**
	 * Null when the configuration's file is not an IFile; isClass then receives null.
	 */
	private IFile file;

	/**
	 * Supplies preferences and filtering; several methods cast it to ContentAssistContext, so
	 * other implementations fail there.
	 */
	private IABLContentAssistContext context;

	public ContentAssistComputer(AbstractOESourceViewerConfiguration configuration,
			ICompilationUnit cu, IABLContentAssistContext context)
	{
		templateProcessor = new OETemplateCompletionProcessor();
		ablContext = configuration.getEditor().getABLContext();
		this.cu = cu;
		this.context = context;
		Object f = configuration.getFile();
		file = (f instanceof IFile) ? (IFile) f : null;
		// The comparator gets the context, so proposal order and duplicate collapsing depend on it
		// for the lifetime of the set.
		CompletionProposalComparator comparator = new CompletionProposalComparator(context);
		proposals = new TreeSet(comparator);
	}

	/*
	 * Builds the context and the AST from the project of the file at the given path
	 */
	public ContentAssistComputer(String filePath, IABLContentAssistContext context)
	{
		file = ContentAssistUtil.getIFile(filePath);
		IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(
				file);
		templateProcessor = new OETemplateCompletionProcessor();
		ablContext = new ProjectABLContext((OEProject) oeproject);
		// The file is parsed here with a propath-based context, so cu exists before any proposals
		// are computed.
		this.cu = ASTManager.getASTManager().createAST(file,
				new PropathASTContext(ablContext.getPropath()), null,
				1, 1);
		this.context = context;
		CompletionProposalComparator comparator = new CompletionProposalComparator(context);
		proposals = new TreeSet(comparator);
	}

	/**
	 * True only when the caret lies before the unit's CLASS child and the caret's line contains
	 * "USING" in any case. For a line "using Acme.Util." above the class header this returns true,
	 * and computeCompletionProposals then returns package proposals alone.
	 */
	private boolean isUsingDeclaration(IDocument document)
	{
		if (cu == null) return false;

		// A USING statement must precede the type name, so the caret has to lie before child CLASS.
		IASTNode typeName = cu.getChild(ProgressParserTokenTypes.CLASS);
		// A unit without a CLASS child, such as a procedure file, never counts as a USING
		// declaration.
		if(typeName != null && documentOffset < typeName.getStartPosition())
		{
			try
			{
				IRegion region = document.getLineInformationOfOffset(documentOffset);
				String text = document.get(region.getOffset(),region.getLength());
				if (text.toUpperCase().indexOf("USING") != -1 )
					return true;
				else
					return false;
			}
			catch (BadLocationException e)
			{
				// An offset outside the document is treated as not being in a USING line.
				return false;
			}
		}
		return false;
	}

	/**
	 * Calculate the proposals
	 * 
	 * @param viewer
	 * @param documentOffset
	 * @return Completions
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset)
	{
		// Passes no explicit document, so the document comes from the viewer.
		return computeCompletionProposals(viewer, null, documentOffset);
	}

	/**
	 * Calculate the proposals
	 * 
	 * @param viewer
	 * @param document used when no viewer is given
	 * @param documentOffset
	 * @return Completions
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, 
			IDocument document, int documentOffset)
	{
		// The viewer's document takes precedence; the explicit document is used only when no
		// viewer is given.
		IDocument doc = (viewer != null ? viewer.getDocument() : document);
		
		// A false result means the partition could not be determined or the caret sits inside a
		// comment.
		if (! initPartition(documentOffset, doc))
		{
			return ContentAssistUtil.NO_PROPOSALS;
		}
		try
		{
			// A null word means the backward scan ran off the start of the document, which yields
			// no proposals.
			word = getWord(doc, documentOffset);
			if (word == null)
				return new ICompletionProposal[0];
		}
		catch (BadLocationException x)
		{
			return new ICompletionProposal[0];
		}
		this.documentOffset = documentOffset;
		// For example a caret at 120 after the word "cust" gives a start of 116.
		wordStartPos = documentOffset - word.length();
		
		// On a USING line only package names make sense, so this branch returns before any other
		// source is consulted.
		if(isUsingDeclaration(doc))
		{
			return getPackageProposals(documentOffset, doc);
		}
		
		// Help proposals only fire for words containing ':'; the keyword and data-word steps each
		// check their own hide preference first.
		addHelpCompletionProposals(proposals, word, wordStartPos);

		addDataWordCompletionProposals(proposals, word, wordStartPos);

		addKeywordCompletionProposals(proposals, word, wordStartPos);

	
		if (cu != null)
		{
			// A plain word gets in-scope symbols; a word with ':' or '.' is treated as a member or
			// table.field reference.
			if (word.indexOf(':') == -1 && word.indexOf('.') == -1)
				addWordCompletionProposals(proposals, documentOffset, word);
			else
				addDataStructureCompletionProposals(proposals, documentOffset, word);
		}

		// template proposals
		if (!context.getPreferenceFetcher().isHideMacro() && viewer != null)
		{
			proposals.addAll(Arrays.asList(templateProcessor.computeCompletionProposals(viewer,
					documentOffset, word)));
		}
		// Types from the code model are offered for any non-empty word, alongside whatever the
		// earlier steps found.
		List proposal = getClassProposalsfromTypeProvider();
		if (!proposal.isEmpty())
		{
			proposals.addAll(proposal);
		}
		return (ICompletionProposal[]) (proposals.toArray(new ICompletionProposal[proposals.size()]));
	}

	/**
	 * @param documentOffset The place to check the partition
	 * @param doc The source document
	 * @return True, unless it found a comment without open partition
	 */
	private boolean initPartition(int documentOffset, IDocument doc)
	{
		if (doc instanceof IDocumentExtension3)
		{
			String type = null;
			try
			{
				IDocumentExtension3 docExt3 = ((IDocumentExtension3) doc);
				IDocumentPartitioner p = 
						docExt3.getDocumentPartitioner("__abl_partitioning");
				// Without a partitioner the named partitioning does not exist yet and getPartition
				// would throw, so the document is set up first.
				if (p == null)
				{
					if (setupParticipant == null)
					{
						setupParticipant = new OEDocumentSetupParticipant();
					}
					setupParticipant.setup(doc);
				}

				type = docExt3.getPartition("__abl_partitioning", 
						documentOffset, false).getType();
			}
			catch (BadLocationException ex)
			{}
			catch (BadPartitioningException ex1)
			{}
			// Either exception leaves type null, which is treated as "no proposals".
			if (type == null)
			{
				return false;
			}
			String openPartition = null;
			try
			{
				openPartition = ((IDocumentExtension3) doc).getPartition(
						"__abl_partitioning", documentOffset, true).getType();
			}
			catch (BadLocationException ex)
			{}
			catch (BadPartitioningException ex1)
			{}
			if ("__progress_comment".equals(type)
					&& type.equals(openPartition))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Proposes packages for a USING line. The typed text, including any quote marks, is measured
	 * first so the replacement covers the quotes, and the quotes are then stripped for the search.
	 * For `"My Pkg".Sub` that gives a length of 12 and a search for "My Pkg.Sub".
	 */
	private ICompletionProposal[] getPackageProposals(int documentOffset, IDocument doc) 
	{
		String packageName = "";
		int typedLength = 0;
		try 
		{
			packageName = getWordWithQuotationMarks(doc, documentOffset);
			if (packageName == null)
				return new ICompletionProposal[0];
			typedLength = packageName.length();
			
			packageName = packageName.replaceAll("\"", "");
		}
		catch (BadLocationException x)
		{
			return new ICompletionProposal[0];
		}
		IOpenEdgeProject oeprj = ablContext.getOEProject();
		ICodeModel codeModel = oeprj == null ? null : oeprj.getCodeModel();
		List<IPackageInfo> packages = null;
		if (codeModel != null)
		{
			// An empty prefix lists every package; otherwise findPackages narrows them by the
			// typed name.
			if (CorePdtUtil.isNotEmptyOrNull(packageName))
			{
				packages = codeModel.findPackages(packageName);
			}
			else
			{
				packages = codeModel.getPackages();
			}
			for (IPackageInfo packageInfo : packages) 
			{
				// A package with an empty name would propose nothing visible, so it is skipped.
				if(packageInfo.getName().length() == 0)
					continue;
				proposals.add(new CodeProposal.Package(documentOffset - typedLength, 
						typedLength, packageInfo, true));
			}
		}
		// Returns the whole shared set, so anything already in it is returned with the packages.
		return (ICompletionProposal[]) (proposals.toArray(new ICompletionProposal[proposals.size()]));
	}

	/**
	 * Like getWord, but a '"' toggles a quoted state so whitespace and delimiters inside quotes do
	 * not end the word. For `USING "My Pkg".S` the scan passes through `"My Pkg"` and stops at the
	 * space before the first quote, returning `"My Pkg".S`.
	 */
	private String getWordWithQuotationMarks(IDocument document, int offset)
			throws BadLocationException 
	{
		boolean isQuotes = false;
		int index = offset - 1;
		// The loop never reads index 0; if no delimiter is met the word starts at the document
		// start.
		while (index > 0)
		{
			char c = document.getChar(index);
			if (c == '"')
			{
				isQuotes = !isQuotes;
			}
			if (!isQuotes && (Character.isWhitespace(c) || c == '('
				|| c == '[' || c == '{' || c == ','))
			{
				index++;
				break;
			}
			index--;
		}
		// Only an offset of 0 makes index negative, which returns null.
		if (offset - index >= 0 && index >= 0)
		{
			return document.get(index, offset - index);
		} 
		else
		{
			return null;
		}
	}

	/**
	 * Put quotation marks around each package part that contains a space
	 */
	@SuppressWarnings("unused")
	private String getPackageNameWithQuotationMarks(String packageName) 
	{
		if (packageName == null || "".equals(packageName))
		{
			return "";
		}
		StringTokenizer tokenizer = new StringTokenizer(packageName, 
				".", true);
		StringBuilder buffer = new StringBuilder();
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			buffer.append(token.indexOf(' ') != -1 ?
				"\"" + token + "\"" : token);
		}
		return buffer.length() == 0 ? packageName : buffer.toString();
	}

	/**
	 * Offers every browsable code-model type whose full name starts with the word, ignoring case,
	 * so "acme.ut" matches "Acme.Util.Parser". Generic types are wrapped so that both opening and
	 * closing quotes are inserted. An empty word or a missing project gives an empty list.
	 */
	private List getClassProposalsfromTypeProvider()
	{
		List<? super ICompletionProposal> classProposals = new ArrayList<ICompletionProposal>();
		if (word.length() > 0)
		{
			OEProject project = ablContext.getOEProject();
			if (project != null)
			{
				List<ITypeInfo> typeinfoList = project.getCodeModel().getAllTypes();
				for (ITypeInfo info : typeinfoList)
				{
					String qualifiedName = info.getFullName();
					if (info.isBrowsable() && qualifiedName.length() >= word.length()
							&& qualifiedName.substring(0, word.length()).equalsIgnoreCase(word))
					{
						if (info.isGeneric())
						{
							CodeProposal.GenericType proposal = new CodeProposal.GenericType(wordStartPos,
									word.length(), info);
							QuotedCompletionProposal quotedCompletionProposal =
									new QuotedCompletionProposal(proposal);
							quotedCompletionProposal.setInsertCloseQuotes(true);
							quotedCompletionProposal.setInsertOpenQuotes(true);
							classProposals.add(quotedCompletionProposal);
						}
						else
						{
							classProposals.add(new CodeProposal(wordStartPos, word.length(), info));
						}
					}
				}
				return classProposals;
			}
		}
		return classProposals;
	}

	/**
	 * Extract words
	 * 
	 * @param doc
	 * @param documentOffset
	 * @return String
	 * @throws BadLocationException
	 */
	private String getWord(IDocument doc, int documentOffset) throws BadLocationException
	{
		int index = documentOffset - 1;

		while (index > 0)
		{
			char c = doc.getChar(index);
			if (Character.isWhitespace(c) || c == '(' || c == '[' || c == '{' 
					|| c == ',' || c == '=' || c == '+' || c == '*' || c == '<' 
							|| c == '>')
			{
				index++;
				break;
			}
			index--;
		}

		if (documentOffset - index >= 0 && index >= 0)
		{
			return doc.get(index, documentOffset - index);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Add datadictionary items
	 * 
	 * @param proposals
	 * @param word
	 * @param wordStartPos
	 */
	private void addDataWordCompletionProposals(Set proposals, String word, int wordStartPos)
	{
		if (context.getPreferenceFetcher().isHideDb()) return;

		Set hits = ablContext.getWordStore().searchDataWords(word);

		// We only have one hit
		// See if this hit is a valid entity
		if (hits.size() == 1)
		{
			Object dword = hits.toArray()[0];
			OEDataword dw = ablContext.getWordStore().getDataWord();
			String fdw = dw.formatDataword(dword, word, true);

			if (word.toUpperCase().startsWith(fdw.toUpperCase()))
				return;
		}

		for (Object hit : hits)
		{
			proposals.add(new DatawordCompletionProposal(wordStartPos, word.length(), hit,
					ablContext.getOEProject()));
		}
	}

	/**
	 * Add keyword items
	 * 
	 * @param proposals
	 * @param word
	 * @param wordStartPos
	 */
	private void addKeywordCompletionProposals(Set proposals, String word, int wordStartPos)
	{
		if (context.getPreferenceFetcher().isHideKeyword()) return;

		HelpManager helpMgr = HelpPlugin.getDefault().getHelpManager();

		Set hits = helpMgr.searchHelp(word);
		Iterator iter = hits.iterator();
		while (iter.hasNext())
		{
			Object hit = iter.next();
			/*
			 * skip the IF... keyword entries
			 */
			if (hit instanceof LanguageKeyword
					&& ((LanguageKeyword) hit).getName().startsWith("IF..."))
				continue;

			KeywordCompletionProposal proposal = new KeywordCompletionProposal(wordStartPos, word
					.length(), hit);
			proposal.setHint(word);
			proposals.add(proposal);
		}
	}

	/**
	 * Runs only for words containing ':' and uses the first colon. For "hQuery:QUERY-OP" starting
	 * at 200, the colon is at 6, so proposals replace 8 characters from 207. For "a:b:c" the
	 * replaced text is "b:c".
	 */
	private void addHelpCompletionProposals(Set proposals, String word, int wordStartPos)
	{
		if (context.getPreferenceFetcher().isHideKeyword()) return;

		int methodStart = word.indexOf(':');
		if (methodStart < 0) return;

		int replacementLength = word.length()
		- (methodStart + 1);
		HelpManager helpMgr = HelpPlugin.getDefault().getHelpManager();
		LanguageKeyword[] hits = helpMgr.parseObject(word);
		for (int i = 0; i < hits.length; i++)
		{
			HelpCompletionProposal proposal = new HelpCompletionProposal(wordStartPos + methodStart + 1,
					replacementLength, hits[i]);
			proposal.setHint(word);
			proposals.add(proposal);
		}
	}

	/**
	 * Add in scope symbols
	 * 
	 * @param proposals
	 * @param documentOffset
	 * @param word
	 */
	private void addWordCompletionProposals(Set proposals, int documentOffset, String word)
	{
		try
		{
			// The cast means this path requires a ContentAssistContext.
			ContentAssistContext contentContext = (ContentAssistContext) context;
			SymbolTable st = cu.getSymbolTable();
			ICompilationUnit currentCU = cu;
			String fileName = contentContext.getFileName();

			// Innermost symbol table enclosing the caret; without one nothing is proposed.
			SymbolTable childSymbolTable = st.findSymbolTable(st, documentOffset,
					0);
			if (childSymbolTable == null) return;

			List<Symbol> symbols = new ArrayList<Symbol>();
			IASTNode containingNode = childSymbolTable.getContainingNode();
			int containingNodeType = containingNode.getType();
			
			// Case-insensitive, so a name proposed once is not offered again with different
			// casing.
			Set<String> varNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			
			String currentDefinition = contentContext.getCurrentDefinition();
			// The name being defined at the caret is seeded here so it is never proposed to
			// itself.
			if (currentDefinition != null && !"".equals(currentDefinition))
				varNames.add(currentDefinition);
			
			if (containingNodeType == ProgressParserTokenTypes.METHOD__DECLARATION
					|| containingNodeType == ProgressParserTokenTypes.PROCEDURE__DECLARATION
					|| containingNodeType == ProgressParserTokenTypes.FUNCTION__DECLARATION
					|| containingNodeType == ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION
					|| containingNodeType == ProgressParserTokenTypes.DESTRUCTOR__DECLARATION
					|| containingNodeType == ProgressParserTokenTypes.PROPERTY__DECLARATION
					|| containingNodeType == ProgressParserTokenTypes.PROPERTY__METHOD)
			{
				// Kind 1 and kind 6 symbols become proposals at once with raised priority and are
				// checked with validMatch; kinds 73, 19 and 50 are queued in symbols for the
				// prefix filter further down.
				List variables = childSymbolTable.getSymbols(1);
				for (Object object : variables)
				{
					String name = ((Symbol) object).getName();
					if (contentContext.checkFilterPreference((Symbol) object)
							&& contentContext.validMatch(name)
							&& !varNames.contains(name))
					{
						CodeCompletionProposal proposal =
								new CodeCompletionProposal(wordStartPos, word.length(), object, true);
						// set higher priority
						proposal.setEffectivePriority(CompletionProposalComparator.PRIORITY_LOCAL_VARIABLE);
						proposals.add(proposal);

						varNames.add(name);
					}
				}

				List arguments = childSymbolTable.getSymbols(73);
				for (Object object : arguments)
					if (contentContext.checkFilterPreference((Symbol) object))
						symbols.add((Symbol) object);

				List temptables = childSymbolTable.getSymbols(19);
				for (Object object : temptables)
					if (contentContext.checkFilterPreference((Symbol) object))
						symbols.add((Symbol) object);

				List buffers = childSymbolTable.getSymbols(6);
				for (Object object : buffers)
				{
					String name = ((Symbol) object).getName();
					if (contentContext.checkFilterPreference((Symbol) object)
							&& contentContext.validMatch(name)
							&& !varNames.contains(name))
					{
						CodeCompletionProposal proposal =
								new CodeCompletionProposal(wordStartPos, word.length(), object, true,
										fileName);
						// set higher priority
						proposal.setEffectivePriority(CompletionProposalComparator.PRIORITY_LOCAL_BUFFER);
						proposals.add(proposal);

						varNames.add(name);
					}
				}
				List params = childSymbolTable.getSymbols(50);
				for (Object object : params)
				{
					if (contentContext.checkFilterPreference((Symbol) object))
						symbols.add((Symbol) object);
				}
			}
			// In a class file the members come from the first nested table owned by a
			// TYPE__DECLARATION node. The early returns here also drop the queued symbols,
			// although proposals already added stay.
			boolean isClassFile = isClass();
			if (isClassFile)
			{
				// collect the class members through the AST visitor
				List childTables = st.getNestedTables();
				if (childTables == null) return;

				// Find a child that is a TypeDeclaration
				SymbolTable typeDeclTable = null;
				Iterator iter = childTables.iterator();
				while (iter.hasNext())
				{
					SymbolTable childTable = (SymbolTable) iter.next();
					containingNode = childTable.getContainingNode();
					if (containingNode != null && containingNode.getType() == ProgressParserTokenTypes.TYPE__DECLARATION)
					{
						typeDeclTable = childTable;
						break;
					}
				}
				if (typeDeclTable == null) return;

				// access levels visible to the collector
				int[] accessSpecifiers = new int[]
				{
						ProgressParserTokenTypes.PRIVATE,
						ProgressParserTokenTypes.PACKAGE__PRIVATE,
						ProgressParserTokenTypes.PROTECTED,
						ProgressParserTokenTypes.PACKAGE__PROTECTED,
						ProgressParserTokenTypes.PUBLIC
				};
				int[] parentAccessSpecifiers = new int[]
				{
						ProgressParserTokenTypes.PROTECTED,
						ProgressParserTokenTypes.PACKAGE__PROTECTED,
						ProgressParserTokenTypes.PUBLIC
				};
				
				// A static context is detected from the STATIC child of the enclosing property,
				// method or constructor; a PropertyMethod node is first replaced by its parent.
				boolean isStatic = false;
				IASTNode coNode = childSymbolTable.getContainingNode();
				if(coNode instanceof PropertyDeclaration || coNode instanceof MethodDeclaration
						|| coNode instanceof ConstructorDeclaration)
				{
					if(coNode instanceof PropertyMethod) coNode = coNode.getParent();
					if (coNode.getChild(ProgressParserTokenTypes.STATIC) != null)
					{
						isStatic = true;
						// Clearing the shared set discards the help, data-word, keyword and local
						// proposals added so far in this call.
						this.proposals.clear();
					}
				}
				
				// The collector is handed this computer and the queued symbols list and walks the
				// whole unit with no restricted visitors.
				ASTCodeAssistanceCollector mc =
						new ASTCodeAssistanceCollector(this, typeDeclTable, accessSpecifiers, symbols,
								isStatic);
				mc.setParentAccessSpecifiers(parentAccessSpecifiers);
				mc.setRestrictedVistors(null);
				currentCU.accept(mc);
			}
			else
			{
				// take all symbols of the root symbol table
				symbols.addAll(st.getSymbols());
			}

			// Filter by the word
			if (word != null && word.length() > 0)
				symbols = getSymbolsStartingWith(symbols, word);

			// Now add all the symbols to the proposals
			int wordStartPos = documentOffset - word.length();
			Iterator<Symbol> iterator = symbols.iterator();
			while (iterator.hasNext())
			{
				Symbol symbol =  iterator.next();
				// Skips symbols the preferences filter out, names already proposed and the member
				// matched by isEventMember.
				if (contentContext.checkFilterPreference(symbol)
						&& !varNames.contains(symbol.getName())
						&& !isEventMember(symbol))
					proposals.add(new CodeCompletionProposal(wordStartPos, word.length(), symbol, true, fileName));
			}
		}
		catch (Exception e)
		{
			// Any failure is logged and the proposals added before it stay in the set.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
	}

	/**
	 * True when the context names an event member and the symbol is of kind 1, declared directly
	 * in a type declaration and has the same name ignoring case.
	 */
	private boolean isEventMember(Symbol symbol)
	{
		IMemberInfo eventMember = ((ContentAssistContext)this.context).getEventMember();
		if (null != eventMember)
		{
			String name = eventMember.getName();
			if(null != symbol
				&& symbol.getKind() == 1 
				&& symbol.getContainingBlock() instanceof TypeDeclaration
				&& name.equalsIgnoreCase(symbol.getName()))
			{
				return true;
			}
		}
		return false;
	}

	/*
	 * Return whether the current file is a class file
	 */
	protected boolean isClass() 
	{
		return OEProjectUtil.isClass(file);
	}

	/**
	 * Two forms are handled. With a '.' and database proposals shown, "Customer.Na" is split at
	 * the last dot into table "Customer" and hint "Na". Otherwise the last ':' splits the word:
	 * for "a:b:Ge" the hint is "Ge", the reference "b" and the prefix "a:"; for "obj:Ge" the
	 * prefix is empty.
	 */
	private void addDataStructureCompletionProposals(Set proposals, int documentOffset, String word)
	{
		SymbolTable st = cu.getSymbolTable();

		try
		{
			String tableName;
			String columnName;
			String hint;
			// table.field references
			int dbObjectIndex = word.lastIndexOf('.');
			if (dbObjectIndex != -1 && !context.getPreferenceFetcher().isHideDb())
			{
				columnName = word.substring(dbObjectIndex + 1);
				tableName = word.substring(0, dbObjectIndex);

				// get the root symbol table
				if (isClass())
				{
					List nt = st.getNestedTables();
					if (nt != null)
						st = st.getNestedTables().get(0);
				}
				
				createCodeCompletionProposalsFromSymbols(st, tableName, proposals, documentOffset,
						columnName, true);
				return;
			}
			// splitting on colon
			int memberIndex = word.lastIndexOf(':');
			if (memberIndex == -1)
			{
				// no member reference
				return;
			}
			hint = word.substring(memberIndex + 1);
			int referenceIndex = word.lastIndexOf(':', memberIndex - 1) + 1;
			String reference = word.substring(referenceIndex, memberIndex);
			// This reassigns the parameter only; the field word keeps the full text, which the
			// static fallback in createCodeCompletionProposalsFromSymbols reads.
			word = word.substring(0, referenceIndex);

			Vector<SymbolTable> returnVal = new Vector<SymbolTable>(1);

			// Find the initial symbol table
			st = st.findSymbolTable(st, documentOffset, 0);

			returnVal.add(st);
			// Walks the prefix chain so that "a:b:Ge" looks up "b" in the type of "a" rather than
			// at the caret.
			getSymbolTableFromParts(st, word, returnVal);
			if (returnVal.isEmpty())
				return;

			st = returnVal.get(0);
			// THIS-OBJECT and SUPER are matched ignoring case and resolved from the enclosing
			// class instead of a symbol.
			if (reference.equalsIgnoreCase("THIS-OBJECT"))
			{
				handleThis(proposals, documentOffset, reference, hint);
			}
			else if (reference.equalsIgnoreCase("SUPER"))
			{
				handleSuper(proposals, documentOffset, reference, hint);
			}
			else
			{
				createCodeCompletionProposalsFromSymbols(st, reference, proposals, documentOffset,
						hint, false);
			}
		}
		catch (Exception e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
	}

	/**
	 * Resolves the first part of a colon chain to a symbol, parses the unit for its declared type
	 * and replaces the vector's single entry with that unit's first nested table, then recurses on
	 * the rest. For "a:b:" it resolves "a", then "b" in a's type. It stops at the first unresolved
	 * part, leaving the last table found.
	 */
	private void getSymbolTableFromParts(SymbolTable st, String word, Vector<SymbolTable> v)
	{
		if (word == null || word.equals(""))
		{
			return;
		}

		int index = word.indexOf(':');
		if (index == -1)
		{
			// cannot proceed further
			return;
		}
		String typeStr = word.substring(0, index);
		typeStr = getReferenceName(typeStr);
		Symbol symbol = st.findSymbol(typeStr);

		// find symbol in current symbol table
		if (symbol == null)
		{
			return;
		}
		// get the class type it refereces to.
		String classType = symbol.getType();
		// if not a valid progress type then return
		ICompilationUnit cu = getCompilationUnitForType(classType);
		if (cu == null)
		{
			return;
		}
		// get the root symbol table of this new CU
		st = cu.getSymbolTable().getNestedTables().get(0);

		v.clear();
		v.add(st);

		word = word.substring(index + 1);
		getSymbolTableFromParts(st, word, v);
	}

	/**
	 * Finds symbols named by the reference at the offset and proposes members or fields after the
	 * hint.
	 */
	private void createCodeCompletionProposalsFromSymbols(SymbolTable st, String reference,
			Set proposals, int documentOffset, String hint, boolean dbRelated)
	{
		if (st == null)
		{
			return;
		}

		reference = getReferenceName(reference);

		// Get the symbols visible at the document offset.
		List<Symbol> list = st.getVisibleSymbols(reference, documentOffset);
		// Fallback order: the hierarchy lookup, then static members of the reference taken as a
		// type name, then a retry split at the first ':' of the full field word. For "a:b:Ge" that
		// retry uses type "a" and hint "b:Ge". The retry runs only when the whole shared set is
		// still empty.
		if (list == null || list.size() == 0)
		{
			// get reference from the type hierarchy
			list = getSymbolsFromHeirachy(st, reference);
			if (list == null || list.isEmpty())
			{
				// if it still has no reference then load static proposals
				loadStaticPropsals(reference, proposals, documentOffset, hint);
				if (proposals.isEmpty())
				{
					// as last resort search for the words as first part and
					// last part as static method.
					int index = word.indexOf(":");
					if (index != -1 && word.length() >= index)
					{

						String newReference = word.substring(0, index);
						String newHint = word.substring(index + 1);

						loadStaticPropsals(newReference, proposals, documentOffset, newHint);
					}
				}
				return;
			}
		}
		
		Iterator<Symbol> i = list.iterator(); 
		while (i.hasNext())
		{
			Symbol symbol = i.next();
			if (dbRelated)
			{
				switch (symbol.getKind())
				{
				// Kind 19 offers the symbol's children whose names start with the hint, ignoring
				// case, replacing the hint text before the caret.
				case 19:
				{
					if (!context.getPreferenceFetcher().isHideDb())
					{
						List childSymbols = symbol.getChildSymbols();
						Iterator iter = childSymbols.iterator();
						while (iter.hasNext())
						{
							Symbol child = (Symbol) iter.next();
							if (hint != null && hint.length() > 0)
							{
								if (!child.getName().toUpperCase().startsWith(hint.toUpperCase()))
								{
									continue;
								}
							}
							proposals.add(new CodeCompletionProposal(documentOffset - hint.length(),
									hint.length(), child, true));
						}
					}
					break;
				}
				// Kind 27 offers every field of the schema table of that name; these are not
				// filtered by the hint.
				case 27:
				{
					if (!context.getPreferenceFetcher().isHideDb())
					{
						OEDataword dw = ablContext.getWordStore().getDataWord();
						if (dw != null)
						{
							IDatabaseSchemaReference schemaCache = dw.getDatabaseSchema(reference);
							if (schemaCache != null)
							{
								IDatabaseTable tableKw = schemaCache.getSchemaRoot()
										.getTable(reference);
								if (tableKw != null)
								{
									// propose every field of the table
									List<IDatabaseField> fields = tableKw.getFields();
									for (IDatabaseField field : fields)
									{
										proposals.add(new DatawordCompletionProposal(
												documentOffset - hint.length(), hint.length(), field,
												ablContext.getOEProject()));
									}
								}
							}
						}
					}
					break;
				}
				}
			}
			else
			{
				String type = symbol.getType();
				// Kind 70 lists the static members of the reference; any other kind lists the
				// public members of its declared type and its superclasses.
				if (symbol.getKind() == 70)
				{
					loadStaticPropsals(reference, proposals, documentOffset, hint);
				}
				else
				{
					// A symbol without a type ends the whole method, so any remaining symbols are
					// not processed.
					if (type == null) return;

					List<Symbol> symbols = new ArrayList<Symbol>(3);
					int[] accessSpecifiers = new int[]
					{
							ProgressParserTokenTypes.PUBLIC
					};
					int[] parentAccessSpecifiers = new int[]
					{
						ProgressParserTokenTypes.PUBLIC
					};
					populateAllMembersFromHeirarchy(type, symbols, accessSpecifiers,
							parentAccessSpecifiers);

					// Now filter the values based on the hint.
					symbols = getSymbolsStartingWith(symbols, hint);
					createCompletionProposalFromSymbols(proposals, documentOffset, reference, hint,
							symbols);
				}
			}
		}
	}

	/**
	 * Looks the reference up as a code-model type and, failing that, the reference joined to the
	 * hint with a dot, so "Acme" and "Util" also try "Acme.Util". Only public static members are
	 * loaded. Code-model members go into the shared set inside loadMembers; prop is only passed on
	 * toward the collector used for superclasses parsed from source.
	 */
	private void loadStaticPropsals(String reference, Set proposals, int documentOffset,
			String hint)
	{
		ITypeInfo provider = getProvider(reference);

		if (provider == null)
		{
			// Not found, try the reference with the hint appended
			provider = getProvider(reference + "." + hint);
			if (provider == null)
				return;
		}

		// Load only public static methods and variables
		int[] accessSpecifiers = new int[]
		{
			ProgressParserTokenTypes.PUBLIC
		};
		// collect the results as symbols and convert them to proposals
		List<Symbol> prop = new ArrayList<Symbol>();
		boolean isStatic = true;
		loadMembers(provider, accessSpecifiers, new int[0], prop, isStatic);

		Iterator<Symbol> iter = prop.iterator();
		while (iter.hasNext())
		{
			Object element = iter.next();
			if (element instanceof Symbol)
				proposals.add(new CodeCompletionProposal(documentOffset - hint.length(), hint
						.length(), element, false));
			else
				proposals.add(element);
		}
	}

	/**
	 * Cuts at the first '(' so "GetItem(3)" resolves as "GetItem".
	 */
	private String getReferenceName(String reference)
	{
		// get the actual class name from references
		// temp-table-handle:buffer-field()
		// remove the value enclosed in paranthesis from the tempory variable
		int index = reference.indexOf('(');
		if (index != -1)
		{
			reference = reference.substring(0, index);
		}
		return reference;
	}

	/**
	 * Returns an empty list when the symbol table belongs to a type declaration, null otherwise.
	 * 
	 * @param st
	 * @param reference
	 * @return Symbols matching the reference
	 */
	private List<Symbol> getSymbolsFromHeirachy(SymbolTable st, String reference)
	{
		// Only a table owned by node type TYPE__DECLARATION yields a list; it starts empty, so filtering it
		// always returns an empty list.
		if (st.getContainingNode().getType() != ProgressParserTokenTypes.TYPE__DECLARATION) return null;

		List<Symbol> symbols = new ArrayList<Symbol>(3);
		return getSymbolsStartingWith(symbols, reference);
	}

	/**
	 * For THIS-OBJECT:* invocations
	 * 
	 * @param proposals
	 * @param documentOffset
	 * @param typeReference
	 * @param hint
	 */
	private void handleThis(Set proposals, int documentOffset, String typeReference, String hint)
	{
		SymbolTable st = cu.getSymbolTable();
		List<Symbol> symbols = new ArrayList<Symbol>(3);

		// get the containing method
		SymbolTable methodST = st.findSymbolTable(st, documentOffset, 0);
		String type = null;
		if (methodST == null) return;

		IASTNode containingNode = methodST.getContainingNode();
		if (containingNode == null) return;

		if (containingNode instanceof CallableDeclaration
				&& ((CallableDeclaration)containingNode).isStatic())
			return;

		// will have to traverse upwards to get all the visible symbols in function/method scope
		int blocktype = containingNode.getType();
		if (blocktype == ProgressParserTokenTypes.METHOD__DECLARATION || blocktype == ProgressParserTokenTypes.FUNCTION__DECLARATION
				|| blocktype == ProgressParserTokenTypes.PROCEDURE__DECLARATION
				|| blocktype == ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION)
		{
			symbols.addAll(methodST.getAllSymbols(1));
			// find the nearest containing declaration
			SymbolTable parent = methodST.getParent();

			// The parent table must belong to a type declaration; in a procedure file THIS-OBJECT
			// yields nothing.
			if (parent.getContainingNode().getType() != ProgressParserTokenTypes.TYPE__DECLARATION) return;
			type = parent.getContainingType();
		}
		int[] accessSpecifiers = new int[]
		{
				ProgressParserTokenTypes.PRIVATE,
				ProgressParserTokenTypes.PACKAGE__PRIVATE,
				ProgressParserTokenTypes.PROTECTED,
				ProgressParserTokenTypes.PACKAGE__PROTECTED,
				ProgressParserTokenTypes.PUBLIC
		};
		int[] parentAccessSpecifiers = new int[]
		{
				ProgressParserTokenTypes.PROTECTED,
				ProgressParserTokenTypes.PACKAGE__PROTECTED,
				ProgressParserTokenTypes.PUBLIC
		};
		populateAllMembersFromHeirarchy(type, symbols, accessSpecifiers, parentAccessSpecifiers);

		symbols = getSymbolsStartingWith(symbols, hint);
		removeStaticSymbols(symbols);
		createCompletionProposalFromSymbols(proposals, documentOffset, typeReference, hint, symbols);
	}

	/**
	 * Removal happens after iterating, so the list is not modified while its iterator is in use.
	 */
	private void removeStaticSymbols(List<Symbol> symbols)
	{
		List<Symbol> removedSymbols = new ArrayList<Symbol>();
		Iterator<Symbol> iter = symbols.iterator();
		while (iter.hasNext())
		{
			Object object = iter.next();
			if (object instanceof Symbol)
			{
				Symbol child = (Symbol) object;
				// A symbol counts as static when its statement or its own node has a direct child
				// of type STATIC.
				IStatement statement = child.getContainingNode().getContainingStatement();
				if (null != statement
						&& ((IASTNode)statement).getChildFirstLevel(ProgressParserTokenTypes.STATIC)!= null)
				{
					removedSymbols.add(child);
				}
				else
				{
					if (child.getContainingNode().getChildFirstLevel(ProgressParserTokenTypes.STATIC) != null)
					{
						removedSymbols.add(child);
					}
				}
			}
		}
		symbols.removeAll(removedSymbols);
	}

	/**
	 * For SUPER:* invocations
	 * 
	 * @param proposals
	 * @param documentOffset
	 * @param typeReference
	 * @param hint
	 */
	private void handleSuper(Set proposals, int documentOffset, String typeReference, String hint)
	{
		SymbolTable st = cu.getSymbolTable();
		List<Symbol> symbols = new ArrayList<Symbol>(3);

		// get the containing method
		SymbolTable methodST = st.findSymbolTable(st, documentOffset, 0);

		String type = null;
		IASTNode containingNode = methodST.getContainingNode();
		if (containingNode == null) return;

		if (containingNode instanceof CallableDeclaration
				&& ((CallableDeclaration)containingNode).isStatic())
			return;

		// will have to traverse upwards to get all the visible symbols in function/method scope
		int blocktype = containingNode.getType();
		if (blocktype == ProgressParserTokenTypes.METHOD__DECLARATION || blocktype == ProgressParserTokenTypes.FUNCTION__DECLARATION
				|| blocktype == ProgressParserTokenTypes.PROCEDURE__DECLARATION
				|| blocktype == ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION)
		{
			// find the nearest containing declaration
			SymbolTable parent = methodST.getParent();

			if (parent.getContainingNode().getType() != ProgressParserTokenTypes.TYPE__DECLARATION) return;
			type = parent.getContainingType();
		}
		int[] accessSpecifiers = null;
		int[] parentAccessSpecifiers = new int[]
		{
				ProgressParserTokenTypes.PROTECTED,
				ProgressParserTokenTypes.PACKAGE__PROTECTED,
				ProgressParserTokenTypes.PUBLIC
		};
		int[] restrictedVisitors = new int[]
		{
				19,
				6,
				1
		};
		populateAllMembersFromHeirarchy(type, symbols, accessSpecifiers, parentAccessSpecifiers,
				restrictedVisitors);

		// Now filter the values based on the hint.
		symbols = getSymbolsStartingWith(symbols, hint);
		removeStaticSymbols(symbols);
		createCompletionProposalFromSymbols(proposals, documentOffset, typeReference, hint, symbols);
	}

	/**
	 * The replacement covers only the hint: for "obj:Ge" with the caret at 50 each symbol replaces
	 * offsets 48 and 49.
	 */
	private void createCompletionProposalFromSymbols(Set proposals, int documentOffset,
			String typeRef, String hint, List<Symbol> symbols)
	{
		Iterator<Symbol> iter = symbols.iterator();
		while (iter.hasNext())
		{
			Symbol child = iter.next();
			if (((ContentAssistContext) this.context).checkFilterPreference(child))
				proposals.add(new CodeCompletionProposal(documentOffset - hint.length(), hint
						.length(), child, true));
		}
	}

	/**
	 * This function will take the classname and finds the class of parent and traverse through the
	 * heirarchy till object class. This will be used by THIS-OBJECT to get all the visible symbols.
	 * 
	 * @param className
	 * @param symbols
	 * @param accessSpecifiers
	 * @param parentAccessSpecifiers
	 */
	private void populateAllMembersFromHeirarchy(String className, List<Symbol> symbols,
			int[] accessSpecifiers, int[] parentAccessSpecifiers)
	{
		// Same walk with no restricted visitors.
		populateAllMembersFromHeirarchy(className, symbols, accessSpecifiers,
				parentAccessSpecifiers, null);
	}

	/**
	 * This function will take the classname and finds the class of parent and traverse through the
	 * heirarchy till object class. This will be used by THIS-OBJECT to get all the visible symbols.
	 * 
	 * @param className
	 * @param symbols
	 * @param accessSpecifiers
	 * @param parentAccessSpecifiers
	 * @param restrictedVisitors
	 */
	private void populateAllMembersFromHeirarchy(String className, List<Symbol> symbols,
			int[] accessSpecifiers, int[] parentAccessSpecifiers, int[] restrictedVisitors)
	{
		// The class name is compared exactly with the edited unit's type name. A match runs the
		// collector over that unit with both access sets; any other class goes through
		// loadProposals, where only the inherited access set applies.
		if (className == null) return;

		ICompilationUnit compilationUnit;
		// check if the class is the same one in focus
		if (!className.equals(getQualifiedName(cu)))
		{
			// load the proposals
			loadProposals(className, parentAccessSpecifiers, restrictedVisitors, symbols, false);
		}
		else
		{
			compilationUnit = cu;
			if (compilationUnit == null) return;

			ASTCodeAssistanceCollector mc =
					new ASTCodeAssistanceCollector(this, compilationUnit.getSymbolTable(),
							accessSpecifiers, symbols, false);
			mc.setParentAccessSpecifiers(parentAccessSpecifiers);
			mc.setRestrictedVistors(restrictedVisitors);
			compilationUnit.accept(mc);
		}
	}

	/**
	 * Converts the dotted name to a path and searches the propath first as given, then with
	 * ".cls": "acme.util.Parser" tries "acme/util/Parser" and then "acme/util/Parser.cls" on a '/'
	 * system.
	 */
	private ICompilationUnit getCompilationUnitForType(String type)
	{
		if (type == null)
		{
			return null;
		}
		if (typeVsAST.containsKey(type))
		{
			return typeVsAST.get(type);
		}
		String path = type.replace('.', File.separatorChar);

		IPropath propath = ablContext.getPropath();

		IPath ipath = propath.search(path, true);
		if (ipath == null)
		{
			path += ".cls"; //$NON-NLS-1$
			ipath = propath.search(path, true);
		}
		if (ipath == null)
			return null;
		ITextFileBufferManager fileManager= null;
		Object input= ipath.toFile();
		try 
		{
			// Throws IllegalStateException when no workspace is running; that case keeps the plain
			// file as input.
			ResourcesPlugin.getWorkspace();
			fileManager= FileBuffers.getTextFileBufferManager();
			ITextFileBuffer textbuffer = fileManager.getTextFileBuffer(ipath, null);
			IDocument doc = textbuffer != null? textbuffer.getDocument(): null;
			// A connected text file buffer supplies its document, so unsaved editor contents are
			// parsed instead of the file on disk.
			if (doc != null)
				input = doc;
		}
		catch (IllegalStateException e)
		{
			// not using an active workspace, ignore
		}
		ICompilationUnit cu = ASTManager.getASTManager().createAST(input, ablContext, null,0);
		typeVsAST.put(type, cu);
		return cu;
	}

	/**
	 * Keeps names starting with the hint, ignoring case, but drops names as long as the hint,
	 * which are exact matches. For hint "Get", "GetName" stays and "get" goes. A null or empty
	 * hint returns the same list object.
	 */
	private List<Symbol> getSymbolsStartingWith(List<Symbol> symbols, String hint)
	{
		if (symbols == null) return null;
		if (hint != null && hint.length() > 0)
		{
			List<Symbol> temp = new ArrayList<Symbol>();
			Iterator<Symbol> iter = symbols.iterator();
			while (iter.hasNext())
			{
				Symbol symbol = iter.next();
				if (symbol.getName().toUpperCase().startsWith(hint.toUpperCase())
						&& symbol.getName().length() != hint.length())
				{
					temp.add(symbol);
				}
			}
			return temp;
		}
		else
		{
			return symbols;
		}
	}

	/**
	 * Resolution order: a unit already parsed for the name goes to the collector; else a
	 * code-model type is loaded through loadMembers, which continues to its superclass; else the
	 * class is parsed from the propath. The collector receives the inherited access set as both
	 * its own and its parent set.
	 */
	void loadProposals(String className, int[] parentAccessSpecifiers, int[] restrictedVisits,
			List<Symbol> symbols, boolean isStatic)
	{
		ICompilationUnit cu = null;
		// A class already loaded is skipped, which also stops the superclass walk from revisiting
		// a type; one only parsed so far, e.g. for a chained reference, reuses its parsed unit.
		if (!loadedTypes.add(className))
		{
			return;
		}
		if (typeVsAST.containsKey(className))
		{
			cu = typeVsAST.get(className);
		}

		if (className == null) return;

		// get a list of opened editors
		OETextEditor[] editors = OEutil.getOpenOETextEditors();
		int i = 0;

		// look for an open editor holding the class
		for (i = 0; i < editors.length; i++)
		{
			if (editors[i].getEditorInput().getName().equalsIgnoreCase(
					OETemplateUtil.getClassName(className) + ".cls")) //$NON-NLS-1$
			{
				break;
			}
		}

		if (cu == null)
		{
			// check if the code model knows the type
			ITypeInfo type = getProvider(className);
			// if type exists then load the members information through via
			// code model
			if (type != null)
			{
				loadMembers(type, parentAccessSpecifiers, restrictedVisits, symbols, isStatic);
				return;
			}
			else
			{
				// otherwise parse the class file found on the propath
				cu = getCompilationUnitForType(className);
				// if cu is found then continue loading proposals in the
				// later segment of this function
				if (cu == null) return;
			}
		}
		ASTCodeAssistanceCollector mc =
				new ASTCodeAssistanceCollector(this, cu.getSymbolTable(), parentAccessSpecifiers,
						symbols, isStatic);
		mc.setParentAccessSpecifiers(parentAccessSpecifiers);
		mc.setRestrictedVistors(restrictedVisits);
		cu.accept(mc);

	}

	/**
	 * Adds to the shared sorted set, so the comparator decides order and collapses equal entries.
	 */
	public void addProposal(List proposals)
	{
		this.proposals.addAll(proposals);
	}

	/**
	 * With a ':' in the word only the text after the last colon is replaced: for "obj:Ge" at
	 * offset 50 the member replaces from 48 with length 2. Without one the whole word from
	 * wordStartPos is replaced.
	 */
	public ICompletionProposal getProposal(IMemberInfo member, ITypeInfo provider)
	{
		// check the hint string
		int index = word.lastIndexOf(':');
		if (index != -1)
		{
			String hint = word.substring(index + 1);
			return new Member(documentOffset - hint.length(), hint.length(), member, false);
		}
		return new Member(wordStartPos, word.length(), member, true);
	}

	/**
	 * Checks a candidate name against the typed word. A word ending in ':' accepts everything; a
	 * colon after the first character compares the name with the text after the last colon, so
	 * "obj:Ge" accepts "GetName" but not "Size"; otherwise the whole word is the prefix.
	 */
	boolean isStartWithRequriedWord(String word)
	{
		int indexOf = this.word.lastIndexOf(':');
		if (indexOf == this.word.length() - 1)
		{
			return true;
		}
		else if (indexOf > 0)
		{
			String hint = this.word.substring(indexOf + 1);
			if ("".equals(hint.trim()))
			{
				return true;
			}
			return word.toUpperCase().startsWith(hint.toUpperCase());
		}
		else
		{
			return word.toUpperCase().startsWith(this.word.toUpperCase());
		}
	}

	/**
	 * Null when the context has no project; otherwise the code model's answer, which may also be
	 * null.
	 */
	private ITypeInfo getProvider(String className)
	{
		OEProject oeproject = ablContext.getOEProject();
		if (oeproject != null)
			return oeproject.getCodeModel().getType(className);
		return null;
	}

	/**
	 * Null for a missing unit or a unit without a type name, which never equals a class name in
	 * populateAllMembersFromHeirarchy.
	 */
	private String getQualifiedName(ICompilationUnit unit)
	{
		if(unit != null)
		{
			TypeName node = unit.getTypeName();
			if (node != null)
			{
				return node.getName();
			}
		}
		return null;
	}

	public static AccessMode getAccessModifier(int accessModifier)
	{
		// Unknown specifier values map to PUBLIC, as the PUBLIC token does.
		switch (accessModifier)
		{
		case ProgressParserTokenTypes.PRIVATE:
			return AccessMode.PRIVATE;
		case ProgressParserTokenTypes.PACKAGE__PRIVATE:
			return AccessMode.PACKAGE_PRIVATE;
		case ProgressParserTokenTypes.PROTECTED:
			return AccessMode.PROTECTED;
		case ProgressParserTokenTypes.PACKAGE__PROTECTED:
			return AccessMode.PACKAGE_PROTECTED;
		case ProgressParserTokenTypes.PUBLIC:
			return AccessMode.PUBLIC;
		}
		// default scenerio
		return AccessMode.PUBLIC;
	}

	/**
	 * Loads the type's own members, then its superclass through loadProposals, which stops at a
	 * null name and skips classes already visited; the restricted visitors matter only for
	 * superclasses parsed from source.
	 */
	private void loadMembers(ITypeInfo provider, int[] parentAccessSpecifiers, int[] restrictedVisits,
			List symbols, boolean isStatic)
	{
		loadMembers(provider, parentAccessSpecifiers, isStatic);
		ITypeInfo superClass = provider.getSuperClass();
		loadProposals(superClass != null ? superClass.getFullName() : null,
				parentAccessSpecifiers, restrictedVisits, symbols, isStatic);
	}

	/**
	 * Keeps members that pass the preference filter, are not constructors, match the requested
	 * static mode exactly, have an access mode among the given specifiers and start with the typed
	 * hint. They are gathered first and added to the shared set in one call.
	 */
	private void loadMembers(ITypeInfo type, int[] parentAccessSpecifiers, boolean isStatic)
	{
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		IMemberInfo[] memberInfos = type.getAllMembers();
		if (memberInfos != null)
		{
			for (IMemberInfo info : memberInfos)
			{
				if (((ContentAssistContext) this.context).checkFilterPreference(info))
				{
					if ((info.getType() == 8 && ((IMethodInfo) info).isConstructor()))
						continue;
					if ((isStatic && info.isStatic()) || (!isStatic && !info.isStatic()))
					{
						for (int accessSpecifier : parentAccessSpecifiers)
						{
							if (getAccessModifier(accessSpecifier) == info.getAccessMode())
							{
								// check if the method name has not more than the required string
								// to be proposed.
								if (isStartWithRequriedWord(info.getName()))
								{
									proposals.add(getProposal(info, type));
								}
							}
						}
					}
				}
			}
		}
		addProposal(proposals);
	}
}
