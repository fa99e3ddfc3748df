/*
 * A zero- or fixed-length document position tagged with a display name, which also serves to find
 * it again later.
 */
package com.daltelin.pdt.text.actions.editor;

import org.eclipse.jface.text.Position;

public class InsertionPosition extends Position
{
	private String name;

	public InsertionPosition(String name, int offset)
	{
		super(offset);
		this.name = name;
	}

	public InsertionPosition(String name, int offset, int length)
	{
		super(offset, length);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
