/*
 * A symbol for a method, function or other callable, with its return type and its declaration.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

/**
 * A callable symbol.
 */
public class MethodSymbol extends Symbol
{
	public MethodSymbol(String name, int kind, String returnType, IASTNode methodBlock)
	{
		super(name, kind, returnType);
		setContainingBlock(methodBlock);
	}
}
