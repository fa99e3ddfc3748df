/*
 * A package (namespace) of a library in the object type model.
 */
package com.daltelin.core.ooabl.model;

/**
 * A package of types.
 */
public interface IPackageInfo extends IElementInfo
{
	public ITypeInfo[] getTypes();
}
