/*
 * An event of a type; its signature is that of a method.
 */
package com.daltelin.core.metadata;

/**
 * An event of a type; its signature is that of a method.
 */
public interface IEventInfo extends IMethodInfo
{
	public boolean isDelegate();
	public IDataType getDelegateDataType();
	public boolean isSignature();
}
