/*
 * The mapping of one database schema from a schema-map file: its table mappings.
 */
package com.daltelin.core.dataaccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema mapping.
 */
public class SchemaMap
{
	private final String schemaName;

	private final List<RowMap> rowMaps = new ArrayList<RowMap>();

	public SchemaMap(String schemaName)
	{
		this.schemaName = schemaName;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public void addRowMap(RowMap rowMap)
	{
		rowMaps.add(rowMap);
	}

	/**
	 * @return the mapping of the table of that name, ignoring case
	 */
	public RowMap getRowMapByName(String tableName) throws RowMapNotFoundDataException
	{
		for (RowMap rm : rowMaps)
			if (rm.getName() != null && rm.getName().equalsIgnoreCase(tableName)) return rm;
		throw new RowMapNotFoundDataException("Table " + tableName + " is not mapped in " + schemaName); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the mapping of the table mapped to that entity, ignoring case
	 */
	public RowMap getRowMapByMapTo(String entity) throws RowMapNotFoundDataException
	{
		for (RowMap rm : rowMaps)
			if (rm.getMapTo() != null && rm.getMapTo().equalsIgnoreCase(entity)) return rm;
		throw new RowMapNotFoundDataException("Entity " + entity + " is not mapped in " + schemaName); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
