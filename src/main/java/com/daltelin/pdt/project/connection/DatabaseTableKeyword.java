/*
 * Holds one table of a database with its fields and indexes, which start empty and are filled
 * through the lists that getFields and getIndexes return. The hint variants filter those lists by
 * a case-insensitive prefix into new insertion-ordered sets, leaving the lists unchanged.
 */
package com.daltelin.pdt.project.connection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.core.runtime.IDatabaseTable;

/**
 * A table of a connected database with its fields and indexes; a hint selects those whose name
 * starts with it, in any case.
 */
public class DatabaseTableKeyword implements IDatabaseTable
{
	private final String database;

	private final String table;

	private final List<IDatabaseField> fields = new ArrayList<IDatabaseField>();

	private final List<IDatabaseIndex> indexes = new ArrayList<IDatabaseIndex>();

	public DatabaseTableKeyword(String database, String table)
	{
		this.database = database;
		this.table = table;
	}

	public String getTable()
	{
		return table;
	}

	public String getDatabase()
	{
		return database;
	}

	public String getDataString()
	{
		return getDatabase() + "." + table; //$NON-NLS-1$
	}

	/**
	 * Returns the live list, not a copy; the schema parser adds each F line's field to it.
	 */
	public List<IDatabaseField> getFields()
	{
		return fields;
	}

	public Set<IDatabaseField> getFields(String hint)
	{
		Set<IDatabaseField> result = new LinkedHashSet<IDatabaseField>();
		for (IDatabaseField field : fields)
		{
			// A null hint keeps every field; the hint "cu" keeps "CustNum" and "Cust-Name" but not
			// "Name".
			if (hint == null || field.getField().toLowerCase().startsWith(hint.toLowerCase())) result.add(field);
		}
		return result;
	}

	public List<IDatabaseIndex> getIndexes()
	{
		return indexes;
	}

	public Set<IDatabaseIndex> getIndexes(String hint)
	{
		Set<IDatabaseIndex> result = new LinkedHashSet<IDatabaseIndex>();
		for (IDatabaseIndex index : indexes)
		{
			if (hint == null || index.getIndex().toLowerCase().startsWith(hint.toLowerCase())) result.add(index);
		}
		return result;
	}

	@Override
	public String toString()
	{
		return table;
	}
}
