/*
 * A reference to a block label (LEAVE label, NEXT label, UNDO label); bound to the label by the
 * bindings visitor.
 */
package com.daltelin.pdt.core.ast;

/**
 * A label reference node.
 */
public class LabelReference extends ASTNode
{
	private static final long serialVersionUID = 1L;

	private BlockLabel label;

	@Override
	public String getName()
	{
		return getFirstChild1() != null ? getFirstChild1().getText() : getText();
	}

	public BlockLabel getLabel()
	{
		return label;
	}

	public void setLabel(BlockLabel label)
	{
		this.label = label;
	}
}
