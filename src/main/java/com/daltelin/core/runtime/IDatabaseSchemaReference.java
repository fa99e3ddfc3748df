/*
 * A database connected to a runtime: its name, its aliases and its schema.
 */
package com.daltelin.core.runtime;

import java.util.List;

/**
 * Reference to the schema of a connected database.
 */
public interface IDatabaseSchemaReference
{
	/**
	 * @return the logical database name
	 */
	String getDatabaseName();

	List<IDatabaseAlias> getAlias();

	IDatabaseSchema getSchemaRoot();
}
