/*
 * The mapping of one table from a schema-map file: its name, the entity it maps to, and its
 * column mappings.
 */
package com.daltelin.core.dataaccess;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;

/**
 * Table mapping.
 */
public class RowMap
{
	private final String name;

	private final String mapTo;

	private final List<ColumnMap> columnMaps = new ArrayList<ColumnMap>();

	/**
	 * @param attributes the attributes of the table element
	 */
	public RowMap(NamedNodeMap attributes)
	{
		name = ColumnMap.value(attributes, SchemaMapContainer.TABLE_NAME);
		mapTo = ColumnMap.value(attributes, SchemaMapContainer.TABLE_NAME_MAPTO);
	}

	public String getName()
	{
		return name;
	}

	public String getMapTo()
	{
		return mapTo;
	}

	public void addColumnMap(ColumnMap columnMap)
	{
		columnMaps.add(columnMap);
	}

	/**
	 * @return the mapping of the column of that name, ignoring case
	 */
	public ColumnMap getColumnMapByName(String columnName) throws ColumnMapNotFoundDataException
	{
		for (ColumnMap cm : columnMaps)
			if (cm.getName() != null && cm.getName().equalsIgnoreCase(columnName)) return cm;
		throw new ColumnMapNotFoundDataException("Column " + columnName + " is not mapped in " + name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the mapping of the column mapped to that attribute, ignoring case
	 */
	public ColumnMap getColumnMapByMapTo(String attribute) throws ColumnMapNotFoundDataException
	{
		for (ColumnMap cm : columnMaps)
			if (cm.getMapTo() != null && cm.getMapTo().equalsIgnoreCase(attribute)) return cm;
		throw new ColumnMapNotFoundDataException("Attribute " + attribute + " is not mapped in " + name); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
