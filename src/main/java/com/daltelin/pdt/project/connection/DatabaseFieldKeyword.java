/*
 * Holds one field of a database table, as read from a runtime's schema answer, together with its
 * data type and extent. The constructor sets every value once, and after that they are only read.
 */
package com.daltelin.pdt.project.connection;

import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.runtime.IDatabaseField;

/**
 * A field of a table of a connected database.
 */
public class DatabaseFieldKeyword implements IDatabaseField
{
	private final String database;

	private final String table;

	private final String field;

	private final IDataType dataType;

	/**
	 * The schema parser sets this to 0 when the extent column of the F line is not a number.
	 */
	private final int extent;

	public DatabaseFieldKeyword(String database, String table, String field, IDataType dataType, int extent)
	{
		this.database = database;
		this.table = table;
		this.field = field;
		this.dataType = dataType;
		this.extent = extent;
	}

	public String getTable()
	{
		return table;
	}

	public String getField()
	{
		return field;
	}

	public IDataType getDataType()
	{
		return dataType;
	}

	public int getExtent()
	{
		return extent;
	}

	public String getDatabase()
	{
		return database;
	}

	/**
	 * Qualifies the field by its database and table: database sports, table Customer and field
	 * Name give sports.Customer.Name, while toString leaves the database out.
	 */
	public String getDataString()
	{
		return getDatabase() + "." + table + "." + field; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString()
	{
		return table + "." + field; //$NON-NLS-1$
	}
}
