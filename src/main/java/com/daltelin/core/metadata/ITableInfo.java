package com.daltelin.core.metadata;

/**
 * Provides information about a database table.
 * 
 *
 */
public interface ITableInfo extends IMemberInfo
{
	/**
	 * Returns an array of the table indexes.
	 * @return an array of the table indexes.
	 */
	public IIndexInfo[] getIndexes();
	
	public IForeignKeyRefInfo[] getForeignKeyReferences();
	
	public IColumnInfo[] getColumns();
	
	public int getColumnCount();
	
	public int getIndexCount();
	
}
