/*
 * A connection to a database as the data accessors use it: opened and closed around each
 * operation, with transactions for writes.
 */
package com.daltelin.core.dataaccess;

import java.sql.PreparedStatement;

/**
 * Database connection of a data accessor.
 */
public interface IDatabaseConnector
{
	/**
	 * Opens the connection.
	 */
	void createConnection() throws DataException;

	/**
	 * Closes the connection; closing a closed connection does nothing.
	 */
	void closeConnection();

	/**
	 * Starts a transaction.
	 */
	void beginTransaction() throws DataException;

	/**
	 * Commits the transaction.
	 */
	void endTransaction() throws DataException;

	/**
	 * @return a statement of the open connection
	 */
	PreparedStatement prepareStatement(String sql) throws DataException;
}
