package com.daltelin.pdt.project.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.runtime.IDatabaseAlias;
import com.daltelin.core.runtime.IDatabaseSchema;
import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.core.runtime.IDatabaseTable;

/**
 * The schema of a database connected in a runtime: its aliases and its tables with their fields
 * and indexes, read from the runtime's answer to "GetDatabaseSchemas", one line an element:
 *
 * <pre>
 * D|database|alias,alias
 * T|database|table
 * F|database|table|field|data type|extent
 * I|database|table|index|field,field
 * </pre>
 */
public class DatabaseSchemaReference implements IDatabaseSchemaReference, IDatabaseSchema
{
	private final String database;

	private final List<IDatabaseAlias> aliases = new ArrayList<IDatabaseAlias>();

	private final Map<String, DatabaseTableKeyword> tables = new LinkedHashMap<String, DatabaseTableKeyword>();

	public DatabaseSchemaReference(String database)
	{
		this.database = database;
	}

	/**
	 * The schemas of an answer; lines of unknown kinds or of undeclared databases and tables
	 * are skipped.
	 */
	public static IDatabaseSchemaReference[] parse(String answer)
	{
		Map<String, DatabaseSchemaReference> schemas = new LinkedHashMap<String, DatabaseSchemaReference>();
		for (String line : answer == null ? new String[0] : answer.split("\\r?\\n")) //$NON-NLS-1$
		{
			String[] f = line.split("\\|", -1); //$NON-NLS-1$
			if (f.length < 2) continue;
			if ("D".equals(f[0])) //$NON-NLS-1$
			{
				DatabaseSchemaReference schema = new DatabaseSchemaReference(f[1]);
				if (f.length > 2)
				{
					for (String alias : f[2].split(",")) //$NON-NLS-1$
					{
						if (alias.trim().length() > 0) schema.aliases.add(alias::trim);
					}
				}
				schemas.put(f[1].toLowerCase(), schema);
				continue;
			}
			DatabaseSchemaReference schema = schemas.get(f[1].toLowerCase());
			if (schema == null || f.length < 3) continue;
			if ("T".equals(f[0])) //$NON-NLS-1$
			{
				schema.tables.put(f[2].toLowerCase(), new DatabaseTableKeyword(f[1], f[2]));
				continue;
			}
			DatabaseTableKeyword table = schema.tables.get(f[2].toLowerCase());
			if (table == null) continue;
			if ("F".equals(f[0]) && f.length >= 6) //$NON-NLS-1$
			{
				int extent;
				try
				{
					extent = Integer.parseInt(f[5].trim());
				}
				catch (NumberFormatException e)
				{
					extent = 0;
				}
				table.getFields().add(new DatabaseFieldKeyword(f[1], table.getTable(), f[3], DataTypes.getDataType(f[4]), extent));
			}
			else if ("I".equals(f[0]) && f.length >= 5) //$NON-NLS-1$
			{
				table.getIndexes().add(new DatabaseIndexKeyword(f[1], table.getTable(), f[3], Arrays.asList(f[4].split(",")))); //$NON-NLS-1$
			}
		}
		return schemas.values().toArray(new IDatabaseSchemaReference[schemas.size()]);
	}

	public String getDatabaseName()
	{
		return database;
	}

	public String getDatabase()
	{
		return database;
	}

	public List<IDatabaseAlias> getAlias()
	{
		return aliases;
	}

	public IDatabaseSchema getSchemaRoot()
	{
		return this;
	}

	public IDatabaseTable getTable(String name)
	{
		return name == null ? null : tables.get(name.toLowerCase());
	}

	public List<IDatabaseTable> getTables()
	{
		return new ArrayList<IDatabaseTable>(tables.values());
	}

	/**
	 * The tables whose name starts with the hint, in any case.
	 */
	public Set<IDatabaseTable> getTables(String hint)
	{
		Set<IDatabaseTable> result = new LinkedHashSet<IDatabaseTable>();
		for (DatabaseTableKeyword table : tables.values())
		{
			if (hint == null || table.getTable().toLowerCase().startsWith(hint.toLowerCase())) result.add(table);
		}
		return result;
	}
}
