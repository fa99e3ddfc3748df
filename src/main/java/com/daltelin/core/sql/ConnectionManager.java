/*
 * Pools JDBC connections in static per-datasource lists, keyed by the string URL + ":" + user +
 * ":" + password, and loads JDBC drivers from jar files at run time. getConnection or
 * getNewConnection first makes sure a list exists for the key, then hands out a PooledConnection
 * built with that key; putConnection appends a connection back onto the keyed list. Locking is
 * two-level: the shared map is locked only to find or create a list, and each list is locked on
 * its own while connections are taken, added or closed. closeConnections empties a list but keeps
 * its key, removeConnections also drops the key, and trimConnections closes a given number.
 */
package com.daltelin.core.sql;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class for retrieving a JDBC Connection and managing the connection pool. This
 * class keeps all the connections in a Map as as a List keyed on a
 * distinct concatenation of the URL, user and password.
 */
public class ConnectionManager 
{
    /**
     * Maps each pool key string to a LinkedList of idle Connection objects; every access
     * synchronizes on the map itself.
     */
    private static Map contents = new HashMap();
    private static String userAliasFileName = null;
    private static String userDriverFileName = null;
    
	/**
	 * Gets a connection from the pool. If the pool is empty
	 * a new connection is created. 
	 *
	 * @param theURL the JDBC connection URL
	 * @param theUser the login name for the connection
	 * @param thePassword the password that goes with the name
	 */
	public static Connection getConnection(String theURL, String theUser, String thePassword) throws SQLException {
	    // Builds the pool key; for URL "jdbc:x", user "u" and password "p" it is "jdbc:x:u:p".
	    // Every keyed method repeats this recipe, so changing it in one place alone would stop the
	    // others from finding the list.
	    StringBuffer buffer = new StringBuffer();
	    buffer.append(theURL);
	    buffer.append(":");
	    buffer.append(theUser);
	    buffer.append(":");
	    buffer.append(thePassword);
	    Object conPoolKey = buffer.toString();
	    Connection aConnection = null;
	    List connectionList = null;
	    // The map lock is held only while the list is found or created, so opening a connection
	    // below never blocks callers for other datasources.
	    synchronized (contents)
	    {
	        connectionList = (List) contents.get(conPoolKey);
	        if (connectionList == null)
	        {
	            connectionList = new LinkedList();
	            contents.put(conPoolKey,connectionList);
	        }
	    }
	    
	    // Locking the list makes take-or-open atomic per key, since LinkedList is not thread-safe.
	    // The head is reused first, and putConnection appends at the tail, so idle connections
	    // come back in the order they were returned. When none is idle a new one is opened under
	    // the lock, so concurrent callers for the same key wait.
	    synchronized (connectionList) {
		    if (connectionList.size() > 0) {
		        aConnection = (Connection)connectionList.remove(0);
		    } else {
		        aConnection = DriverManager.getConnection(theURL, theUser, thePassword);
		    }			
	    }
	    if (aConnection != null)
	    {
	    	// make sure we return a wrapped connection so that we know its key.
	    	aConnection = new PooledConnection(conPoolKey, aConnection);
	    }
	    return aConnection;
	}
	
	/**
	 * Loads class aDriver from a comma-separated list of jar paths through a new URLClassLoader,
	 * registers a JDBCDriver built from the instance and returns it; any failure is logged and
	 * yields null.
	 */
	public static Driver loadDriver(String aDriver, String jarFiles) {
		Driver theResult = null;
		try {
			String[] jars = jarFiles.split(",");
			
			/* Build the Driver URL from the File location */
			java.net.URL theUrls[] = new java.net.URL[jars.length];
			for( int i = 0; i < jars.length; i++ )  {
				// Backslashes become slashes before the file: prefix, so "C:\lib\a.jar" becomes
				// "file:C:/lib/a.jar"; spaces around a comma stay in the path.
				jars[i] = jars[i].replace('\\', '/');	
				theUrls[i] = new java.net.URL("file:" + jars[i]);
			}
			
			/* Create the class loader from the driver URL */
			ClassLoader myCl = new URLClassLoader(theUrls);
			/* Load the class using the custom ClassLoader*/
			Class dc = Class.forName( aDriver, true, myCl );
			Driver theTemp = (Driver) dc.newInstance();
			theResult = new JDBCDriver(theTemp);
			// DriverManager checks that a registered driver's class is visible to the calling
			// code's class loader, which a class loaded only through myCl may fail, so the
			// JDBCDriver, whose class sits beside this one, is what gets registered.
			DriverManager.registerDriver(theResult); 			
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			return null;
		}
		return theResult;
	}
	
	/**
	 * Returns a connection to the pool.
	 * 
	 * @param conPoolKey the pool key the connection belongs to
	 * @param aConnection the connection to return to the pool
	 */
	public static void putConnection(Object conPoolKey, Connection aConnection) {
	    // Expects a list for conPoolKey to exist, as getConnection and getNewConnection create; if
	    // removeConnections dropped it meanwhile, a new list is made for the key as getConnection does.
	    List connectionList = null;
        synchronized (contents)
        {
            connectionList = (List) contents.get(conPoolKey);
            if (connectionList == null)
            {
                connectionList = new LinkedList();
                contents.put(conPoolKey,connectionList);
            }
        }
        
	    synchronized (connectionList) {
	    	connectionList.add(aConnection);
	    }	
	}
	
	/**
	 * DriverManager.getDriver throws SQLException when no registered driver accepts the URL, which
	 * is reported as false.
	 */
	public static boolean hasDriverForURL(String theURL) {
	    boolean result = false;
		Driver dc;
		try {
			dc = DriverManager.getDriver(theURL);
	    } 
		catch (SQLException e) 
		{
	    	return false;
	    }
		if(dc != null){
			result = true;
		}
		return result;
	}
	
	/**
     * Closes and removes all connections in the pool for a given datasource.
     */
    public static void removeConnections(String theURL, String theUser, String thePassword)
    {
        // A key with no list means nothing was pooled for this datasource, so the method returns
        // at once.
        StringBuffer buffer = new StringBuffer();
        buffer.append(theURL);
        buffer.append(":");
        buffer.append(theUser);
        buffer.append(":");
        buffer.append(thePassword);
        Object conPoolKey = buffer.toString();
        List connectionList = null;
        synchronized (contents)
        {
            connectionList = (List) contents.get(conPoolKey);
            if (connectionList == null)
            {
                return;
            }
        }
        
        // Only idle connections are in the list; ones currently handed out stay open. A failed
        // close is ignored so the remaining connections are still closed.
        synchronized (connectionList)
        {
            Iterator iterator = connectionList.iterator();
            if (iterator != null)
            {
                while (iterator.hasNext())
                {
                    Connection element = (Connection)iterator.next();
                    try
                    {
                        element.close();
                    }
                    catch (SQLException e)
                    {
                        // just going through the list trying to close all the connections in the list.
                    }
                }
            }
            connectionList.clear();
        }
        // The key is dropped last, so a later getConnection for this datasource starts a new empty
        // list.
        synchronized (contents)
        {
            contents.remove(conPoolKey);
        }
    }
    
    /**
     * Closes all connections in the pool for a given datasource.
     */
    public static void closeConnections(String theURL, String theUser, String thePassword) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(theURL);
        buffer.append(":");
        buffer.append(theUser);
        buffer.append(":");
        buffer.append(thePassword);
        Object conPoolKey = buffer.toString();
        List connectionList = null;
        synchronized (contents)
        {
            connectionList = (List) contents.get(conPoolKey);
            if (connectionList == null)
            {
                return;
            }
        }
        
        // Unlike removeConnections, the emptied list stays in the map, so connections returned
        // later through putConnection are still accepted. Each is removed before closing, so one
        // whose close throws still leaves the pool.
        synchronized (connectionList)
        {
            while (connectionList.size() > 0)
            {
                Connection element = (Connection)connectionList.remove(0);
                try
                {
                    element.close();
                }
                catch (SQLException e)
                {
                    // just going through the list trying to close all the connections in the list.
                }
            }
        }
    }

	/**
	 * @return the userAliasFileName
	 */
	public static String getUserAliasFileName() {
		return userAliasFileName;
	}

	/**
	 * @param aUserAliasFileName the userAliasFileName to set
	 */
	public static void setUserAliasFileName(String aUserAliasFileName) {
		userAliasFileName = aUserAliasFileName;
	}

	/**
	 * @return the userDriverFileName
	 */
	public static String getUserDriverFileName() {
		return userDriverFileName;
	}

	/**
	 * @param aUserDriverFileName the userDriverFileName to set
	 */
	public static void setUserDriverFileName(String aUserDriverFileName) {
		userDriverFileName = aUserDriverFileName;
	}
	
    /**
     * Always creates a new connection, bypassing the pooled ones, and makes
     * sure a pool list exists for its key.
     *
     * @param theURL the JDBC connection URL
     * @param theUser the login name for the connection
     * @param thePassword the password that goes with the name
     */
    public static Connection getNewConnection(String theURL, String theUser, String thePassword) throws SQLException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(theURL);
        buffer.append(":");
        buffer.append(theUser);
        buffer.append(":");
        buffer.append(thePassword);
        Object conPoolKey = buffer.toString();
        Connection aConnection = null;
        List connectionList = null;
        // The list is only created here, never read, and the new connection is opened without
        // locking it; it must exist so that a later putConnection with the returned key finds it.
        synchronized (contents)
        {
            connectionList = (List) contents.get(conPoolKey);
            if (connectionList == null)
            {
                connectionList = new LinkedList();
                contents.put(conPoolKey,connectionList);
            }
        }
        
        {
            aConnection = DriverManager.getConnection(theURL, theUser, thePassword);
        }
        if (aConnection != null)
        {
            // make sure we return a wrapped connection so that we know its key.
            aConnection = new PooledConnection(conPoolKey, aConnection);
        }
        return aConnection;
    }
	
    /**
     * Closes n number of connections in the pool for a given datasource.
     */
    public static void trimConnections(String theURL, String theUser, String thePassword, int n) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(theURL);
        buffer.append(":");
        buffer.append(theUser);
        buffer.append(":");
        buffer.append(thePassword);
        Object conPoolKey = buffer.toString();
        List connectionList = null;
        synchronized (contents)
        {
            connectionList = (List) contents.get(conPoolKey);
            if (connectionList == null)
            {
                return;
            }
        }
        
        synchronized (connectionList)
        {
            // Closes up to n connections from the head: with 5 idle and n = 2, the two
            // longest-returned are closed and 3 remain; n of 0 or less closes nothing, and n above
            // the pool size just empties it.
            while (connectionList.size() > 0 && n > 0 )
            {
                Connection element = (Connection)connectionList.remove(0);
                try
                {
            	    // n drops before close, so a close that throws still counts toward n and that
            	    // connection still leaves the pool.
            	    n--;
                    element.close();
                }
                catch (SQLException e)
                {
                    // just going through the list trying to close all the connections in the list.
                }
            }
        }
    }
}
