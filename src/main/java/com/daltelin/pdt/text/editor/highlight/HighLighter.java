package com.daltelin.pdt.text.editor.highlight;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.List;

import org.eclipse.jface.text.IDocument;

/**
 *Same reference is not supposed to be cached by multiple editors , reconciler et al at the same time, otherwise
 *the AST will get messed (as we are always marking it as dirty) 
 */

public abstract class HighLighter
{
	/**
	 * Process the ast and return the highlight regions
	 */
	abstract public List<HighlightRegion> process(ICompilationUnit cu, IDocument doc, String cat);
}
