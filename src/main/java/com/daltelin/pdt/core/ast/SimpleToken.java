/*
 * A token node that is visited without preVisit or postVisit hooks and, for node type NUMBER__LITERAL, builds
 * its text from its children.
 */
package com.daltelin.pdt.core.ast;

import antlr.collections.AST;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class SimpleToken extends ASTNode
{
	private static final long	serialVersionUID	= 1L;

	
	public void accept(ASTVisitor visitor)
	{
		if (visitor.done) return;

		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren)
		{
			acceptChildren(visitor, this);
		}
	}

	public String getText()
	{
		// for this node type the text is the concatenated text of the children
		if (getType() == ProgressParserTokenTypes.NUMBER__LITERAL)
		{
			StringBuffer sb = new StringBuffer();
			AST node = getFirstChild();
			while (node != null)
			{
				sb.append(node.getText());
				node = node.getNextSibling();
			}
			return sb.toString();
		}
		return super.getText();
	}

}
