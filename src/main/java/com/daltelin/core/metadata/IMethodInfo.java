/*
 * A method, constructor or destructor of a type.
 */
package com.daltelin.core.metadata;

/**
 * A method, constructor or destructor of a type.
 */
public interface IMethodInfo extends IMemberInfo
{

	public IParameterInfo[] getParameters();

	public boolean isConstructor();

	public boolean isOverride();

	public boolean isOverload();

	public boolean isImplicit();

	public IReturnValueInfo getReturnType();
}
