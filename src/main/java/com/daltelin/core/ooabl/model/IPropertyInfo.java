/*
 * A property of a type in the object type model; an indexed property has parameters.
 */
package com.daltelin.core.ooabl.model;

import com.daltelin.core.otm.ParameterInfo;

/**
 * A property.
 */
public interface IPropertyInfo extends IMemberInfo
{
	public boolean isIndexed();

	public ParameterInfo[] getParameters();
}
