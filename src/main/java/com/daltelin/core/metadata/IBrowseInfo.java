/*
 * A browse widget defined on a query.
 */
package com.daltelin.core.metadata;

/**
 * A browse widget defined on a query.
 */
public interface IBrowseInfo extends IMemberInfo
{
	public String getQueryName();
}
