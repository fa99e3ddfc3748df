/*
 * The parameters of a call in parentheses: #(PARAMETER__LIST Parameter ...).
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A call parameter list node.
 */
public class ParameterList extends ASTNode
{
	private static final long serialVersionUID = 1L;

	/** @return the parameters, in order */
	public Parameter[] getParameters()
	{
		List<Parameter> params = new ArrayList<Parameter>();
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			if (c instanceof Parameter)
			{
				params.add((Parameter)c);
			}
		}
		return params.toArray(new Parameter[params.size()]);
	}
}
