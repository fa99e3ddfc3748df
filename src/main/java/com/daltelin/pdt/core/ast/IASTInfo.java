/*
 * What the AST manager keeps for one source: the trees built for it by parse level, whether they
 * still match the source, and the listeners told about new trees.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTListener;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

/**
 * Parse information of one source.
 */
public interface IASTInfo
{
	/** @return the tree built at the parse level, or null */
	ICompilationUnit getCompilationUnit(int dlevel);

	/** @return whether the tree of the parse level matches the source */
	boolean isSynchronized(int dlevel);

	boolean isSynchronized();

	boolean addASTListener(IASTListener listener);

	void removeASTListener(IASTListener listener);
}
