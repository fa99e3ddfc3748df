/*
 * A JDBC driver loaded from the user's jar files. DriverManager hands out only drivers that the
 * caller's class loader can see, so ConnectionManager registers this wrapper, loaded with the
 * plug-in, in place of the driver loaded from the jars; every call goes to that driver.
 */
package com.daltelin.core.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Wrapper of a driver from another class loader.
 */
public class JDBCDriver implements Driver
{
	private final Driver driver;

	public JDBCDriver(Driver driver)
	{
		this.driver = driver;
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		return driver.connect(url, info);
	}

	public boolean acceptsURL(String url) throws SQLException
	{
		return driver.acceptsURL(url);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		return driver.getPropertyInfo(url, info);
	}

	public int getMajorVersion()
	{
		return driver.getMajorVersion();
	}

	public int getMinorVersion()
	{
		return driver.getMinorVersion();
	}

	public boolean jdbcCompliant()
	{
		return driver.jdbcCompliant();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		return driver.getParentLogger();
	}
}
