/*
 * Accumulates SQL text and an ordered list of bind values, then binds value i to parameter i + 1
 * of a PreparedStatement prepared from that text. Callers must add exactly one token per ?
 * placeholder, in the order the placeholders appear, because binding is purely positional.
 */
package com.daltelin.core.dataaccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A tokenized statement is represented by text that can contain tokens to represent parameterized information.
 * After a statement is built, it can be tokenized by passing a preparedStatement and having the TokenizedStatement
 * class perform data type setting.  This shifts the responsibility from the calling code.  
 * 
 */
public class TokenizedStatement
{
	private StringBuffer statement = new StringBuffer();
	private List tokens = new ArrayList();
	/**
	 * When set, every token passes through convertJavaToDataSource before binding; the no-argument
	 * constructor leaves it null.
	 */
	private final IDataTypeConverter converter; 

	public TokenizedStatement()
	{
		this.converter = null;
	}

	public TokenizedStatement( IDataTypeConverter converter )
	{
		this.converter = converter; 
	}
	
	
	public void addStatementSection( String section )
	{
		statement.append( section );
	}
	
	public void addToken( Object token )
	{
		tokens.add( token );
	}
	
	public String getStatement()
	{
		return statement.toString();
	}
	
	
	public PreparedStatement tokenizeStatement( PreparedStatement prep ) throws DataException
	{
    	PreparedStatement ps = prep;
		
		try
		{
			for( int i=0; i<tokens.size(); i++)
			{
				Object o = tokens.get( i );

				if( converter != null )
				{
					o = converter.convertJavaToDataSource( o );
				}
	    	
				if( o == null )
				{
					// A null token is bound with setString rather than setNull.
					o = "";
				}

				// DecimalObjectID is tested first and is bound by its BigDecimal value.
				if(o instanceof DecimalObjectID)
				{
					ps.setBigDecimal(i + 1, (BigDecimal) ((IObjectID) o).getValue() );
					
				}
				else
				{
					if( o instanceof BigDecimal )
					{
					  	ps.setBigDecimal( i+1, (BigDecimal) o );
					}
					else if( o instanceof String )
					{
						// '*' wildcards become SQL '%' wildcards
						ps.setString( i+1, ( (String) o ).replace('*', '%') );
					}
					else if( o instanceof Integer )
					{
						ps.setInt( i+1, ( (Integer) o ).intValue() );
					}
					else if( o instanceof Boolean )
					{
						ps.setBoolean( i+1, ( (Boolean) o ).booleanValue() );
					}
					else if( o instanceof Timestamp )
					{
						ps.setTimestamp( i + 1, (Timestamp) o );
					}
					else
					{
	        		// Any other type is bound as its toString text.
	        		ps.setString( i+1, o.toString() );
					}
				}
			}
	    
		}
		catch( Exception e )
		{
			System.out.println( "Tokenization failure: " + e.getMessage() );
			// Binding stops at the failing token, and parameters already set stay on the
			// statement.
			throw new DataException( "Unable to substitute tokens.", e );
		}
    
		return ps;
	}
}
