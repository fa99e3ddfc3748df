/*
 * A user-defined function or internal procedure of a procedure or class.
 */
package com.daltelin.core.metadata;

/**
 * A user-defined function or internal procedure of a procedure or class.
 */
public interface IFunctionInfo extends IMemberInfo
{
	public boolean isProtoType();
	public IReturnValueInfo getReturnType();
	public IParameterInfo[] getParameters();
}
