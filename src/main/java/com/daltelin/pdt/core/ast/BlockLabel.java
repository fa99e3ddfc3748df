/*
 * The label in front of a block (label: DO ...); its name is the label text.
 */
package com.daltelin.pdt.core.ast;

/**
 * A block label node.
 */
public class BlockLabel extends ASTNode
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getName()
	{
		return getFirstChild1() != null ? getFirstChild1().getText() : getText();
	}
}
