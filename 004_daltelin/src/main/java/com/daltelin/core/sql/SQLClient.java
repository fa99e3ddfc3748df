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

public class SQLClient {

	public final static String TYPE2_PROGRESS_JDBC_DRIVER = "com.galletro.sql.jdbc.JdbcProgressDriver";
	public final static String TYPE2_PROGRESS_JDBC_URL = "jdbc:jdbcprogress:T:<host>:<port>:<dbname>";
	public final static String TYPE4_PROGRESS_JDBC_DRIVER = "com.ddtek.jdbc.openedge.OpenEdgeDriver";
	public final static String TYPE4_PROGRESS_JDBC_URL = "jdbc:datadirect:openedge://<host>:<port>;databaseName=<dbname><serviceName-reference>";
	
	private static String progressJdbcDriver;
	private static String progressJdbcUrl;
	
	/**
	 * Execute the commands from of a local file against a database.
	 * 
	 * @param url
	 * @param userName
	 * @param password
	 * @param scriptFile
	 */
	public static void execScript(String url, String userName, String password, String scriptFile) {		
		try {
		
			File file = new File( scriptFile );
			execScript(url, userName, password, file);
			
		} catch ( Exception ex ) {
			// This overload logs and swallows failures, while the File overload rethrows them.
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
		}
		
	}	
	
	/**
	 * Execute the commands from of a local file against a database.
	 * 
	 * @param scriptFile
	 * @throws Exception 
	 */
	public static void execScript(String url, String userName, String password, File scriptFile) throws Exception {		
		
		try {
		
			// Get Connection
			try (Connection conn = ConnectionManager.getConnection( url, userName, password )){
				try (BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream( scriptFile ) ) )) {
					// With autocommit on, lines that ran before a failing one stay committed.
					conn.setAutoCommit(true);
					String str;
					// Each line is sent as one whole statement, so a statement cannot span lines.
					while( (str = reader.readLine()) != null ) {
						if (str.trim().isEmpty()) {
							continue;
						}
						try (Statement st = conn.createStatement()) {
							st.executeUpdate( str );
						}
					}
				}
			}			

		} catch ( Exception ex ) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
			throw ex;
		}		
		
	}

	/**
	 * Return an ArrayList with the rows of a SQL query, each row as a String array.
	 * Note: NULL values are converted to blank string
	 * 
	 * @param url
	 * @param userName
	 * @param password
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public static ArrayList getQueryArrayList(String url, String userName, String password, String query) throws SQLException {
		
		ArrayList sequence = new ArrayList();
		
		try {
			
			try (Connection conn = ConnectionManager.getConnection( url, userName, password )) {
				try (Statement st = conn.createStatement()) {
					try (ResultSet rs = st.executeQuery( query )) {
						ResultSetMetaData rsmd = rs.getMetaData();
						int numColumns = rsmd.getColumnCount();
						while (rs.next()) {
							String[] record = new String[numColumns];
							for (int i = 0; i < record.length; i++) {
								// JDBC columns are 1-based, so index i fills from column i + 1.
								record[i] = nullsToBlank(rs.getString(i + 1));
							}
							sequence.add(record);
						}
					}
				}
			}
			
		
		} catch ( SQLException ex ) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
			throw ex;
		}
		

		return sequence;

	}	
		
	/**
	 * Same result as getQueryArrayList: one String array per row with nulls as blanks, and an
	 * empty list when no rows match.
	 */
	public static ArrayList getQueryList(String url, 
					  String userName, String password,
					  String query) throws SQLException {
		
		ArrayList sequence = new ArrayList();
		
		try {
			
			// Get Connection
			try (Connection conn = ConnectionManager.getConnection( url, userName, password )) {
				try (Statement st = conn.createStatement()) {
					try (ResultSet rs = st.executeQuery( query )) {
						ResultSetMetaData rsmd = rs.getMetaData();
						int numColumns = rsmd.getColumnCount();
						while( rs.next() ) {
							String[] record = new String[numColumns];
							for( int i=0; i<record.length; i++ ) {
								record[i] = nullsToBlank( rs.getString( i+1 ) );
							}
							sequence.add( record );
						}
					}
				}
			}			
			
		} catch ( SQLException ex ) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
			throw ex;
		}
		
		return sequence;
	}	
	
	public static HashMap getQueryHashMap(String url, 
			  							  String userName, String password,
			  							  String keyColumn, String query)  {
		
		// Stays null if connecting or querying fails, so callers must tell null (failure) from an
		// empty map (no rows).
		HashMap records = null;
		try {
			
			// Get Connection
			try (Connection conn = ConnectionManager.getConnection( url, userName, password )) {
				try (Statement st = conn.createStatement()) {
					try (ResultSet rs = st.executeQuery( query )) {
						ResultSetMetaData rsmd = rs.getMetaData();
						int numColumns = rsmd.getColumnCount();
						records = new HashMap();
						while( rs.next() ) {
							String[] record = new String[numColumns];
							for( int i=0; i<record.length; i++ ) {
								record[i] = nullsToBlank( rs.getString( i+1 ) );
							}
							// The key is the raw column value, unlike the blanked record values,
							// so it can be null. Rows with a repeated key replace the earlier row.
							records.put(rs.getString(keyColumn), record);
						}
					}
				}			
			}
			
		} catch ( Exception ex ) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
		}
		
		return records;		
	}
			
	
	/**
	 * Returns the next value of a database sequence, or 0 if none could be read.
	 * 
	 * @param url
	 * @param userName
	 * @param password
	 * @param sequenceName
	 * @return
	 */
	public static int getNextValue(String url, 
							String userName, String password,
							String sequenceName) {
		
		// Also returned when no row comes back, so 0 cannot be told apart from a real sequence
		// value of 0.
		int value = 0;
		
		try {
			
			// Query to get sequence next value
			String sqlQry
			  = "SELECT PUB." + sequenceName +
			    ".NEXTVAL FROM SYSPROGRESS.SYSCALCTABLE"; 
						
			try (Connection conn = ConnectionManager.getConnection( url, userName, password )) {
				try (Statement st = conn.createStatement()) {
					// Prepare Statement with the sequence name in the query text
					try (PreparedStatement pstmt = conn.prepareStatement( sqlQry )) {
						// Execute query and get returning value.
						try (ResultSet rs = pstmt.executeQuery()) {
							if (rs.next()) {
								value = rs.getInt(1);
							}
						}
					}
				}
			}
		} catch ( Exception ex ) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
		}
		
		return value;
	}


	/**
	 * Returns the given string, or a blank string if it is null.
	 * 
	 * @param string
	 * @return
	 */
	static String nullsToBlank(String string) {

		if (string == null) {
			return "";
		} else {
			return string;
		}

	}	

	/**
	 * Converts a host name to a valid JDBC connection URL.
	 * 
	 * @param host
	 * @return
	 */
	public static String toConnectionURL(String host, String portNumber, String databaseName) {
		
		boolean isNumber = true;
		try {
			Integer.parseInt(portNumber);
		} catch (NumberFormatException e) {
			isNumber = false;
		}
		// setDriverAndURL must run first, or this is null and the replaceAll calls throw.
		String url = progressJdbcUrl;
		url = url.replaceAll("<host>", host);
		url = url.replaceAll("<dbname>", databaseName);

		if (isNumber) {
			url = url.replaceAll("<port>", portNumber);
			// The type 2 template has no such placeholder, so this replacement and the serviceName
			// one change nothing there.
			url = url.replaceAll("<serviceName-reference>", "");
		} else {
			url = url.replaceAll("<port>", "-1");
			url = url.replaceAll("<serviceName-reference>", ";serviceName=" + portNumber);
		}
		return url;
	}
	
	/**
	 * Set driver and URL template used to establish the JDBC connection.
	 */
	public static void setDriverAndURL(String driver, String url) {
		progressJdbcDriver = driver;
		progressJdbcUrl = url;
	}

}
