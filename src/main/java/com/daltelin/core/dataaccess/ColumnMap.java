/*
 * The mapping of one column from a schema-map file: its name, the attribute it maps to, its JDBC
 * and Java types, whether it is mandatory, and its label.
 */
package com.daltelin.core.dataaccess;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Column mapping.
 */
public class ColumnMap
{
	private final String name;

	private final String mapTo;

	private final String label;

	/**
	 * @param attributes the attributes of the column element
	 */
	public ColumnMap(NamedNodeMap attributes)
	{
		name = value(attributes, SchemaMapContainer.COLUMN_NAME);
		mapTo = value(attributes, SchemaMapContainer.COLUMN_NAME_MAPTO);
		String l = value(attributes, SchemaMapContainer.COLUMN_LABEL);
		label = l == null ? name : l;
	}

	static String value(NamedNodeMap attributes, String name)
	{
		Node n = attributes == null ? null : attributes.getNamedItem(name);
		return n == null ? null : n.getNodeValue();
	}

	public String getName()
	{
		return name;
	}

	public String getMapTo()
	{
		return mapTo;
	}

	/**
	 * @return the label, or the column name when the map gives none
	 */
	public String getLabel()
	{
		return label;
	}
}
