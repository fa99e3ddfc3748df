/*
 * A column of a row: its table, name, java.sql.Types data type, label, whether it is mandatory,
 * and its value.
 */
package com.daltelin.core.dataaccess;

/**
 * A column and its value.
 */
public class Column
{
	private final String tableName;

	private final String columnName;

	private final int dataType;

	private final String label;

	private final boolean mandatory;

	private Object columnValue;

	/**
	 * @param tableName the table, or null
	 * @param columnName the column name
	 * @param dataType its java.sql.Types code
	 * @param label the label shown for it
	 * @param mandatory true when it takes no null
	 */
	public Column(String tableName, String columnName, int dataType, String label, boolean mandatory)
	{
		this.tableName = tableName;
		this.columnName = columnName;
		this.dataType = dataType;
		this.label = label;
		this.mandatory = mandatory;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public int getDataType()
	{
		return dataType;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean isMandatory()
	{
		return mandatory;
	}

	public Object getColumnValue()
	{
		return columnValue;
	}

	public void setColumnValue(Object columnValue)
	{
		this.columnValue = columnValue;
	}

	@Override
	public String toString()
	{
		return columnName + "=" + columnValue; //$NON-NLS-1$
	}
}
