/*
 * Thrown by the data-context walker when it reaches a node that starts after the offset it was
 * asked about; it ends the walk.
 */
package com.daltelin.pdt.core.ast.analyze;

/**
 * The walk reached the requested offset.
 */
public class ReachedBoundsException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private final int offset;

	public ReachedBoundsException(int offset)
	{
		super("Reached offset " + offset);
		this.offset = offset;
	}

	/** @return the start offset of the node that ended the walk */
	public int getOffset()
	{
		return offset;
	}
}
