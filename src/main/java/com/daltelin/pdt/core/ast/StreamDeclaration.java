/*
 * A stream declaration node whose visit is wrapped in preVisit and postVisit, and which gives the
 * fixed declaration type STREAM to Statement.getStatementType.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class StreamDeclaration extends AbstractDeclarationStatement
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

	public int getDeclarationType()
	{
		return ProgressParserTokenTypes.STREAM;
	}
}
