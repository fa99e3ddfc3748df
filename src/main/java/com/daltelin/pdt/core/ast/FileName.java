/*
 * A name in the source that refers to a file, a class or a table (a RUN target, a type name):
 * an identifier whose name is the text of its child tokens joined, or its own text.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

/**
 * A file name node.
 */
public class FileName extends Identifier
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getName()
	{
		if (getFirstChild1() == null)
		{
			return getText();
		}
		StringBuilder sb = new StringBuilder();
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			sb.append(c.getText());
		}
		return sb.toString();
	}
}
