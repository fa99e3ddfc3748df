/*
 * One item of preprocessor data: a definition (name and value), an undefinition, an include
 * argument, or a conditional part, with where it stands (file, offset, length) and, once related
 * to the lexer's tokens, the token that defines it and the include it belongs to.
 */
package com.daltelin.core.pp;

import com.daltelin.pdt.core.ast.model.IASTToken;

/**
 * Preprocessor data item.
 */
public class PPToken
{
	/** The kind. */
	public PPType type;

	/** The defined name, or the argument name (its number for a numbered argument). */
	public String name;

	/** The value. */
	public String value;

	/** The file it stands in; null for the main file. */
	public String fileName;

	/** Its offset in its file (1-based column of the lexer). */
	public int startOffset;

	/** Its length in characters. */
	public int length;

	/** For a conditional part: the offset where it ends. */
	public int endOffset;

	/** For an include argument: the include file it is passed to. */
	public String targetName;

	/** The lexer token that defines it. */
	public IASTToken definingToken;

	/** The include reference it stands in, null for the main file. */
	public IASTToken includeToken;

	public PPType getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String getFileName()
	{
		return fileName;
	}

	public int getStartOffset()
	{
		return startOffset;
	}

	public int getLength()
	{
		return length;
	}

	public String getTargetName()
	{
		return targetName;
	}

	@Override
	public String toString()
	{
		return type + " " + name + "=" + value; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
