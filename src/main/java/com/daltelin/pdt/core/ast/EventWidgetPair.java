/*
 * One "events OF widgets" pair of an ON statement.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * An event-widget pair node.
 */
public class EventWidgetPair extends ASTNode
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

	/** @return the event tokens of the pair's event list, in order; empty when it has none */
	public List<IASTNode> getEvents()
	{
		List<IASTNode> events = new ArrayList<IASTNode>();
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			if (c instanceof EventList)
			{
				for (IASTNode e = c.getFirstChild1(); e != null; e = e.getNextSibling1())
				{
					events.add(e);
				}
			}
		}
		return events;
	}
}
