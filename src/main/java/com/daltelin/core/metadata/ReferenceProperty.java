/*
 * A property of a class type in generated code.
 */
package com.daltelin.core.metadata;

/**
 * An object reference property to generate.
 */
public class ReferenceProperty extends OOABLProperty
{
	public ReferenceProperty()
	{
	}
}
