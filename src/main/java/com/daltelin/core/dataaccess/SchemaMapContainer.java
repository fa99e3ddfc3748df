/*
 * Reads a schema-mapping XML stream once, during construction, into a map of SchemaMap objects
 * keyed by upper-cased schema name, then answers lookups of row and column mappings against that
 * map. The constructor parses the stream into a DOM and walks every schema-map element depth
 * first. It creates a SchemaMap for each schema element, a RowMap for each table element inside
 * it, and a ColumnMap for each column element inside that table. Lookup methods check their string
 * arguments, find the schema entry, and hand table and column matching to SchemaMap and RowMap.
 * The overloads without a schema argument use PUB.
 */
package com.daltelin.core.dataaccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is responsible for parsing the file provided and create the required DataAccess objects for them.
 * The schema maps read from the file are kept by their upper-case schema name.
 */
public class SchemaMapContainer
{
	// schema mapping file tags
	
	/**
	 * String - Used as tag for schema mapping
	 */
	public static final String SCHEMA_MAP_TAG    = "schema-map";
	
	/**
	 * String - new Schema
	 */
	public static final String NEW_SCHEMA_TAG    ="schema";
	/**
	 * String - schema name attribute
	 */
	public static final String SCHEMA_NAME       ="name";
	
	
	/**
	 * String - new table
	 */
	public static final String NEW_TABLE_TAG	   = "table";
	/**
	 * String - table name
	 */
	
	public static final String TABLE_NAME 		 = "name";
	/**
	 * String - table mapping attribute
	 */
	public static final String TABLE_NAME_MAPTO	 = "map-to";
	
	/**
	 * String - new column
	 */
	public static final String NEW_COLUMN_TAG 	 = "column";
	/**
	 * String - column name attribute
	 */
	public static final String COLUMN_NAME	   = "name";
	/**
	 * String - column mapping attribute
	 */
	public static final String COLUMN_NAME_MAPTO = "map-to";
	/**
	 * String - JDBC type attribute
	 */
	public static final String JDBC_TYPE		   = "jdbc-type";
	/**
	 * String - Java type attribute
	 */
	public static final String JAVA_TYPE		   = "type";
	/**
	 * String - mandatory attribute
	 */
	public static final String MANDATORY		 = "mandatory";
	/**
	 * String - table id attribute
	 */
	public static final String TABLE_ID 		 = "table-id";
	/**
	 * String - column label attribute
	 */
	public static final String COLUMN_LABEL	   = "label";
	
	/**
	 * Name the caller gives for the stream; it appears in the parse error message and is returned
	 * by getFileName, but it is never opened.
	 */
	private final String fileName;
	/**
	 * DOM of the whole mapping file; only buildSchemaMap reads it, and only during construction.
	 */
	private final Document doc;
	/**
	 * Maps an upper-cased schema name to its SchemaMap. A second schema element whose name differs
	 * only in case replaces the earlier one, because put overwrites the key: schemas named pub and
	 * PUB both land under PUB, and only the later one survives.
	 */
	private Map schemaMap = new HashMap();	
	
	/**
	 * Parses the schema map file file and fixups columnmap and rowmap 
	 * @param file java.io.InputStream object of schema-map file
	 * @param name of the schema map 
	 * @throws DataException if error is encountered while parsing file.
	 */	
	public SchemaMapContainer( String name,InputStream file ) throws DataException
	{
		// The name is checked before the stream, so a call with both arguments null reports the
		// missing name.
		if( name == null)
		{
			throw new DataException( "File name is not specified" );
		}

		if( file == null )
		{
			throw new DataException( "Specified file " + name + " does not exists" );
		}

		// Assigned before parsing because parseXMLFile puts fileName into its error message.
		this.fileName = name;
		doc = parseXMLFile(file, false);		
		// Must run after parsing because it reads doc; once the constructor returns, schemaMap is
		// complete and none of the methods here changes it.
		buildSchemaMap();		
	}
	
	/**
	 * Iterate through every node to get schema name,table name, table mapto, column name, column mapto, jdbc type, 
	 * type, mandatory, table id, column label 
	 */
	private void buildSchemaMap()
	{
		// Every schema-map element in the document is a starting point, in document order; the
		// top-level call passes a null parent because a schema-map element carries no mapping
		// object of its own.
		NodeList list = doc.getElementsByTagName( SCHEMA_MAP_TAG );
		
		for( int i=0;i<list.getLength();i++)
		{
			Node node = list.item(i);
			recurseNodes( node, null );
		}
	}
	
	/**
	 * Iterate through each node,schemaname, table name table mapto, column name, column mapto, jdbc type, 
	 * type, mandatory, table id, column label
	 * 
	 * @param node org.w3c.dom.Node type
	 * @param parent
	 */
	private void recurseNodes( Node node, Object parent)
	{
		String nodeName = node.getNodeName();
		Object newNode = null;
		
		// Only this tag is matched ignoring case; schema, table and column must be spelled exactly
		// in lower case.
		if( nodeName.equalsIgnoreCase( SCHEMA_MAP_TAG ) )
		{
			// nothing
			newNode = null;
		}
		else if( nodeName.equals( NEW_SCHEMA_TAG ) )
		{
			NamedNodeMap attrList = node.getAttributes();
			Node schemaNameNode = attrList.getNamedItem( SCHEMA_NAME);
			// The name attribute is read without a null check, so every schema element must carry
			// one.
			SchemaMap mapObject = new SchemaMap(  schemaNameNode.getNodeValue() );
			// use uppercase for scema map hash for case insensitivity
			schemaMap.put( mapObject.getSchemaName().toUpperCase(), mapObject );
			newNode = mapObject;
		}
		else if( nodeName.equals( NEW_TABLE_TAG ) )
		{
			NamedNodeMap attrList = node.getAttributes();			
			// RowMap reads its own settings from the element's attribute list.
			RowMap rowMap = new RowMap( attrList );

			// the parent node is the SchemaMap this row map belongs to
			((SchemaMap)parent).addRowMap( rowMap );			
			// Becomes the parent handed to this table's children, which is how each column element
			// reaches its RowMap.
			newNode = rowMap;
		}
		else if( nodeName.equals( NEW_COLUMN_TAG ) )
		{
			NamedNodeMap attrList = node.getAttributes();			
			ColumnMap colMap = new ColumnMap( attrList );
			
			// the parent node is the RowMap this new column belongs to
			((RowMap)parent).addColumnMap( colMap );
		}
		else 
		{
			// Text nodes, comments and unrecognized elements stop here, so nothing nested inside
			// an unrecognized element is mapped.
			return;
		}
		
		// The object built at this level is passed down, so the casts on the next level hold only
		// for the nesting schema-map > schema > table > column. For example, a column inside a
		// table inside schema PUB is added to that table's RowMap, which is already in PUB's
		// SchemaMap.
		NodeList list = node.getChildNodes();
		
		for( int i=0;i<list.getLength();i++)
		{
			Node childNode = list.item( i );
			recurseNodes( childNode, newNode );
		}		
	}
	
	private Document parseXMLFile(InputStream in, boolean validating) throws DataException
	{
		Document d = null;
		try
		{

			// The access properties and the secure-processing feature are set on the factory
			// before newDocumentBuilder, because a builder takes its settings from the factory
			// when it is created.
			javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
			factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
			factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", Boolean.TRUE);
			
			// The constructor always passes false, so the document is never validated against a
			// DTD.
			factory.setValidating(validating);
			javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
			d = builder.parse(in);			
		}
		catch (SAXException | ParserConfigurationException | IOException e)
		{
			// The ? in the message is replaced by the stream's name; for example, a name of
			// map.xml gives "Unable to parse the schema map file map.xml". The original exception
			// is kept as the cause.
			throw new DataException( "Unable to parse the schema map file ?".replace("?", fileName), e );
		}
		
		return d;
	}
	
	/**
	 * SchemaMap getter
	 * @return  fileName of the schemap
	 */
	public String getFileName()
	{
		return fileName;
	}


	/**
	 * Get ColumnMap from the PUB SchemaMap
	 * @param tableName is name of table
	 * @param columnName is name of column
	 * @return ColumnMap Native  columnmap.
	 * @throws SchemaMapNotFoundDataException if the schema map is not found
	 * @throws RowMapNotFoundDataException if specified table is not found.
	 * @throws ColumnMapNotFoundDataException if column is not found.
	 */
	public ColumnMap getColumnMapByDataSource( String tableName, String columnName )
	   throws SchemaMapNotFoundDataException, RowMapNotFoundDataException,
	       ColumnMapNotFoundDataException
	{
		// Same as the four-argument form with the schema fixed to PUB.
		return getColumnMapByDataSource("PUB", tableName,columnName);
	}

	/**
	 * Get ColumnMap from a SchemaMap
	 * @param schema name of the schema
	 * @param tableName is name of table
	 * @param columnName is name of column
	 * @return ColumnMap Native  columnmap.
	 * @throws SchemaMapNotFoundDataException if the schema map is not found or a name is not specified
	 * @throws RowMapNotFoundDataException if specified table is not found.
	 * @throws ColumnMapNotFoundDataException if column is not found.
	 */
	public ColumnMap getColumnMapByDataSource(String schema, String tableName,
			String columnName) throws SchemaMapNotFoundDataException,
			RowMapNotFoundDataException, ColumnMapNotFoundDataException 
    {

		// All three names must be non-null and non-empty; a missing table or column is also
		// reported as SchemaMapNotFoundDataException.
		if (checkNotNullAndEmpty(schema)
				&& checkNotNullAndEmpty(tableName)
				&& checkNotNullAndEmpty(columnName)) 
		{
			// The schema and table are resolved first, and a missing schema throws before any
			// column lookup runs.
			return getRowMapByDataSource(schema, tableName).getColumnMapByName(
					columnName);
		} else
		{
			throw new SchemaMapNotFoundDataException(
					"Table/Column name is not specified");
		}
	}
	
	private boolean checkNotNullAndEmpty(String entity)
	{
		// Only null and zero-length strings fail; a string of blanks passes.
		if(entity != null && !"".equals(entity))
		{
			return true;
		}
		return false;
	}
		
	/**
	 * Get the ColumnMap mapped to the given attribute of the given entity.
	 * @param entity the entity name
	 * @param attributeName the attribute name
	 * @return the matching ColumnMap
	 * @throws DataException if an argument is empty or the entity is not found
	 */
	public ColumnMap getColumnMapByEntity( String entity, String attributeName)
		throws DataException
	{
		if (checkNotNullAndEmpty(entity)
				&& checkNotNullAndEmpty(attributeName)) 
		{
			// The row map comes from the PUB schema through getRowMapByEntity, and the attribute
			// is then resolved by that row map's getColumnMapByMapTo.
			return getRowMapByEntity(entity).getColumnMapByMapTo(attributeName);
		} else
		{
			throw new DataException("Attribute is empty or entity not found");
		}
	}
	
	
	/**
	 * get the RowMapNative by table name
	 * @param tableName is name of table
	 * @return RowMapNative 
	 * @throws SchemaMapNotFoundDataException if specified schema map is not found.
	 * @throws RowMapNotFoundDataException if specified table is not found.
	 */	
	public RowMap getRowMapByDataSource( String tableName)
	throws SchemaMapNotFoundDataException, RowMapNotFoundDataException
	{
		if (checkNotNullAndEmpty(tableName))
		{
			// An empty table name is rejected here with the same exception type the two-argument
			// form throws.
			return getRowMapByDataSource("PUB", tableName);
		} else 
		{
			throw new SchemaMapNotFoundDataException(
					"Table name is not specified");
		}
	}
	/**
	 * get the RowMapNative by table name
	 * @param schema is name of the schema
	 * @param tableName is name of table
	 * @return RowMapNative 
	 * @throws SchemaMapNotFoundDataException if specified schema map is not found.
	 * @throws RowMapNotFoundDataException if specified table is not found.
	 */
	public RowMap getRowMapByDataSource( String schema, String tableName)
		throws SchemaMapNotFoundDataException, RowMapNotFoundDataException
	{
		// Schema names are upper-cased to match the keys written in recurseNodes, so pub, Pub and
		// PUB all find the same entry; table-name matching is left to SchemaMap.getRowMapByName.
		if( (checkNotNullAndEmpty(schema)) && ( ( checkNotNullAndEmpty(tableName)
				&& schemaMap.containsKey(schema.toUpperCase() ) )))
		{				
			return ((SchemaMap) schemaMap.get(schema.toUpperCase())).getRowMapByName(
					tableName);
		}else 
		{
			// An empty table name also lands here, so the message names the schema even when that
			// schema exists.
			throw new SchemaMapNotFoundDataException(
					"Schema map not found for schema " + schema );
		}
	}
	
	public RowMap getRowMapByEntity(String entity) throws RowMapNotFoundDataException, NotImplementedDataException
	{
		// Entities are resolved only in PUB, and the literal key matches because keys are stored
		// upper-cased. An empty entity is reported with the same NotImplementedDataException.
		if( (!checkNotNullAndEmpty(entity)) || !schemaMap.containsKey("PUB" ))
		{
			throw new NotImplementedDataException("Support for entities in schemas other than PUB is not supported");
		}
		
		return ((SchemaMap)schemaMap.get( "PUB" )).getRowMapByMapTo( entity );
		
	}
}
