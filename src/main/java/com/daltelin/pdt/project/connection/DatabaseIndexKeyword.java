/*
 * Holds one index of a database table, with the names of its fields in index order. The
 * constructor fixes every value.
 */
package com.daltelin.pdt.project.connection;

import java.util.List;

import com.daltelin.core.runtime.IDatabaseIndex;

/**
 * An index of a table of a connected database, with the fields it holds in order.
 */
public class DatabaseIndexKeyword implements IDatabaseIndex
{
	private final String database;

	private final String table;

	private final String index;

	private final List<String> indexFields;

	public DatabaseIndexKeyword(String database, String table, String index, List<String> indexFields)
	{
		this.database = database;
		this.table = table;
		this.index = index;
		// The list is stored as given and not copied, so later changes to the caller's list show
		// through here.
		this.indexFields = indexFields;
	}

	public String getTable()
	{
		return table;
	}

	public String getIndex()
	{
		return index;
	}

	public List<String> getIndexFields()
	{
		return indexFields;
	}

	public String getDatabase()
	{
		return database;
	}

	/**
	 * Gives database.table.index, in the same dotted form that the table and field keywords use.
	 * toString shows only the index name.
	 */
	public String getDataString()
	{
		return getDatabase() + "." + table + "." + index; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString()
	{
		return index;
	}
}
