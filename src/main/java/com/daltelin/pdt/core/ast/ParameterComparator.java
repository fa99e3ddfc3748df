/*
 * Orders parameter declarations by their position in the parameter list.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IParameter;

import java.util.Comparator;

/**
 * Compares parameters by position.
 */
public class ParameterComparator implements Comparator<Object>
{
	public int compare(Object first, Object second)
	{
		return Integer.compare(((IParameter)first).getPosition(), ((IParameter)second).getPosition());
	}
}
