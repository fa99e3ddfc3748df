/*
 * The FILE__REF token the lexer records for an include reference ({file.i}); the include
 * nodes of the tree are made from these tokens.
 */
package com.daltelin.pdt.core.ast;

/**
 * Token of an include file reference.
 */
public class IncludeToken extends ProgressHiddenStreamToken
{
	public IncludeToken()
	{
		super();
	}

	@Override
	public int getTokenStart()
	{
		// an include reference is positioned by its column, the 1-based offset in its source
		return super.getTokenStart() > 0 ? super.getTokenStart() : getColumn();
	}
}
