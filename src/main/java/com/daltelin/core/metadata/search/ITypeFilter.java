/*
 * Decides whether a selected type is acceptable, and says why not.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.ITypeInfo;

/**
 * A filter on selected types.
 */
public interface ITypeFilter
{
	public boolean accept(ITypeInfo type);

	/**
	 * @return the message shown when the type is not accepted.
	 */
	public String errorMessage(ITypeInfo type);
}
