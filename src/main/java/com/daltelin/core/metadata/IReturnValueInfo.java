/*
 * The return value of a method or function.
 */
package com.daltelin.core.metadata;

/**
 * The return value of a method or function.
 */
public interface IReturnValueInfo extends ICodeElementInfo
{
	public IDataType getDataType();
	public int getExtent();

	public boolean isParameterizedType();
}
