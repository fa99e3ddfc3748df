/*
 * Computes the character offset at which a new USING statement is inserted, using the compilation
 * unit and document from the context. find takes either the structured-file path or the other-file
 * path. Both put the statement at the start of the line after the last existing USING: always for
 * content assist, and for organize-usings only when grouping is off. Otherwise they fall back to a
 * place set by the error-handling node, the first real statement or an analyze block. The result
 * is -1 when no place is found or the document rejects an offset.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.Statement;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.internal.ICompilationUnitExt;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.text.command.util.OrganizeUsingsUtility;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;

/** 
 * InsertionPointFinder finds the position to place a new USING statement using 
 * the AST model. This position is expressed in characters from beginning of the file.
 * 
 * @see IOrganizeUsingsProcessor
 */
final public class InsertionPointFinder {
	/**
	 * This enumeration is used to indicate where this class is been used. For organization of USING
	 * statements or for content assist.
	 */
	public static enum FindFor {
		ORGANIZE_USING,
		CONTENT_ASSIST
	};

	private IOrganizeUsingsContext usingContext;
	private boolean isStructuredFile;
	private FindFor insertionPointFor; 

	/**
	 * Creates the new InsertionPointFinder with the given context.
	 * 
	 * @param usingContext the Context object that encpusulates the ICompilationunit, IFile, IDocument
	 */
	public InsertionPointFinder(IOrganizeUsingsContext usingContext, boolean isStructuredFile, FindFor	insertionPointFor) {
		Assert.isNotNull(usingContext, "The USING context cannot be null."); //$NON-NLS-1$

		this.usingContext = usingContext;
		this.isStructuredFile = isStructuredFile;
		// A null choice falls back to ORGANIZE_USING, so the later switch statements never meet
		// null, which would throw NullPointerException.
		if(insertionPointFor == null) {
			this.insertionPointFor = FindFor.ORGANIZE_USING;
		}
		else {
			this.insertionPointFor = insertionPointFor;
		}
	}
	
	/**
	 * Find the insertion point for the new USING statement.
	 * 
	 * @return the location as an index from the beginning of the file.
	 */
	public int find() {
		if(isStructuredFile())
			return computeInsertionPointForStructuredFile();
		else
			return computeInsertionPointForOtherFile();
	}

	private IOrganizeUsingsContext getOrganizeUsingsContext() {
		return this.usingContext;
	}

	private boolean isStructuredFile() {
		return this.isStructuredFile;
	}
	
	/**
	 * When a USING exists, the fallback used here is getStructuredInsertionPosition, which first
	 * checks for an error-handling node and otherwise uses analyze blocks.
	 */
	private int computeInsertionPointForStructuredFile() {
		int insPoint = -1;
		
		switch(insertionPointFor) {
			case ORGANIZE_USING:{
				if(OrganizeUsingsUtility.isGroupUsings())
					insPoint = getStructuredInsertionPosition();
				else {
					List<UsingDeclaration> usings = getOrganizeUsingsContext().getCompilationUnit().getUsingDeclarations();
					
					if(usings != null && usings.size() > 0) {
						UsingDeclaration lastUsing = usings.get(usings.size() - 1);
						try {
							int line = getOrganizeUsingsContext().getDocument().getLineOfOffset(lastUsing.getStartPosition() + lastUsing.getLength() - 1);
							insPoint = getOrganizeUsingsContext().getDocument().getLineOffset(++line);
						} catch (BadLocationException e) {
						}
					} else {
						insPoint = getStructuredInsertionPosition();
					}
				}
			}	
			break;
			case CONTENT_ASSIST:{
				List<UsingDeclaration> usings = getOrganizeUsingsContext().getCompilationUnit().getUsingDeclarations();
				
				if(usings != null && usings.size() > 0) {
					UsingDeclaration lastUsing = usings.get(usings.size() - 1);
					try {
						int line = getOrganizeUsingsContext().getDocument().getLineOfOffset(lastUsing.getStartPosition() + lastUsing.getLength() - 1);
						insPoint = getOrganizeUsingsContext().getDocument().getLineOffset(++line);
					} catch (BadLocationException e) {
					}
				} else {
					insPoint = getStructuredInsertionPosition();
				}
			}
			break;
		}	
		return insPoint;
	}
	
	/**
	 * Same as the structured path, except that the fallback is getInsertionPosition, so analyze
	 * blocks are never consulted.
	 */
	private int computeInsertionPointForOtherFile() {
		int insPoint = -1;
		
		switch(insertionPointFor) {
			case ORGANIZE_USING:{
				if(OrganizeUsingsUtility.isGroupUsings())
					insPoint = getInsertionPosition();
				else {
					List<UsingDeclaration> usings = getOrganizeUsingsContext().getCompilationUnit().getUsingDeclarations();
					
					if(usings != null && usings.size() > 0) {
						UsingDeclaration lastUsing = usings.get(usings.size() - 1);
						try {
							int line = getOrganizeUsingsContext().getDocument().getLineOfOffset(lastUsing.getStartPosition() + lastUsing.getLength() - 1);
							insPoint = getOrganizeUsingsContext().getDocument().getLineOffset(++line);
						} catch (BadLocationException e) {
						}
					} else {
						insPoint = getInsertionPosition();
					}
				}
			}	
			break;
			case CONTENT_ASSIST:{
				List<UsingDeclaration> usings = getOrganizeUsingsContext().getCompilationUnit().getUsingDeclarations();
				
				if(usings != null && usings.size() > 0) {
					UsingDeclaration lastUsing = usings.get(usings.size() - 1);
					try {
						int line = getOrganizeUsingsContext().getDocument().getLineOfOffset(lastUsing.getStartPosition() + lastUsing.getLength() - 1);
						insPoint = getOrganizeUsingsContext().getDocument().getLineOffset(++line);
					} catch (BadLocationException e) {
					}
				} else {
					insPoint = getInsertionPosition();
				}
			}
			break;
		}		
		return insPoint;
	}

	/**
	 * Only the exact preference value "using.beforeError" selects the before position; any other
	 * value places the statement after the error-handling statement.
	 */
	private int getInsertionPosition() {
		String usingPlacement = OEPreferences.getPreference("using.order"); //$NON-NLS-1$

		int insPos = -1;

		if(usingPlacement.equals("using.beforeError")) //$NON-NLS-1$
			insPos = getPositionBeforeError();	
		else
			insPos = getPositionAfterError();
		
		return insPos;
	}
	
	/**
	 * With the analyze declarations block, the insertion point is the end of its header text, or
	 * the first statement when that lies strictly between header end and footer start. For
	 * example, offset 50, header 30, length 200, footer 20 gives 80 and a footer start of 230, so
	 * a first statement at 120 wins. Without that block, the point is the end of the unit's first
	 * analyze block, or -1 if there is none.
	 */
	private int getAnalyzeBlockInsertionPosition() {
		int insPos = -1;
		
		AnalyzeBlock analyzeBlock = OrganizeUsingsUtility.getAnalyzeDeclarationsBlock(getOrganizeUsingsContext().getCompilationUnit());
		
		if(analyzeBlock != null) {
			//Set insPos to end of header text.
			insPos = analyzeBlock.getOffset() + analyzeBlock.getHeaderText().length();

			//set footerStartOffset to start of footer text.
			int footerStartOffset = (analyzeBlock.getOffset() + analyzeBlock.getLength()) - analyzeBlock.getFooterTextLength();
			int firstChildOffset = getFirstChildOffset();
		
			//Use the first child offset when it lies between header and footer.
			if(firstChildOffset > insPos && firstChildOffset < footerStartOffset) {
				insPos = firstChildOffset;
			}
		}
		else {
			analyzeBlock = getFirstAnalyzeBlock();
			
			if(analyzeBlock != null) {
				String headerText = analyzeBlock.getHeaderText();
				
				if(headerText.startsWith("&ANALYZE-SUSPEND _VERSION-NUMBER")) {} //$NON-NLS-1$
				
				insPos = analyzeBlock.getOffset() + analyzeBlock.getLength();
			}
		}
		
		return insPos;
	}

	/**
	 * The choice depends only on whether an error-handling child exists.
	 */
	private int getStructuredInsertionPosition() {
		int insPos = -1;
		
		// ROUTINE__LEVEL and BLOCK__LEVEL are the error handling node types
		IASTNode errorNode = getOrganizeUsingsContext().getCompilationUnit().getChild(ProgressParserTokenTypes.ROUTINE__LEVEL);
		
		if(errorNode == null)
			errorNode = getOrganizeUsingsContext().getCompilationUnit().getChild(ProgressParserTokenTypes.BLOCK__LEVEL);
		
		
		if(errorNode != null) {
			insPos = getInsertionPosition();
		}
		else {
			insPos = getAnalyzeBlockInsertionPosition();
		}
		
		return insPos;
	}
	
	private int getPositionBeforeError() {
		int insPos = -1;
		
		IASTNode errorNode = getErrorHandlingNode();		
		if(errorNode != null) {
			// When the node's parent is not a Statement, or there is no node, the point is the
			// first statement's offset.
			if(errorNode.getParent() instanceof Statement) {			
				Statement parent = (Statement)errorNode.getParent();			
				insPos = parent.getStartOffset();
			}
			else {
				insPos = getFirstChildOffset();
			}
		}
		else {
			insPos = getFirstChildOffset();
		}
		
		return insPos;
	}
	
	private int getPositionAfterError() {
		int insPos = -1;
		
		IASTNode errorNode = getErrorHandlingNode();
		if(errorNode != null) {
			if(errorNode.getParent() instanceof Statement) {
				Statement parent = (Statement)errorNode.getParent();
				// The end offset of the enclosing statement, so the USING follows the whole
				// error-handling statement.
				insPos = parent.getEndOffset();		
			}
			else {
				insPos = getFirstChildOffset();
			}
		}
		else {
			insPos = getFirstChildOffset();
		}
		
		return insPos;
	}
	
	private IASTNode getErrorHandlingNode() {
		ICompilationUnit cu = getOrganizeUsingsContext().getCompilationUnit();
		
		
		// Type ROUTINE__LEVEL is tried first, and BLOCK__LEVEL only when ROUTINE__LEVEL is absent.
		IASTNode errorNode = cu.getChild(ProgressParserTokenTypes.ROUTINE__LEVEL);
		
		if(errorNode == null)
			errorNode = cu.getChild(ProgressParserTokenTypes.BLOCK__LEVEL);
		
		return errorNode;
	}
	
	/**
	 * Returns one less than the start of the first statement after skipping those shown. When the
	 * statement came from an include, or its hidden previous token has type PP__IF, that token's start
	 * is used instead. A statement starting at 40 gives 39. The result is -1 when no statement
	 * remains.
	 */
	private int getFirstChildOffset() {
		ICompilationUnit cu = getOrganizeUsingsContext().getCompilationUnit();
		IStatement firstStmt = cu.getFirstChildStatement();
		//Skip annotations of scope type FILE and include references.
		while((firstStmt instanceof Annotation && ((Annotation)firstStmt).getScopeType() == ProgressParserTokenTypes.FILE) || firstStmt instanceof IncludeReference) {
			firstStmt = firstStmt.getNextStatement();
		}		
		
		if(firstStmt != null) {
			int startOffset = firstStmt.getStartPosition() - 1;
					
			if(firstStmt instanceof IASTNode) {
				IASTToken includeToken = ((IASTNode)firstStmt).getIncludeToken();
				if(includeToken != null)
					startOffset = includeToken.getTokenStart() - 1;
				else {
					includeToken = ((IASTToken)firstStmt).getHiddenPrevious();
					if(includeToken != null) {
						if(includeToken.getType() == ProgressParserTokenTypes.PP__IF) {
							startOffset = includeToken.getTokenStart() - 1;	
						}
					}
				}
			}
			
			return startOffset;
		}
		
		return -1;
	}
	
	/**
	 * Only units that implement ICompilationUnitExt can supply analyze blocks; only the first
	 * block is used.
	 */
	private AnalyzeBlock getFirstAnalyzeBlock() {
		ICompilationUnit cu = getOrganizeUsingsContext().getCompilationUnit();
		
		if(cu != null && cu instanceof ICompilationUnitExt) {
			AnalyzeBlock[] analyzeBlocks = ((ICompilationUnitExt)cu).getAllAnalyzeBlock();
			
			if(analyzeBlocks != null && analyzeBlocks.length > 0) {
				return analyzeBlocks[0];
			}
		}
		
		return null;
	}
}
