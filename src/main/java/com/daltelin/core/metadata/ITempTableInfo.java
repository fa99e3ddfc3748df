package com.daltelin.core.metadata;

/**
 * Provides information about temp table. 
 * 
 *
 */
public interface ITempTableInfo extends ITableInfo
{
	/**
	 * Returns the before-table name associated with the temp-table. 
	 * This method returns null if the temp-table does not have 
	 * reference to a beforetable.
	 * @return the before-table name
	 */
	public String getBeforeTableName();
	
	/**
	 * Returns the before-table information
	 * This method returns null if the temp-table does not have 
	 * reference to a beforetable.
	 * @return the before-table information
	 */
	public ITableInfo getBeforeTable();
	
	/**
	 * Returns the like-table name associated with the temp-table.
	 * This method returns null if the temp-table does not have 
	 * reference to a like-table.
	 * @return the like-table name
	 */
	public String getLikeTableName();
	
	/**
	 * Returns the like-table information
	 * This method returns null if the temp-table does not have 
	 * reference to a like-table.
	 * @return the like-table information
	 */
	public ITableInfo getLikeTable();
	
	/**
	 * Returns true if this temp-table is defined in an include file.
	 * @return true or false
	 */
	public boolean isFromIncludeFile();
	
	/**
	 * Returns the include file path that defined this temp-table or 
	 * null if this temp-table is not defined in an include file.
	 * @return the include file path
	 */
	public String getIncludeFilePath();
	
	/**
	 * Returns the serialize name of the temp-table.
	 * @return String
	 */
	public String getSerializeName();
}
