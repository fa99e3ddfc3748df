/*
 * A list of widgets in a UI statement.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * A list of widgets in a UI statement.
 */
public class WidgetList extends ASTNode
{
	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	@Override
	public void accept(ASTVisitor visitor)
	{
		if (visitor.done) return;
		boolean children = visitor.visit(this);
		if (!visitor.done && children) acceptChildren(visitor, this);
	}
}
