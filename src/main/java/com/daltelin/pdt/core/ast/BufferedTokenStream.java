/*
 * A token stream over a list of tokens already lexed; it can be read again after reset.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.TokenStream;

import java.util.List;

/**
 * Token stream over a token list.
 */
public class BufferedTokenStream implements TokenStream
{
	private final List<Token> tokens;

	private int index;

	public BufferedTokenStream(List<Token> tokens)
	{
		this.tokens = tokens;
	}

	/** @return the next token, the last one (end of file) again at the end, null for no tokens */
	public Token nextToken()
	{
		if (tokens == null || tokens.isEmpty())
		{
			return null;
		}
		if (index >= tokens.size())
		{
			return tokens.get(tokens.size() - 1);
		}
		return tokens.get(index++);
	}

	/** Starts reading from the first token again */
	public void reset()
	{
		index = 0;
	}
}
