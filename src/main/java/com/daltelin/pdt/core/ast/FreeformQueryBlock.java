/*
 * The block of a generated UI-builder file that holds a free-form query, with the analyze block
 * it came from.
 */
package com.daltelin.pdt.core.ast;

/**
 * A free-form query block.
 */
public class FreeformQueryBlock extends BlockStatement
{
	private static final long serialVersionUID = 1L;

	private final AnalyzeBlock analyzeBlock;

	public FreeformQueryBlock(AnalyzeBlock block)
	{
		this.analyzeBlock = block;
	}

	public AnalyzeBlock getAnalyzeBlock()
	{
		return analyzeBlock;
	}
}
