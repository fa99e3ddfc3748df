/*
 * An include file reference ({file.i}) in the tree, made from the FILE__REF token; the nodes of
 * the included file hang below it. It covers the reference text in its own file.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * An include reference node.
 */
public class IncludeReference extends ASTNode
{
	private static final long serialVersionUID = 1L;

	@Override
	public void accept(ASTVisitor visitor)
	{
		if (visitor.done || !visitor.preVisit(this))
		{
			return;
		}
		if (visitor.visit(this) && !visitor.done)
		{
			acceptChildren(visitor, this);
		}
		visitor.postVisit(this);
	}

	@Override
	public int getStartPosition()
	{
		return getTokenStart();
	}

	@Override
	public int getLength()
	{
		return getTokenLength();
	}

	/** @return the path of the included file as resolved, or the name as written */
	@Override
	public String getFileName()
	{
		return super.getFileName();
	}

	@Override
	public String getName()
	{
		return getFileName();
	}
}
