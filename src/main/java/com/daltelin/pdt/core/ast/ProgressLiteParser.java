/*
 * STAND-IN for the generated skeleton parser of the product (see ProgressParser): the same
 * parser, building the declaration and block skeleton of a source (level 1 parse) without
 * identifier nodes and assignment statements in the statements.
 */
package com.daltelin.pdt.core.ast;

import antlr.TokenStream;

/**
 * Skeleton parser of ABL sources (stand-in).
 */
public class ProgressLiteParser extends ProgressParser
{
	public ProgressLiteParser(TokenStream lexer)
	{
		super(lexer);
		full = false;
	}
}
