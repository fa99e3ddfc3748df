/*
 * Runs SQL over JDBC through ConnectionManager's pool: a line-by-line script runner, query helpers
 * that copy every row into String arrays with SQL NULL as an empty string, a sequence reader, and
 * a builder that fills a connection URL template. Every helper takes URL, user and password, gets
 * a connection from ConnectionManager.getConnection and closes it through try-with-resources.
 * Failures are always logged; execScript(File) and the two list queries rethrow them, while the
 * other helpers swallow them and return nothing, null or 0. setDriverAndURL must run before
 * toConnectionURL, which reads the template it stores.
 */
package com.daltelin.core.sql;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQLClient is a simple helper class for running SQL against Progress
 * databases over JDBC.
 */
public class SQLClient {
	
	/**
	 * Driver class names and URL templates for two Progress JDBC drivers; toConnectionURL replaces
	 * the angle-bracket placeholders, and only the TYPE4 template has a service-name slot.
	 */
	public static final String TYPE2_PROGRESS_JDBC_DRIVER = "com.galletro.sql.jdbc.JdbcProgressDriver";
	public static final String TYPE2_PROGRESS_JDBC_URL    = "jdbc:jdbcprogress:T:<host>:<port>:<dbname>";
	public static final String TYPE4_PROGRESS_JDBC_DRIVER = "com.ddtek.jdbc.openedge.OpenEdgeDriver";
	public static final String TYPE4_PROGRESS_JDBC_URL    = "jdbc:datadirect:openedge://<host>:<port>;databaseName=<dbname><serviceName-reference>";
	/**
	 * progressJdbcUrl stays null until setDriverAndURL runs, and toConnectionURL would then throw
	 * NullPointerException on replaceAll.
	 */
	private static String progressJdbcDriver;
	private static String progressJdbcUrl;
	
	/**
	 * Method execScript.  Reads the file from disk and executes each line.
	 * @param theURL the jdbc url
	 * @param theUser the userid
	 * @param thePassword the password for the user
	 * @param script the file containing the SQL script to execute
	 */
	public static void execScript(String theURL, String theUser, String thePassword, String script) {
		// Catches and only logs every failure of the File overload, including a missing file, so
		// callers of this form never learn that the script failed.
		try {
			File sqlFile = new File(script);
			execScript(theURL, theUser, thePassword, sqlFile);
		} catch(Exception imp) {
			OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
		}			
	}
	
	/**
	 * Method execScript.  Reads the file from disk and executes each line.
	 * @param theURL the jdbc url
	 * @param theUser the userid
	 * @param thePassword the password for the user
	 * @param script the file containing the SQL script to execute
	 */
	public static void execScript(String theURL, String theUser, String thePassword, File script) throws Exception  {
		try {
			try (Connection con = ConnectionManager.getConnection(theURL, theUser, thePassword);
					BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(script)))) {
				// With autocommit on, each line commits as soon as it runs; a line that throws
				// stops the script but leaves earlier lines committed.
				con.setAutoCommit(true);
				String theBuf = null;
				// Each line is sent as one whole statement, so a statement split over several
				// lines reaches the database in pieces.
				while((theBuf = fin.readLine()) != null) {
					if(theBuf.trim().isEmpty()) {
						continue;
					}
					// A new Statement per line is closed right after use, so none pile up over a
					// long script.
					try (Statement s = con.createStatement();) {
						s.executeUpdate(theBuf.toString());
					} 
				}
			} 
		} catch(Exception imp) {
			OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
			throw imp;
		}
	}	
	
	/**
	 * Method getQueryArrayList returns the SQL statement results as an ArrayList of
	 * String[] where each String[] is the result of a single row of data. A number 
	 * of size rows for each ArrayList entry where each String is the result of a 
	 * single column of data.
	 * @param theURL the jdbc url
	 * @param theUser the userid
	 * @param thePassword the password for the user
	 * @param sql the sql statement to execute
	 * @return ArrayList of Row String[]
	 * @throws SQLException
	 */
	public static ArrayList getQueryArrayList(String theURL, String theUser, String thePassword, String sql) throws SQLException {
		ArrayList theRows = new ArrayList();
		ResultSet rs = null;
		try(
			Connection	con = ConnectionManager.getConnection(theURL, theUser, thePassword);) {
				try(
					Statement s = con.createStatement();){
						// Columns are read by position from 1 to getColumnCount, so each String[]
						// follows the SELECT order; a query with no rows gives an empty list, not
						// null.
						rs = s.executeQuery(sql);
						ResultSetMetaData rsmd = rs.getMetaData();
						int colCount = rsmd.getColumnCount();
						while(rs.next()) {
							String[] cols = new String[colCount];
							for(int i = 0; i < cols.length; i++) {
								// getString turns any column type into text, and nullsToBlank
								// makes SQL NULL "", so callers can't tell NULL from an empty
								// string.
								cols[i] = nullsToBlank(rs.getString(i+1));
							}
							theRows.add(cols);
						}
				} 
		} catch (SQLException imp) {
			OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
			throw imp;
		} finally {
			// rs is closed here after its statement and connection have closed; an error from this
			// close is only logged and neither replaces the returned rows nor hides a rethrown
			// failure.
			try {
				if(rs != null) {
					rs.close();
				}
			} catch (SQLException imp) {
				OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
			}
		}
		return theRows;
	}	

	/**
	 * Method getQueryList returns the SQL statement results as List of String[] where
	 * each String[] is the results of the row of data. A number of size rows for each 
	 * List entry that correspond to a column of data.
	 * @param theURL the jdbc url
	 * @param theUser the userid
	 * @param thePassword the password for the user
	 * @param sql the sql statement to execute
	 * @return ArrayList of Row String[]
	 * @throws SQLException
	 */
	@SuppressWarnings("resource")
	public static ArrayList getQueryList(String theURL, String theUser, String thePassword, String sql) throws SQLException {
		// Builds the same result as getQueryArrayList: one String[] per row, columns in SELECT
		// order, NULL as "", and failures logged and rethrown.
		ArrayList theRows = new ArrayList();
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		try(
			Connection	con = ConnectionManager.getConnection(theURL, theUser, thePassword);) {
				try(
					Statement s = con.createStatement();)	{
						rs = s.executeQuery(sql);		
						rsmd = rs.getMetaData();
						int colCount = rsmd.getColumnCount();
						while(rs.next()) {
							String[] cols = new String[colCount];
							for(int i = 0; i < cols.length; i++) {
								cols[i] = nullsToBlank(rs.getString(i+1));
							}
							theRows.add(cols);
						}
				} 
		} catch (SQLException imp) {
			OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
			throw imp;
		} finally {
			try {
				if(rs != null) {
					rs.close();
				}
			} catch (SQLException imp) {
				OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
			}
		}
		return theRows;
	}
	
	/**
	 * Method getQueryHashMap returns the SQL statement results as HashMap of String keys
	 * and String[] values for each row of data in the ResultSet. 
	 * @param theURL the jdbc url
	 * @param theUser the user id
	 * @param thePassword the password for the user
	 * @param key the column whose value is used as the HashMap key
	 * @param sql the query to select the data
	 * @return HashMap the data
	 */
	public static HashMap getQueryHashMap(String theURL, String theUser, String thePassword, String key, String sql){
		// Stays null if the connection, statement or query fails before the map is made, so
		// callers get null then; a query with no rows gives an empty map.
		HashMap theResults = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		
		try(
			Connection	con = ConnectionManager.getConnection(theURL, theUser, thePassword);){	
				try(Statement s = con.createStatement();){					
					rs = s.executeQuery(sql);
					rsmd = rs.getMetaData();
					int colCount = rsmd.getColumnCount();
					theResults = new HashMap();
					while(rs.next()) {
						String[] data = new String[colCount];
						for(int i = 0; i < data.length; i++) {
							data[i] = nullsToBlank(rs.getString(i+1));
						}
						// The key is the raw value of column label key in this row, so a NULL
						// value becomes a null key; rows sharing a key overwrite each other and
						// the last wins, e.g. rows (1,a) and (1,b) keyed on the first column leave
						// only 1 mapped to [1,b].
						theResults.put(rs.getString(key), data);
					}
				} 
		} catch (Exception imp) {
			// A failure after the map is made is logged and the rows read so far are returned.
			OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
		} finally {
			try {
				if(rs != null) {
					rs.close();
				}
			} catch (SQLException imp) {
				OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
			}
		}
		
		return theResults;
	}

	/**
	 * Method getNextValue gets the next value of the given sequence.
	 * @param theURL the jdbc url
	 * @param theUser the user id
	 * @param thePassword the password for the user
	 * @param sequence the name of the sequence to increment and return
	 * @return int the new value of the sequence
	 */
	public static int getNextValue(String theURL, String theUser, String thePassword, String sequence){
		// Stays 0 when the query yields no row or any step fails, so a 0 result can also mean
		// failure.
		int theResult = 0;
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT PUB." + sequence + ".NEXTVAL ");
		buffer.append("FROM SYSPROGRESS.SYSCALCTABLE");
		ResultSet rs = null;
		String sqlQry = buffer.toString();
		
		try (Connection	con = ConnectionManager.getConnection(theURL, theUser, thePassword);) {
			try (Statement s = con.createStatement();) {
				try (PreparedStatement pstmt = con.prepareStatement(sqlQry);) {
					rs = pstmt.executeQuery();						
					if(rs.next()) {
						theResult = rs.getInt(1);
					}
				} 
			} 
		} catch (Exception imp) {
			OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
		} finally {
			try {
				if(rs != null) {
					rs.close();
				}
			} catch (SQLException imp) {
				OECommonServicesPlugin.log(imp, "com.daltelin.pdt.core");
			}
		}

		return theResult;
	}

	/**
	 * Method nullsToBlank turns a null string into a blank one
	 * @param theStr the string to check for null
	 * @return String either theStr or a blank String
	 */
	static String nullsToBlank(String theStr) {
		String result = "";
		if(theStr == null) {
			return result;
		}
		else {
			return theStr;
		}
	}
	
	/**
	 * Method toConnectionURL transforms the given service name or port to a connection URL.
	 * @param hostName the name or address of the host server
	 * @param port     the port of the host server
	 * @param dbName   the name of the database
	 */
	public static String toConnectionURL(String hostName, String port, String dbName)
	{
		// replaceAll replaces every occurrence of each placeholder in the template set by
		// setDriverAndURL.
		String connectionURL = progressJdbcUrl;
		connectionURL = connectionURL.replaceAll("<host>", hostName);
		connectionURL = connectionURL.replaceAll("<dbname>", dbName);
		
		boolean portNumber = true;
		try
	    {
			Integer.parseInt(port);
	    }
	    catch(NumberFormatException nfe)
	    {
	    	portNumber = false;
	    }
	    if (portNumber)
	    {
	    	connectionURL = connectionURL.replaceAll("<port>", port);
	    	connectionURL = connectionURL.replaceAll("<serviceName-reference>", "");
	    }
	    else
	    {
	    	// The TYPE2 template has no service-name slot, so with it only the -1 port remains and
	    	// the service name does not appear.
	    	connectionURL = connectionURL.replaceAll("<port>", "-1");
	    	connectionURL = connectionURL.replaceAll("<serviceName-reference>", ";serviceName=" + port);
	    }
		
		return connectionURL;
	}
	
	/**
	 * Method setDriverAndURL sets the driver class and URL template for toConnectionURL().
	 * @param driverClass
	 * @param connectionDriverURL
	 */
	public static void setDriverAndURL(String driverClass, String connectionDriverURL)
	{
		// Replaces any earlier values; nothing checks that the URL template contains the
		// placeholders toConnectionURL fills.
		progressJdbcDriver = driverClass;
		progressJdbcUrl = connectionDriverURL;
	}
}
