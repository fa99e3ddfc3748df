/*
 * A table of a database schema.
 */
package com.daltelin.core.runtime;

import java.util.List;
import java.util.Set;

/**
 * A database table and its fields and indexes.
 */
public interface IDatabaseTable extends IDatabaseData
{
	/**
	 * @return the table name
	 */
	String getTable();

	List<IDatabaseField> getFields();

	/**
	 * @return the fields whose names begin with the hint, ignoring case
	 */
	Set<IDatabaseField> getFields(String hint);

	List<IDatabaseIndex> getIndexes();

	/**
	 * @return the indexes whose names begin with the hint, ignoring case
	 */
	Set<IDatabaseIndex> getIndexes(String hint);
}
