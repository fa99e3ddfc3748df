/*
 * Creates the properties of generated code.
 */
package com.daltelin.core.metadata;

/**
 * Factory of the two kinds of property.
 */
public final class PropertyFactory
{
	private PropertyFactory()
	{
	}

	public static DataTypeProperty createDataTypeProperty()
	{
		return new DataTypeProperty();
	}

	public static ReferenceProperty createReferenceProperty()
	{
		return new ReferenceProperty();
	}
}
