/*
 * Collects the blocks of a compilation unit that the editor can fold.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Visitor collecting folding blocks.
 */
public class BlockCollector extends ASTVisitor
{
	private final List<IBlockStatement> blocks = new ArrayList<IBlockStatement>();

	@Override
	public boolean visit(IStatement node)
	{
		if (node instanceof IBlockStatement && node.isFoldingBlock())
		{
			blocks.add((IBlockStatement)node);
		}
		return true;
	}

	/** @return the folding blocks, in source order */
	public List<IBlockStatement> getBlockNodes()
	{
		return blocks;
	}
}
