/*
 * The events of an ON statement (ON CHOOSE, LEAVE OF ...).
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * The events of an ON statement (ON CHOOSE, LEAVE OF ...).
 */
public class EventList extends ASTNode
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
