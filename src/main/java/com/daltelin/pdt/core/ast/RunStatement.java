/*
 * A RUN statement node: its visit is wrapped in preVisit and postVisit, and its name and label
 * come from its child of node type PROGRAM__RUN__NAME.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class RunStatement extends Statement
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

	public String getName()
	{
		// child holding the procedure name
		IASTNode pname = getChild(ProgressParserTokenTypes.PROGRAM__RUN__NAME);
		if (pname != null)
		{
			return pname.getName();
		}
		return null;
	}

	public String getLabel()
	{
		StringBuffer sb = new StringBuffer();
		// When getName finds no child of type PROGRAM__RUN__NAME, the label is the node text followed by " -
		// null".
		sb.append(this.getText() + " - " + getName());
		return sb.toString();
	}
}
