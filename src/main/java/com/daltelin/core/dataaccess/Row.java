/*
 * A row of a table (or of a result set over several tables, table name "Row.RESULTSET"): its
 * columns by name, in the order they were added. As a selection row, its columns with values
 * form the WHERE clause.
 */
package com.daltelin.core.dataaccess;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of columns.
 */
public class Row
{
	/** Table name of a row that belongs to no single table. */
	public static final String RESULTSET = "Row.RESULTSET"; //$NON-NLS-1$

	private final String tableName;

	private final Map<String, Column> columns = new LinkedHashMap<String, Column>();

	private boolean dbRow;

	/**
	 * A row of a result set over several tables.
	 */
	public Row()
	{
		this(RESULTSET);
	}

	public Row(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	/**
	 * Adds a column, replacing one of the same name.
	 */
	public void addColumn(Column column)
	{
		columns.put(column.getColumnName(), column);
	}

	/**
	 * @return the column of that name, or null
	 */
	public Column getColumn(String name)
	{
		return columns.get(name);
	}

	/**
	 * @return the column names, in the order added
	 */
	public Iterator<String> columns()
	{
		return columns.keySet().iterator();
	}

	/**
	 * @return true for a row read from the database
	 */
	public boolean isDBRow()
	{
		return dbRow;
	}

	public void setDBRow(boolean dbRow)
	{
		this.dbRow = dbRow;
	}

	@Override
	public String toString()
	{
		return tableName + columns.values();
	}
}
