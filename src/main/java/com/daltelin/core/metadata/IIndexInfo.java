/*
 * An index of a table or temp-table.
 */
package com.daltelin.core.metadata;

/**
 * An index of a table or temp-table.
 */
public interface IIndexInfo extends ICodeElementInfo
{

	public IIndexEntryInfo[] getEntries();

	public boolean isPrimary();

	public boolean isUnique();

	public boolean isWordIndex();
	public String getName();

	public boolean isUseIndex();
}
