package com.daltelin.core.metadata;

/**
 * A temp-table, which may be declared like another table and may have a before-table.
 */
public interface ITempTableInfo extends ITableInfo
{

	public String getBeforeTableName();
	public ITableInfo getBeforeTable();
	public String getLikeTableName();
	public ITableInfo getLikeTable();
	
	public boolean isFromIncludeFile();

	/**
	 * Get parent file path this type is defined from
	 */
	public String getIncludeFilePath();
}
