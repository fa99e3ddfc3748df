/*
 * A cache of the tokens lexed from one file, which a parse can read again as a token stream.
 */
package com.daltelin.pdt.core.ast;

import antlr.TokenStream;

import java.util.List;

/**
 * Cached token stream of one file.
 */
public interface IStreamCache
{
	/** @return the number of cached tokens */
	int getLength();

	/** @return the include references met in the file */
	List<IncludeToken> getIncludeTokens();

	/** @return a new stream over the cached tokens */
	TokenStream getTokenStream();
}
