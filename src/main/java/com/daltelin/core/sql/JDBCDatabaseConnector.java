/*
 * The database connection of the data accessors over JDBC: each createConnection takes a
 * connection for a URL, user and password from ConnectionManager's pool, and closeConnection
 * gives it back.
 */
package com.daltelin.core.sql;

import com.daltelin.core.dataaccess.DataException;
import com.daltelin.core.dataaccess.IDatabaseConnector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * JDBC connector of the data accessors.
 */
public class JDBCDatabaseConnector implements IDatabaseConnector
{
	private final String url;

	private final String user;

	private final String password;

	private Connection connection;

	/**
	 * @param url the JDBC URL, as SQLClient.toConnectionURL builds it
	 */
	public JDBCDatabaseConnector(String url, String user, String password)
	{
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public void createConnection() throws DataException
	{
		try
		{
			if (connection == null) connection = ConnectionManager.getConnection(url, user, password);
		}
		catch (SQLException e)
		{
			throw new DataException("Cannot connect to " + url, e); //$NON-NLS-1$
		}
	}

	public void closeConnection()
	{
		if (connection == null) return;
		try
		{
			connection.close();
		}
		catch (SQLException e)
		{
			// a connection whose reset fails is closed instead of pooled
		}
		connection = null;
	}

	public void beginTransaction() throws DataException
	{
		try
		{
			open().setAutoCommit(false);
		}
		catch (SQLException e)
		{
			throw new DataException("Cannot begin a transaction", e); //$NON-NLS-1$
		}
	}

	public void endTransaction() throws DataException
	{
		try
		{
			open().commit();
			open().setAutoCommit(true);
		}
		catch (SQLException e)
		{
			throw new DataException("Cannot commit the transaction", e); //$NON-NLS-1$
		}
	}

	public PreparedStatement prepareStatement(String sql) throws DataException
	{
		try
		{
			return open().prepareStatement(sql);
		}
		catch (SQLException e)
		{
			throw new DataException("Cannot prepare " + sql, e); //$NON-NLS-1$
		}
	}

	private Connection open() throws DataException
	{
		if (connection == null) throw new DataException("The connection is not open"); //$NON-NLS-1$
		return connection;
	}
}
