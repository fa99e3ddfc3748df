/*
 * A dotted or colon-qualified reference (a:b:c, pkg.Class:Member): the name is the joined text
 * of its tokens.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

/**
 * A qualified reference node.
 */
public class QualifiedReference extends Expression
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getName()
	{
		StringBuilder sb = new StringBuilder();
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			sb.append(c.getName());
		}
		return sb.toString();
	}
}
