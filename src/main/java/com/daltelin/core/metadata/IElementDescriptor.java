/*
 * A label and a full description of a code element, as shown in hovers and lists.
 */
package com.daltelin.core.metadata;

/**
 * A label and a full description of a code element, as shown in hovers and lists.
 */
public interface IElementDescriptor
{

	public String getLabel();

	public String getFullDescription();
}
