package com.daltelin.pdt.text.format.gatherer;

import com.daltelin.pdt.core.ast.model.IASTNode;

import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.TextEdit;

/**
 * Gatherer responsible for any format action performed on the document.
 */
public interface  ICodeFormatGatherer{
	
	/**
	 * Calculates the format changes in the given node.
	 * @param node AST node 
	 * @param region text selection
	 * @return A Text edit object describing the changes required for the each format actions.
	 */	
	public TextEdit getFormatChanges(IASTNode node, IRegion region);	
}
