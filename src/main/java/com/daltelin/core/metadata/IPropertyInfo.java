/*
 * A property of a type: a variable with accessors.
 */
package com.daltelin.core.metadata;

/**
 * A property of a type: a variable with accessors.
 */
public interface IPropertyInfo extends IVariableInfo
{

	public AccessMode getReadAccessMode();

	public AccessMode getWriteAccessMode();

	public boolean isOverride();

	public boolean isIndexed();
	public boolean canRead();
	public boolean canWrite();
}
