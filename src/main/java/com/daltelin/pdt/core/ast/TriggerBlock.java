/*
 * A trigger block node whose visit is wrapped in preVisit and postVisit, and which can list its
 * direct children of type EVENT__WIDGET.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

public class TriggerBlock extends BlockStatement
{
	private static final long	serialVersionUID	= 1L;

	public void accept(ASTVisitor visitor)
	{
		if (visitor.done) return;

		if (!visitor.preVisit(this))
		{
			return;
		}
		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren)
		{
			acceptChildren(visitor, this);
		}
		visitor.postVisit(this);
	}

	/**
	 * Triggerblock can have eventname/widget name or id pairs. Here we find them
	 * 
	 * @return the matching child nodes
	 */
	public List<IASTNode> getEventWidgetPairs()
	{
		// Only direct children are scanned, in order; each call returns a new list, which is empty
		// when no child matches.
		List<IASTNode> nodes = new ArrayList();
		IASTNode node = getFirstChild1();
		while (node != null)
		{

			if (node.getType() == ProgressParserTokenTypes.EVENT__WIDGET)
			{
				nodes.add(node);
			}
			node = node.getNextSibling1();
		}
		return nodes;
	}
}
