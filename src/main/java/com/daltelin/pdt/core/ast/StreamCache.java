/*
 * Holds a fixed list of tokens and hands out separate token streams over it, each with its own
 * read position starting at zero. The length is taken once at construction and bounds every
 * stream.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.List;

public class StreamCache implements IStreamCache
{
	private final List<Token>		tokens;
	private final int				len;
	List<IncludeToken> includeTokens;
	public StreamCache(List<Token>  tokens)
	{
		if (tokens == null){
			throw new IllegalArgumentException();
		}

		this.tokens = tokens;
		len = tokens.size();
	}

	/**
	 * Return number of Tokens in Token stream
	 */
	public int getLength()
	{
		return len;
	}
	/**
	 * Returns the include tokens
	 */
	public List<IncludeToken> getIncludeTokens()
	{
		return includeTokens;
	}
	public TokenStream getTokenStream()
	{
		TokenStream newStream = new Stream();
		return newStream;
	}

	private class Stream implements TokenStream
	{
		private int	off	= 0;

		public Token nextToken() throws TokenStreamException
		{
			// After the last cached token, every call returns a new token of type 1 with empty
			// text, which serves as the end of the stream.
			if (off < len)
			{
				return (Token) tokens.get(off++);
			} else
			{
				return new ProgressHiddenStreamToken(1, ""); // return EOF token
			}
		}
	}
}
