/*
 * A buffer defined for a table or temp-table.
 */
package com.daltelin.core.metadata;

/**
 * A buffer defined for a table or temp-table.
 */
public interface IBufferInfo extends IMemberInfo
{
	public String getTableName();
	public ITableInfo getTable();
}
