/*
 * The token the ABL lexer produces: an ANTLR hidden-stream token that also knows its file (ANTLR's
 * Token keeps none), its 1-based start offset in its source, the include reference it was read
 * through, the preprocessor reference it was expanded from, the include name as written, and
 * whether it lies in an inactive preprocessor branch.
 */
package com.daltelin.pdt.core.ast;

import antlr.CommonHiddenStreamToken;

import com.daltelin.pdt.core.ast.model.IASTToken;

/**
 * A lexer token of an ABL source.
 */
public class ProgressHiddenStreamToken extends CommonHiddenStreamToken implements IASTToken
{
	private String filename;

	private int tokenStart = -1;

	private IASTToken includeToken;

	private IASTToken ppToken;

	private String relativeName;

	private boolean ppInactive;

	public ProgressHiddenStreamToken()
	{
		super();
	}

	public ProgressHiddenStreamToken(int type, String text)
	{
		super(type, text);
	}

	@Override
	public String getFilename()
	{
		return filename;
	}

	@Override
	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public int getTokenStart()
	{
		return tokenStart;
	}

	public void setTokenStart(int tokenStart)
	{
		this.tokenStart = tokenStart;
	}

	public int getTokenLength()
	{
		return getText() != null ? getText().length() : 0;
	}

	public String getFileName()
	{
		return getFilename();
	}

	public IASTToken getIncludeToken()
	{
		return includeToken;
	}

	public void setIncludeToken(IASTToken includeToken)
	{
		this.includeToken = includeToken;
	}

	public IASTToken getPPToken()
	{
		return ppToken;
	}

	public void setPPToken(IASTToken ppToken)
	{
		this.ppToken = ppToken;
	}

	public boolean isPPToken()
	{
		return ppToken != null;
	}

	public String getRelativeName()
	{
		return relativeName;
	}

	public void setRelativeName(String relativeName)
	{
		this.relativeName = relativeName;
	}

	public boolean isPPInactive()
	{
		return ppInactive;
	}

	public void setPPInactive(boolean ppInactive)
	{
		this.ppInactive = ppInactive;
	}

	public IASTToken getHiddenPrevious()
	{
		return (IASTToken)getHiddenBefore();
	}

	public IASTToken getHiddenNext()
	{
		return (IASTToken)getHiddenAfter();
	}
}
