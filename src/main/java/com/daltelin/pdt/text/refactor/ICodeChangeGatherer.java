package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.ast.model.IASTNode;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * 
 * An interface for classes that gather AST changes.
 * 
 * 
 */
public interface ICodeChangeGatherer
{

	/**
	 * Returns the edits to apply to doc for the AST under node; the implementations here return an
	 * empty array when node is null.
	 */
	public DocTextChange[] getFormatChanges(IASTNode node, IRegion textSelection, IDocument doc);
}
