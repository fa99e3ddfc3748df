/*
 * A token of the ABL source: its type and text, its place in the source (1-based start offset,
 * length, column, file), its hidden neighbours and the include or preprocessor token it came from.
 */
package com.daltelin.pdt.core.ast.model;

/**
 * A lexical token of a parsed ABL source, or a node standing for one.
 */
public interface IASTToken
{
	/** @return the token type, a number of the parser's token types */
	int getType();

	/** @return the token text */
	String getText();

	/** @return the 1-based offset of the token in its source, or -1 when it has none */
	int getTokenStart();

	/** @return the length of the token text */
	int getTokenLength();

	/** @return the column of the token (the 1-based offset in its source) */
	int getColumn();

	/** @return the file the token was read from, null for the main source */
	String getFileName();

	/** @return the include reference token this token was read through, or null */
	IASTToken getIncludeToken();

	/** @return the preprocessor reference this token was expanded from, or null */
	IASTToken getPPToken();

	/** @return whether this token came from a preprocessor reference */
	boolean isPPToken();

	/** @return the hidden token (white space, comment) just before this token, or null */
	IASTToken getHiddenPrevious();

	/** @return the hidden token just after this token, or null */
	IASTToken getHiddenNext();
}
