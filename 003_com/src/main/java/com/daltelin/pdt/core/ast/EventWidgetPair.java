/*
 * One "events OF widgets" pair of an ON statement.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

/**
 * An event-widget pair node.
 */
public class EventWidgetPair extends ASTNode
{
	private static final long serialVersionUID = 1L;

	/** @return the event list of the pair, or null */
	public EventList getEvents()
	{
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			if (c instanceof EventList)
			{
				return (EventList)c;
			}
		}
		return null;
	}
}
