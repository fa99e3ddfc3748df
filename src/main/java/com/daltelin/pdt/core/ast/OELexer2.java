/*
 * The lexer holder used when the "astInc" preference is on. It lexes like OELexer; include files
 * are cached through the ASTInfo's caching flag, which OELexer already follows.
 */
package com.daltelin.pdt.core.ast;

/**
 * Token holder of a parsed file for incremental parses.
 */
public class OELexer2 extends OELexer
{
	public OELexer2(ASTInfo info)
	{
		super(info);
	}
}
