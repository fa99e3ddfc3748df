/*
 * A field entry of an index.
 */
package com.daltelin.core.metadata;

/**
 * A field entry of an index.
 */
public interface IIndexEntryInfo extends ICodeElementInfo
{

	public boolean isAscending();

	public String getColumnName();

	public int getPosition();
}
