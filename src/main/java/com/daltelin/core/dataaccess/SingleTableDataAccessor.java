/*
 * Runs single SQL statements that read, count, insert, update or delete rows over a database
 * connection, and maps the results to Row and Column objects. Each public operation opens the
 * connection and builds its SQL text and ordered bind values in a TokenizedStatement. It then
 * binds them into a PreparedStatement from the same connection, executes it, and closes the
 * connection and statement in finally. The WHERE, FROM and ORDER BY text comes from inherited
 * generator methods, and writes qualify the table with getSchema(). Reads turn each result column
 * into a Column, taking labels from the schema map when one is set, while writes run between
 * beginTransaction and endTransaction.
 */
package com.daltelin.core.dataaccess;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The SingleTableDataAccessor is a simple data accessor implementation that can
 * work with objects associated with a single table.
 */
public class SingleTableDataAccessor extends AbstractAccessor implements IDataAccessor
{
	/**
	 * Constructor that declares a connection for data access.
	 * @param connection the database connection to use.
	 */
	public SingleTableDataAccessor(IDatabaseConnector connection) 
	{
		// All configuration is held by AbstractAccessor; this class adds no state of its own.
		super( connection );
	}	
	
	/**
	 * Constructor that accepts a connection and schema map to use for data access.
	 * @param connection the database connection to use.
	 * @param schemaMap SchemaMap instance to help with data type conversions.
	 */
	public SingleTableDataAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap)
	{
		super( connection, schemaMap );		
	}

	public SingleTableDataAccessor(IDatabaseConnector connection, String schema)
	{
		super( connection, schema );
	}

	public SingleTableDataAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap, String schema)
	{
		super( connection, schemaMap, schema );		
	}

	/**
	 * Constructor that declares a connection for data access and a converter to use
	 * when converting between java classes and data source specific classes.
	 * @param connection the database connection to use.
	 * @param converter the converter to use.
	 */	
	public SingleTableDataAccessor(IDatabaseConnector connection, IDataTypeConverter converter)
	{
		super( connection, converter );
	}

	/**
	 * Constructor that accepts a connection and schema map to use for data access
	 * and a converter to use during data access.
	 * @param connection the database connection to use.
	 * @param schemaMap is a schema map to help manage entities and attributes
	 * @param converter the converter to use.
	 */
	public SingleTableDataAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap, IDataTypeConverter converter)
	{
		super( connection, schemaMap, converter );		
	}
	
	/**
	 * Constructor that declares a connection for data access and a converter to use
	 * when converting between java classes and data source specific classes.
	 * 
	 * @param connection
	 *            the database connection to use.
	 * @param converter
	 *            the converter to use.
	 */
	public SingleTableDataAccessor(IDatabaseConnector connection,
			IDataTypeConverter converter, String schema) {
		super(connection, converter, schema);
	}

	/**
	 * Constructor that accepts a connection and schema map to use for data
	 * access and a converter to use during data access.
	 * 
	 * @param connection
	 *            the database connection to use.
	 * @param schemaMap
	 *            is a schema map to help manage entities and attributes
	 * @param converter
	 *            the converter to use.
	 */
	public SingleTableDataAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap,
			IDataTypeConverter converter, String schema) {
		super(connection, schemaMap, converter, schema);
	}

	/**
	 * This method supports passing in a row which will be used to tell this
	 * accessor instance what row to count.
	 * @param selectionRow the selectionRow object
	 * @throws DataException if count failed.
	 * @return count of the number of rows the statement selects.
	 */
	public int countRows(Row selectionRow) throws DataException
	{
		// Stays 0 if the query returns no row.
		int retval = 0;
		PreparedStatement ps = null;
		try
		{
			getConnection().createConnection();
			
			// The converter is passed in so that every token, including those added by the WHERE
			// generator, is converted to a data-source value when bound.
			TokenizedStatement stmt = new TokenizedStatement( getConverter() );
			stmt.addStatementSection( "SELECT COUNT(*) " );

			// Keys and values are both table names; the map serves only as a set of tables for the
			// FROM clause.
			Map tableList = new HashMap();
			
			// add the selection information to the list of tables.
			if( !( selectionRow.getTableName().equalsIgnoreCase("Row.RESULTSET") ) )
			{
				// Row.RESULTSET marks a row that is not tied to a real table, so such a selection
				// row adds no table.
				if( selectionRow.getTableName() != null )
				{
					tableList.put( selectionRow.getTableName(), selectionRow.getTableName() );
				}
			}

			stmt.addStatementSection( generateFromClause( tableList ) + " " );
		
			// The WHERE text and its bind tokens go into the same statement, which keeps
			// placeholders and tokens in matching order.
			stmt = generateWhereClause( stmt,selectionRow );
        
			// now have a complete statement.
        
			ps = stmt.tokenizeStatement( getConnection().prepareStatement( stmt.getStatement() ) );
			// Try-with-resources closes the result set; the prepared statement is closed in
			// finally.
			try (ResultSet rs = ps.executeQuery();)
			{
				if( rs.next() )
				{
					// COUNT(*) yields a single row, read from column 1.
					retval = rs.getInt( 1 );
				}
			}
		}
		catch( DataException e )
		{
			// Rethrown unchanged so the generic catch below does not wrap a DataException a second
			// time.
			throw e;
		}
		catch( Exception e ) 
		{
			throw new DataException( "Read failed.", e );
		}
		finally
		{
			// The connection is closed on every path, whether the call succeeds or fails.
			getConnection().closeConnection();
			try 
			{
				if ( null != ps ) 
				{
					ps.close();
				}
			} 
			catch (SQLException e)
			{
				// A failure to close the statement is logged rather than thrown, so it cannot
				// replace an exception already leaving the try block.
				OECommonServicesPlugin.log( e, "com.daltelin.pdt.core" );
			}			
		}	
		return retval;
	}
	
	
	/**
	 * Provides a method that can execute a select clause and return only distinct result rows.
	 * @param columns the list of column details retrieve from the data source.
	 * @param selectionRow the Row object that has the fields that will form the where clause that restrict the rows which will be returned. 
	 * <null> indicates no restriction is to be performed.
	 * @param sortColumns the list of columns which will be used if sorting is necessary.  <null> indicates no ordering is to be performed. 
	 * @return a List of Row objects that represent rows returned by the where clause passed in to the method.
	 * @throws DataException if read failed
	 */
	public List readDistinct(Column[] columns, Row selectionRow, Column[] sortColumns) throws DataException
	{
		// DISTINCT is placed right after SELECT, giving SELECT DISTINCT followed by the field
		// list.
		return read( "DISTINCT", columns, selectionRow, sortColumns );
	}	

	/**
	 * Provides a method that can execute a select clause and return the detail rows.
	 * @param columns the list of column details retrieve from the data source.
	 * @param selectionRow the Row object that has the fields that will form the where clause that restrict the rows which will be returned. 
	 * <null> indicates no restriction is to be performed.
	 * @param sortColumns the list of columns which will be used if sorting is necessary.  <null> indicates no ordering is to be performed. 
	 * @return a List of Row objects that represent rows returned by the where clause passed in to the method.
	 * @throws DataException if read failed.
	 */
	public List read(Column[] columns, Row selectionRow, Column[] sortColumns) throws DataException
	{
		// An empty modifier leaves a plain SELECT followed by an extra space.
		return read( "", columns, selectionRow, sortColumns );
	}


	private List read(String selectModifier, Column[] columns, Row selectionRow, Column[] sortColumns) throws DataException 
	{
		// Rows are kept in result-set order.
		List rows = new LinkedList();
		PreparedStatement ps = null;
		try 
		{
			getConnection().createConnection();
			
			TokenizedStatement stmt = new TokenizedStatement( getConverter() );
			stmt.addStatementSection( "SELECT " + selectModifier + " " );
			stmt.addStatementSection(generateFieldList(columns) + " ");
			// Collects the tables named by the selected columns, the sort columns and the
			// selection row, one entry per distinct name; its size later decides what kind of Row
			// each result becomes.
			Map tableList = new HashMap();
            
			// From all of the selected columns, figure out the tables to add 
			// to the from clause
			if( ( columns != null) && ( columns.length > 0 ) )
			{
				for( int i=0; i<columns.length;i++)
				{
					if( columns[i].getTableName() != null )
					{
						tableList.put(columns[i].getTableName(),
								columns[i].getTableName());
					}
				}
			}
			
            
			// add order by information to the list of tables.
			if( ( sortColumns != null) && ( sortColumns.length > 0 ) )
			{
				for( int i=0; i<sortColumns.length;i++)
				{
					if( sortColumns[i].getTableName() != null )
					{
						tableList.put(sortColumns[i].getTableName(),
								sortColumns[i].getTableName());
					}
				}
			}
            
            
			// add the selection information to the list of tables.
			if( ( selectionRow != null ) && !( selectionRow.getTableName().equalsIgnoreCase("Row.RESULTSET") ) )
			{
				if( selectionRow.getTableName() != null )
				{
					tableList.put( selectionRow.getTableName(), selectionRow.getTableName() );
				}
			}
		
        
			// The FROM clause lists every collected table; columns without a table name add
			// nothing to it.
			stmt.addStatementSection(generateFromClause(tableList) + " ");
			stmt = generateWhereClause( stmt,selectionRow );
			
			// The sort text is appended after the WHERE clause, and generateOrderByClause receives
			// sortColumns even when it is null.
			stmt.addStatementSection(" " + generateOrderByClause(sortColumns) + " ");
        
			// now have a complete statement.
			ps = stmt.tokenizeStatement( getConnection().prepareStatement( stmt.getStatement() ) );
			try (ResultSet rs = ps.executeQuery();)
			{
				// The metadata supplies each column's table, name, SQL type, label and
				// nullability, which drive the Column construction below.
				ResultSetMetaData rsmd = rs.getMetaData();
	            
				int columnCount = rsmd.getColumnCount();
	            
				while(rs.next()) 
				{
					// For example, selecting CUST.NAME and ORDER.NUM collects two tables, so each
					// result is built as new Row(). Selecting only CUST columns with a CUST
					// selection row collects one table, so each Row is named after that table.
					Row row = null;
	                
					// is it a multi table selection?
					if( tableList.size() > 1 )
					{
						// yes -- this will end up being a RESULT SET row
						row = new Row(); 
					}
					else
					{
						// With a single table, the table name the driver reports for column 1
						// names the row; when the driver reports none, the one collected table
						// name is used instead.
						String tableName = rsmd.getTableName( 1 );
						
						if( ( tableName == null ) || ( "".equals( tableName ) ) )
						{
							Iterator iter = tableList.keySet().iterator();
							tableName = (String) iter.next();
							if( tableName == null )
							{
								// this is a temp/expression table
								tableName = "Row.RESULTSET";
							}
						}
						
						
						// The name is passed through stripSchema before the Row is created, and
						// the same is done for each column below, so row and column table names
						// match.
						tableName = stripSchema( tableName );
						// now instantiate a new row
						row = new Row( tableName );
					}        
		                
					// Marks the row as read from the database.
					row.setDBRow( true );
					for( int i=1; i<=columnCount; i++ )
					{
						// Each column takes its own table name from the metadata and falls back to
						// the row's table name when the driver gives none.
						String tableName = rsmd.getTableName( i );
						
						if( ( tableName == null ) || ( "".equals( tableName ) ) )
						{
							// this is a temp/expression table
							tableName = row.getTableName();
						}
						
						tableName = stripSchema( tableName );
						
						Column col = null;
						// With a schema map, the column label comes from the mapping for
						// getSchema(), the table and the column name; a lookup that finds no
						// mapping throws and ends the whole read.
						if( getSchemaMap() != null )
						{
							ColumnMap cm = getSchemaMap().getColumnMapByDataSource( getSchema(), tableName, rsmd.getColumnName( i ) );
		    		    	col = new Column( tableName, rsmd.getColumnName( i ), rsmd.getColumnType( i ), cm.getLabel(), rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls);
						}
						// Without a schema map, the label is the driver's column label. In both
						// cases a column is marked mandatory when the driver reports
						// columnNoNulls.
						if( col == null )
						{
							col = new Column(tableName,rsmd.getColumnName(i),rsmd.getColumnType(i), rsmd.getColumnLabel(i), rsmd.isNullable(i) == ResultSetMetaData.columnNoNulls );
						}
		    		    
		    		    
		    		    // Only these six SQL types are read, and any other type aborts the read
		    		    // with its type code in the message. getInt and getBoolean return 0 and
		    		    // false for SQL NULL, so INTEGER and BIT columns never hold null.
		    		    switch( rsmd.getColumnType( i ) )
		    		    {
		    		    case java.sql.Types.VARCHAR:
		    		    	col.setColumnValue( rs.getString( i ) );
		    		    	break;
		    		    case java.sql.Types.INTEGER:
		    		    	col.setColumnValue( new Integer( rs.getInt( i ) ) );
		    		    	break;
		    		    case java.sql.Types.DECIMAL:
		    		    	col.setColumnValue( rs.getBigDecimal( i ) );
		    		    	break;
						case java.sql.Types.NUMERIC:
							col.setColumnValue( rs.getBigDecimal( i ) );							
							break;		    		    	
		    		    case java.sql.Types.BIT:
		    		    	col.setColumnValue( rs.getBoolean( i ) );
		    		    	break;
		    		    case java.sql.Types.TIMESTAMP:
		    		    	col.setColumnValue(rs.getTimestamp( i ) );
		    		    	break;
		    		    default:
		    		    	throw new DataException( "Unsupported data type: " + rsmd.getColumnType(i) );
		    		    }
		    		    
	    		    	// decimal columns whose name ends with _id hold object IDs
	    		    	if(  (col.getDataType() == java.sql.Types.DECIMAL || col.getDataType() == java.sql.Types.NUMERIC) && (col.getColumnName().indexOf("_") != -1) ) {
	    		    		// Applies only to a DECIMAL or NUMERIC column whose name contains an
	    		    		// underscore. CUST_ID splits into CUST and ID, so its BigDecimal is
	    		    		// wrapped in a DecimalObjectID; ID_CODE splits into ID and CODE and
	    		    		// stays a number.
	    		    		String[] tmp = col.getColumnName().split("_");
	    		    		//if the last part of the column name has an ID identifier then it is the ID for that table.
	    		    		if(tmp[tmp.length - 1].equalsIgnoreCase("ID")) {
	    		    			IObjectID obj = new DecimalObjectID((BigDecimal)col.getColumnValue());
	    		    			col.setColumnValue(obj);
	    		    		}
	    		    	}

		    		    // Conversion runs after the ID wrapping, so for a name ending in _ID the
		    		    // converter sees the value already wrapped.
		    		    if( getConverter() != null )
		    		    {
		    		    	int[] supportedTypes = getConverter().typesDataSourceToJava();
		    		    	// convert the value if the converter supports the column's type.
		    		    	for( int j=0; j< supportedTypes.length;j++)
		    		    	{
		    		    		// The value is converted at most once, and only when the column's
		    		    		// SQL type is in the converter's typesDataSourceToJava list.
		    		    		if( supportedTypes[j] == col.getDataType() )
		    		    		{
		    		    			col.setColumnValue( getConverter().convertDataSourceToJava( col ) );
		    		    			break;
		    		    		}
		    		    	}
		    		    }
		    		    
		    		    //assign the column into the row
		    		    row.addColumn( col );						
					}
				
		    	    // Each Row holds every column of one result row, in result-set column order.
		    	    rows.add(row);
				}
			}
        
		}
		catch( DataException e )
		{
			throw e;
		}
		catch( Exception e ) 
		{
			// Any failure other than a DataException is wrapped, with the original exception as
			// its cause.
			throw new DataException( "Read failed.", e );
		}
		finally
		{
			getConnection().closeConnection();
			try 
			{
				if( null != ps ) 
				{
					ps.close();
				}
			} 
			catch (SQLException e)
			{
				OECommonServicesPlugin.log( e, "com.daltelin.pdt.core" );
			}			
		}

		return rows;
	}

	/**
	 * Inserts the given rows into their tables within one transaction. Every column of a row
	 * is added to the insert statement.
	 * @param rows the rows that will be inserted.
	 * @throws DataException when insert of row list failed
	 */
	public void create( List rows ) throws DataException
	{
		PreparedStatement ps = null;
		try
		{
			getConnection().createConnection();
            
			// One transaction covers every row in the list; endTransaction is reached only after
			// the last insert succeeds.
			getConnection().beginTransaction();

			Iterator iter = rows.iterator();
			while( iter.hasNext() )
			{
				Row row = (Row) iter.next();

				// A result-set row names no real table, so it cannot be inserted; any rows before
				// it in the list have already been executed inside the open transaction.
				if( row.getTableName().equalsIgnoreCase("Row.RESULTSET") )
				{
					throw new DataException( "Cannot insert rows for a result set row.", null );
				}
	        	
				// Created without a converter, so inserted values are bound as given, with no
				// Java-to-data-source conversion.
				TokenizedStatement stmt = new TokenizedStatement();
				stmt.addStatementSection( "INSERT INTO " );
			   
				// The table is qualified with getSchema(); for example, schema PUB and table CUST
				// give INSERT INTO PUB.CUST.
				stmt.addStatementSection( getSchema() + "." + row.getTableName() + " " );
			   
	        	
				StringBuffer colNames = new StringBuffer( "( " );
				StringBuffer colValues = new StringBuffer( " VALUES (" );
	        	
				// For example, columns NAME and CITY build "( NAME, CITY )" and " VALUES (?, ? )";
				// the separator is added before every column after the first.
				int count = 0;
				Iterator colIter = row.columns();
				while( colIter.hasNext() )
				{
					if( count > 0 )
					{
						colNames.append( ", " );
						colValues.append( ", " );
					}
	            	
	            	
					String colName = (String) colIter.next();
					Column col = row.getColumn( colName );
	            	
					colNames.append( col.getColumnName() );
					colValues.append( "?" );
	            	
					// unset object IDs of mandatory or ID columns are retrieved before inserting
					if( col.getColumnValue() instanceof IObjectID)
					{
						// An object ID that is not yet set is filled by retrieveValue before
						// binding, but only when the column is mandatory or isIDColumn reports it
						// as an ID column; other unset IDs are bound as they are.
						IObjectID id = (IObjectID)col.getColumnValue();
						if( !id.isSet() && ( col.isMandatory() || isIDColumn(row,col) ) )
						{
							id.retrieveValue();
						}
					}
					
					// Tokens are added in the same order as the ? placeholders, which
					// tokenizeStatement relies on when it binds by position.
					stmt.addToken( col.getColumnValue() );
					count++;
				}
				colNames.append( " )" );
				colValues.append( " )" );
	
				stmt.addStatementSection( colNames.toString() + colValues.toString() );
	
				// now have a complete statement.
				ps = stmt.tokenizeStatement( getConnection().prepareStatement( stmt.getStatement() ) );
				// Each row is executed as soon as its statement is built.
				ps.executeUpdate();
			}
            
			getConnection().endTransaction();
				
		}
		catch (DataException e)
		{
			throw e;
		}
		catch (Exception e) 
		{
			throw new DataException( "Insert failed.", e );
		}
		finally 
		{
			getConnection().closeConnection();
			try 
			{
				if ( null != ps ) 
				{
					ps.close();
				}
			} 
			catch (SQLException e)
			{
				OECommonServicesPlugin.log( e, "com.daltelin.pdt.core" );
			}			
		}
	}
	
	/**
	 * Updates the rows indicated by the where clause with the values passed in.  
	 * @param selectionRow is the row that will be used to generate the where clause
	 * @param updateRow is the row whose values will be used to generate the update-set portion of the statement.
	 * @throws DataException when update is failed
	 */
	public void update(Row selectionRow, Row updateRow) throws DataException 
	{
		PreparedStatement ps = null;
		try
		{
			//TODO: validate the input parameters...
            
			if( updateRow.getTableName().equalsIgnoreCase("Row.RESULTSET") )
			{
				// Result-set rows are rejected before any connection is opened.
				throw new DataException( "Cannot update rows for a result set row.", null );
			}
        	
			getConnection().createConnection();
				
			TokenizedStatement stmt = new TokenizedStatement();
			stmt.addStatementSection( "UPDATE " );
           
			// For example, schema PUB and table CUST with columns NAME and CITY give UPDATE
			// PUB.CUST SET NAME = ?, CITY = ?.
			stmt.addStatementSection( getSchema() + "." + updateRow.getTableName() );
           
			stmt.addStatementSection( " SET " );
        	
			int count = 0;
			Iterator colIter = updateRow.columns();
			while( colIter.hasNext() )
			{
				if( count > 0 )
				{
					stmt.addStatementSection( ", " );
				}
            	
            	
				String colName = (String) colIter.next();
				Column col = updateRow.getColumn( colName );
            	
				stmt.addStatementSection( col.getColumnName() + " = ?" );
            	
				// The SET tokens follow column order, and the WHERE clause added afterwards places
				// its placeholders after them.
				stmt.addToken( col.getColumnValue() );
				count++;
			}
        	
			stmt.addStatementSection( " " );
			// With a null selection row no WHERE clause is added, so the statement updates every
			// row of the table.
			if( selectionRow != null )
			{
				stmt = generateWhereClause( stmt,selectionRow );
			}
   	
    	
			// The transaction begins only after the statement text is complete and wraps just the
			// single execute.
			getConnection().beginTransaction();
            
			ps = stmt.tokenizeStatement( getConnection().prepareStatement( stmt.getStatement() ) );
			ps.executeUpdate();
            
			getConnection().endTransaction();
				
		}
		catch( DataException e )
		{
			throw e;
		}
		catch( Exception e ) 
		{
			throw new DataException( "Update failed.", e );
		}
		finally 
		{
			getConnection().closeConnection();
			try 
			{
				if ( null != ps ) 
				{
					ps.close();
				}
			} 
			catch (SQLException e)
			{
				OECommonServicesPlugin.log( e, "com.daltelin.pdt.core" );
			}			
		}			
	}

	/**
	 * Performs the delete operation for the rows indicated by the values in the selectionRow object.
	 * @param selectionRow the row that will be used to generate the where clause that will be used to delete the rows.
	 * @throws DataException when the delete is failed
	 * 
	 */
	public void delete( Row selectionRow ) throws DataException 
	{
		PreparedStatement ps = null;
		try
		{
			//TODO: validate the input parameters...
            
			if( selectionRow.getTableName().equalsIgnoreCase("Row.RESULTSET") )
			{
				// Rejected before any connection is opened.
				throw new DataException( "Cannot delete rows for a result set row.", null );
			}

			getConnection().createConnection();

			TokenizedStatement stmt = new TokenizedStatement();
			stmt.addStatementSection( "DELETE FROM " );
			// The table is qualified with getSchema(), as in create and update.
			stmt.addStatementSection( getSchema() + "." + selectionRow.getTableName() + " "  );
			
			// The WHERE clause alone limits which rows are deleted; its placeholders and tokens
			// come from generateWhereClause.
			if( selectionRow != null )
			{
				stmt = generateWhereClause( stmt,selectionRow );
			}
    	
    	
			// As in update, the transaction wraps only the one execute.
			getConnection().beginTransaction();
            
			ps = stmt.tokenizeStatement( getConnection().prepareStatement( stmt.getStatement() ) );
			ps.executeUpdate();
            
			getConnection().endTransaction();
				
		}
		catch (DataException e)
		{
			throw e; 
		}
		catch( Exception e ) 
		{
			throw new DataException( "Delete failed.", e );
		}
		finally 
		{
			getConnection().closeConnection();
			try 
			{
				if ( null != ps ) 
				{
					ps.close();
				}
			} 
			catch (SQLException e)
			{
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}			
		}
	}
}
