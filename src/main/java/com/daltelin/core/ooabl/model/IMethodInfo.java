/*
 * A method or constructor of a type in the object type model.
 */
package com.daltelin.core.ooabl.model;

import com.daltelin.core.otm.ParameterInfo;

/**
 * A method or constructor.
 */
public interface IMethodInfo extends IMemberInfo
{
	public ParameterInfo[] getParameters();

	public boolean isConstructor();

	public String getShortDisplayName();
}
