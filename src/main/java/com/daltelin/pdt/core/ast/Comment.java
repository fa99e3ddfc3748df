/*
 * A comment of the source, made from the hidden comment token in front of a node.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;

/**
 * A comment node.
 */
public class Comment extends ASTNode
{
	private static final long serialVersionUID = 1L;

	public Comment(Token token)
	{
		super(token);
	}

	@Override
	public int getStartPosition()
	{
		return getTokenStart();
	}

	@Override
	public int getLength()
	{
		return getTokenLength();
	}
}
