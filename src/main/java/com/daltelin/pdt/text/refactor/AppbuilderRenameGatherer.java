/*
 * Builds the text edits that rename a procedure or function. The first edits replace the name
 * token of the selected callable and, for functions, of every prototype or implementation with the
 * same name. Then, for each analyze-suspend block whose header names the callable and which
 * contains one of those declarations, it searches the header for whole-word, case-insensitive
 * matches of the old name. getFormatChanges stores the document in a field that the block lookup
 * and the search read, so it must run before them.
 */
package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.internal.ICompilationUnitExt;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

public class AppbuilderRenameGatherer implements ICodeChangeGatherer
{

	public static final String PROCEDURE_ANALYZE_BLOCK_HEADER = "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _PROCEDURE";
	
	public static final String FUNCTION_ANALYZE_BLOCK_HEADER = "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _FUNCTION";
	
	public static final String FUN_PROTOTYPE_ANALYZE_BLOCK_HEADER = "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _FUNCTION-FORWARD";
	
	/**
	 * Chooses which header prefixes match, and whether prototype and implementation pairs are
	 * collected.
	 */
	private boolean isProcedure = true;
	
	/**
	 * Null until getFormatChanges sets it; the AST lookups and the search adapter read it.
	 */
	private IDocument document = null;
	
	private IASTNode tobeRenameNode = null;
	
	private String newName = null;
	
	private String originalName = null;
	
	public AppbuilderRenameGatherer (boolean isProcedure, String originalName, String newName, IASTNode tobeRenameNode)
	{
		this.isProcedure = isProcedure;
		this.newName = newName;
		this.originalName = originalName;
		this.tobeRenameNode = tobeRenameNode;
	}
	
	/**
	 * The returned array holds the declaration edits first, then the header edits, in the order
	 * they were found.
	 */
	public DocTextChange[] getFormatChanges(IASTNode node, IRegion textSelection, IDocument doc)
	{
		document = doc;

		List<CallableDeclaration> declarationTObeRenamed = gatherASTNodesToBeRenamed(originalName);
		List<DocTextChange> changes = gatherASTNodeChanges(declarationTObeRenamed, originalName, newName);
		changes.addAll(searchAnalyzeBlock(declarationTObeRenamed, originalName, newName));
		
		return changes.toArray(new DocTextChange[changes.size()]);
	}

	
	private List<DocTextChange> searchAnalyzeBlock(List<CallableDeclaration> declarationTObeRenamed, String originalName, String newName)
	{
		List<AnalyzeBlock> blocks = getAnalyzeBlock(declarationTObeRenamed, originalName);
		
		List<DocTextChange> totalChanges = new ArrayList<DocTextChange>();
		
		for (AnalyzeBlock block : blocks)
		{
			// Every matching block gets a range, falling back to its header text when no token is
			// found.
			Position range = findSearchRangeForBlock(block);
			
			int rangeOffset = range.offset;
			int rangeLength = range.length;
			
			List<DocTextChange> changes = gatherChanges(originalName, newName, rangeOffset, rangeLength);
			totalChanges.addAll(changes);
		}
		
		return totalChanges;
	}

	
	/**
	 * Only the first child of type PROCEDURE__NAME in each declaration is edited, at its start minus one. A
	 * declaration without such a child adds no edit.
	 */
	private List<DocTextChange> gatherASTNodeChanges(List<CallableDeclaration> declarationTObeRenamed, String originalName, String newName)
	{
		List<DocTextChange> totalChanges = new ArrayList<DocTextChange>();
		
		for (CallableDeclaration cal : declarationTObeRenamed)
		{
			for (Object childObj : cal.getChildren())
			{
				IASTNode child = (IASTNode) childObj;
				if (child.getType() == ProgressParserTokenTypes.PROCEDURE__NAME)
				{
					// this is the name of the callable
					DocTextChange change = new DocTextChange(new Position(child.getStartPosition() - 1, child.getLength()), newName);
					totalChanges.add(change);
					break;
				}
			}			
		}
		return totalChanges;		
	}
	
	private List<CallableDeclaration> gatherASTNodesToBeRenamed(String originalName)
	{
		List<CallableDeclaration> declarations = new ArrayList<CallableDeclaration>();
		
		// The selected node's parent is included only when it is a callable declaration.
		if (tobeRenameNode.getParent() instanceof CallableDeclaration)
		{
			declarations.add((CallableDeclaration)tobeRenameNode.getParent());
		}
		
		// now gather prototype and implementation method.
		if (!isProcedure)
		{
			ICompilationUnit cu = tobeRenameNode.getCompilationUnit();

			if (cu != null && tobeRenameNode.getParent() instanceof CallableDeclaration)
			{
				CallableDeclaration cd = (CallableDeclaration) tobeRenameNode.getParent();
				
				// A prototype pulls in the implementations, and an implementation pulls in the
				// prototypes. Names are compared ignoring case, as the language does.
				if (cd.isPrototype())
				{
					for (CallableDeclaration d : cu.getFunctionImpls())
					{
						if (originalName.equalsIgnoreCase(d.getName()))
						{
							declarations.add(d);
						}
					}
				}
				else
				{
					for (CallableDeclaration d : cu.getFunctionPrototypes())
					{
						if (originalName.equalsIgnoreCase(d.getName()))
						{
							declarations.add(d);
						}				
					}
				}
			}
		}
		
		return declarations;
	}
	/**
	 * The range runs from the start of the token at the block offset to the end of the header
	 * text. With block offset 100, header length 60 and token start 95, it gives offset 95 and
	 * length 65.
	 */
	private Position findSearchRangeForBlock(AnalyzeBlock block)
	{
		Position range = null;
		ICompilationUnit cu = ASTManager.getASTManager().getAST(document, -1L);

		if (cu != null)
		{
			int offset = block.getOffset();

			IASTToken token = cu.locateToken(offset, 0, true);

			if (token != null)
			{
				// search from the start of the located token
				// up to the end of the analyze block header

				int rangeOffset = token.getTokenStart() != -1 ? token.getTokenStart() : block.getOffset();
				// A token start of -1 means the range begins at the block itself and covers just
				// the header.
				int rangeLength = token.getTokenStart() != -1
						? (block.getHeaderText().length() + block.getOffset()) - token.getTokenStart()
						: block.getHeaderText().length();

				range = new Position(rangeOffset, rangeLength);
			}
		}

		// Reached when there is no AST or no token at the block offset.
		if (range == null)
		{
			// cant find the search range so lets assume default of the header,
			// should be better than nothing.
			int rangeOffset = block.getOffset();
			int rangeLength = block.getHeaderText().length();

			range = new Position(rangeOffset, rangeLength);
		}

		return range;
	}
	
	/**
	 * A block is kept only when its header names the callable and at least one gathered
	 * declaration starts inside it.
	 */
	private List<AnalyzeBlock> getAnalyzeBlock(List<CallableDeclaration> declarationTObeRenamed, String procedureName)
	{
		List<AnalyzeBlock> blocks = new ArrayList<AnalyzeBlock>();
		ICompilationUnit cu = ASTManager.getASTManager().getAST(document, -1L);

		if (cu != null && cu instanceof ICompilationUnitExt)
		{
			AnalyzeBlock[] analyzeBlocks = ((ICompilationUnitExt) cu).getAllAnalyzeBlock();

			for (AnalyzeBlock block : analyzeBlocks)
			{
				if (matchHeaderText(block.getHeaderText(), procedureName))
				{
					if (isAnyCallableDeclarionPresent(block, declarationTObeRenamed))
					{
						blocks.add(block);
					}
				}
			}
		}
		return blocks;			
	}
	private boolean isAnyCallableDeclarionPresent(AnalyzeBlock block, List<CallableDeclaration> declarationTObeRenamed)
	{
		int blockStart = block.getOffset();
		// The end is exclusive: offset 200 and length 50 accept declaration starts 200 through
		// 249.
		int blockEnd = block.getOffset() + block.getLength() ;		
		
		for (CallableDeclaration cd : declarationTObeRenamed)
		{
			if (cd.getStartPosition() >= blockStart && cd.getStartPosition() < blockEnd)
				return true;
		}
		
		return false;
	}
	
	private boolean matchHeaderText(String headerText, String name)
	{
		// Procedures match only the procedure header. Functions match either the function header
		// or the forward header, followed by one space and the name.
		if (isProcedure)
		{
			return headerText.startsWith((PROCEDURE_ANALYZE_BLOCK_HEADER + ' ') + name);
		}
		else
		{
			if (headerText.startsWith((FUNCTION_ANALYZE_BLOCK_HEADER + ' ') + name)
					|| headerText.startsWith((FUN_PROTOTYPE_ANALYZE_BLOCK_HEADER + ' ') + name))
				return true;
		}
		return false;
	}
	
	private List<DocTextChange> gatherChanges(String searchStr, String renameStr, int rangeOffset, int rangeLength)
	{
		// The search runs forward over literal text, ignores case and matches whole words only.
		boolean forwardSearch = true;
		boolean caseSensitive = false;
		boolean wholeWord = true;
		boolean regExSearch = false;
		int modelOffset = rangeOffset;
		
		List<DocTextChange> changes = new ArrayList<DocTextChange>();
		
		try
		{
			FindReplaceDocumentAdapter adapter = getFindReplaceDocumentAdapter();
			// Each search runs from the current offset toward the end of the document. A match is
			// kept only if it starts at or before the range end, which makes the end inclusive.
			while (modelOffset < (rangeOffset + rangeLength))
			{
				IRegion matchRegion = adapter.find(modelOffset, searchStr, forwardSearch, caseSensitive, wholeWord,	regExSearch);

				if (matchRegion != null && matchRegion.getOffset() <= (rangeOffset + rangeLength))
				{
					changes.add(new DocTextChange(new Position(matchRegion.getOffset(), matchRegion.getLength()),
								renameStr));
					// The next search starts one character past the match: a match at 120 of
					// length 3 moves the offset to 124.
					modelOffset = matchRegion.getOffset() + matchRegion.getLength() + 1;
				}
				else break;
			}
		}
		catch (BadLocationException x)
		{
			// The failure is logged, and the edits found before it are still returned.
			OECommonServicesPlugin.log(x, "com.daltelin.pdt.text");
		}
		
		return changes;
	}
	

	
	
	/**
	 * Creates the adapter used to search the document.
	 */
	protected FindReplaceDocumentAdapter getFindReplaceDocumentAdapter()
	{
		// A new adapter is built over the current document field on every call, and subclasses may
		// supply their own.
		return new FindReplaceDocumentAdapter(this.document);
	}	
		
}
