/*
 * A named element of a database schema (a table, field or index) as the editor's content assist
 * and hover show it.
 */
package com.daltelin.core.runtime;

/**
 * A schema element of a connected database; elements sort by their qualified name, ignoring case.
 */
public interface IDatabaseData extends Comparable<IDatabaseData>
{
	/**
	 * @return the logical name of the database holding the element
	 */
	String getDatabase();

	/**
	 * @return the qualified name the runtime is asked to describe, such as "db.table.field"
	 */
	String getDataString();

	@Override
	default int compareTo(IDatabaseData other)
	{
		return getDataString().compareToIgnoreCase(other.getDataString());
	}
}
