/*
 * A section of a generated UI-builder file between &ANALYZE-SUSPEND and &ANALYZE-RESUME: its
 * offset and length in the source, the suspend line (header) and the length of the resume text
 * with the comment before it (footer).
 */
package com.daltelin.pdt.core.ast;

/**
 * An analyze-suspend block.
 */
public class AnalyzeBlock
{
	private int offset;

	private int length;

	private final String headerText;

	private int footerTextLength;

	public AnalyzeBlock(int offset, String headerText)
	{
		this.offset = offset;
		this.headerText = headerText;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	/** @return the text of the &ANALYZE-SUSPEND token */
	public String getHeaderText()
	{
		return headerText;
	}

	public int getFooterTextLength()
	{
		return footerTextLength;
	}

	public void setFooterTextLength(int footerTextLength)
	{
		this.footerTextLength = footerTextLength;
	}
}
