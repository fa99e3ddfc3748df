/*
 * The label and full description of a code element, as shown in lists and hovers.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IElementDescriptor;

/**
 * Plain holder of a label and a full description. With one argument, both are the same text.
 */
public class ElementDescriptor implements IElementDescriptor
{
	private final String label;

	private final String fullDescription;

	public ElementDescriptor(String label)
	{
		this(label, label);
	}

	public ElementDescriptor(String label, String fullDescription)
	{
		this.label = label;
		this.fullDescription = fullDescription;
	}

	public String getLabel()
	{
		return label;
	}

	public String getFullDescription()
	{
		return fullDescription;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
