/*
 * The root of a database schema: its tables.
 */
package com.daltelin.core.runtime;

import java.util.List;
import java.util.Set;

/**
 * The tables of one database.
 */
public interface IDatabaseSchema
{
	/**
	 * @return the logical database name
	 */
	String getDatabase();

	/**
	 * @return the table of that name, ignoring case, or null
	 */
	IDatabaseTable getTable(String name);

	List<IDatabaseTable> getTables();

	/**
	 * @return the tables whose names begin with the hint, ignoring case
	 */
	Set<IDatabaseTable> getTables(String hint);
}
