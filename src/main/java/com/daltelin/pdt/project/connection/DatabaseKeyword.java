/*
 * Wraps a database name for content assist. Both its data string and its text are the bare name,
 * with no table or field part.
 */
package com.daltelin.pdt.project.connection;

import com.daltelin.core.runtime.IDatabaseData;

/**
 * A connected database as content assist offers it.
 */
public class DatabaseKeyword implements IDatabaseData
{
	private final String database;

	public DatabaseKeyword(String database)
	{
		this.database = database;
	}

	public String getDatabase()
	{
		return database;
	}

	public String getDataString()
	{
		return database;
	}

	@Override
	public String toString()
	{
		return database;
	}
}
