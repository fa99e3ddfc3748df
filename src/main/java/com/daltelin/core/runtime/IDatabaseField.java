/*
 * A field of a database table.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.metadata.IDataType;

/**
 * A database field.
 */
public interface IDatabaseField extends IDatabaseData
{
	/**
	 * @return the field name
	 */
	String getField();

	/**
	 * @return the name of the table holding the field
	 */
	String getTable();

	IDataType getDataType();

	/**
	 * @return the extent (array size), 0 for a scalar field
	 */
	int getExtent();
}
