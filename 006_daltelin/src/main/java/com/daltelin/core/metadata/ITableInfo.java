package com.daltelin.core.metadata;

/**
 * A database table's shape as seen by the editor: its columns and indexes.
 */
public interface ITableInfo extends IMemberInfo {

	/** An array of indexes defined for the table */ 
	public IIndexInfo[] getIndexes();
	
	/** An array of columns defined for the table */
	public IColumnInfo[] getColumns();
	
	/** Number of columns in this table  */
	public int getColumnCount();

	/** Number of indexes in this table  */
	public int getIndexCount();
	
}
