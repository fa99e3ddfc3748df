/*
 * An attribute of a handle-based object.
 */
package com.daltelin.core.metadata;

/**
 * An attribute of a handle-based object.
 */
public interface IAttributeInfo extends ICodeElementInfo
{
	public String getAttributeName();
	public IDataType getDataType();
	public boolean isReadOnly();
}
