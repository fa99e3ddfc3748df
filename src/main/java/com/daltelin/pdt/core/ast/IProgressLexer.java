/*
 * A lexer of ABL sources as the token cache sees it: a token stream that records the include
 * references it met and works through a shared stream selector.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.TokenStream;

import java.util.List;

/**
 * An ABL lexer.
 */
public interface IProgressLexer extends TokenStream
{
	/** @return the FILE__REF tokens of the include references met, in order */
	List<Token> getIncludeFiles();

	ProgressStreamSelector getStreamSelector();

	void setStreamSelector(ProgressStreamSelector selector);
}
