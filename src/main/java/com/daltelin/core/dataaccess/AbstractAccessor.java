/*
 * The base of the data accessors: the connection, schema (default PUB), schema map and type
 * converter they work with, and the generators of the SELECT list and the FROM, WHERE and ORDER BY
 * clauses. Names come from the caller's Column and Row objects and are put in the SQL text; values
 * always go in as bind parameters of the TokenizedStatement.
 */
package com.daltelin.core.dataaccess;

import java.util.Iterator;
import java.util.Map;

/**
 * Base class of data accessors.
 */
public abstract class AbstractAccessor
{
	/** The schema used when none is given. */
	public static final String DEFAULT_SCHEMA = "PUB"; //$NON-NLS-1$

	private final IDatabaseConnector connection;

	private final SchemaMapContainer schemaMap;

	private final IDataTypeConverter converter;

	private final String schema;

	protected AbstractAccessor(IDatabaseConnector connection)
	{
		this(connection, null, null, DEFAULT_SCHEMA);
	}

	protected AbstractAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap)
	{
		this(connection, schemaMap, null, DEFAULT_SCHEMA);
	}

	protected AbstractAccessor(IDatabaseConnector connection, String schema)
	{
		this(connection, null, null, schema);
	}

	protected AbstractAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap, String schema)
	{
		this(connection, schemaMap, null, schema);
	}

	protected AbstractAccessor(IDatabaseConnector connection, IDataTypeConverter converter)
	{
		this(connection, null, converter, DEFAULT_SCHEMA);
	}

	protected AbstractAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap, IDataTypeConverter converter)
	{
		this(connection, schemaMap, converter, DEFAULT_SCHEMA);
	}

	protected AbstractAccessor(IDatabaseConnector connection, IDataTypeConverter converter, String schema)
	{
		this(connection, null, converter, schema);
	}

	protected AbstractAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap, IDataTypeConverter converter,
			String schema)
	{
		this.connection = connection;
		this.schemaMap = schemaMap;
		this.converter = converter;
		this.schema = schema == null ? DEFAULT_SCHEMA : schema;
	}

	protected IDatabaseConnector getConnection()
	{
		return connection;
	}

	protected SchemaMapContainer getSchemaMap()
	{
		return schemaMap;
	}

	protected IDataTypeConverter getConverter()
	{
		return converter;
	}

	protected String getSchema()
	{
		return schema;
	}

	/**
	 * @return the name without a leading "schema." qualifier
	 */
	protected String stripSchema(String tableName)
	{
		if (tableName == null) return null;
		int dot = tableName.lastIndexOf('.');
		return dot < 0 ? tableName : tableName.substring(dot + 1);
	}

	/**
	 * @return "*" for no columns, else the column names separated by commas, each qualified by its
	 *         table when it has one
	 */
	protected String generateFieldList(Column[] columns)
	{
		if (columns == null || columns.length == 0) return "*"; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
		{
			if (i > 0) sb.append(", "); //$NON-NLS-1$
			sb.append(qualify(columns[i]));
		}
		return sb.toString();
	}

	/**
	 * @param tables the table names (the keys are used)
	 * @return "FROM schema.t1, schema.t2"
	 */
	protected String generateFromClause(Map tables)
	{
		StringBuilder sb = new StringBuilder("FROM "); //$NON-NLS-1$
		int i = 0;
		for (Object table : tables.keySet())
		{
			if (i++ > 0) sb.append(", "); //$NON-NLS-1$
			sb.append(schema).append('.').append(table);
		}
		return sb.toString();
	}

	/**
	 * Adds " WHERE c1 = ? AND c2 LIKE ? ..." for the columns of the selection row that have a
	 * value, and their values as tokens; a string value with '*' is matched with LIKE ('*' becomes
	 * '%' when bound).
	 */
	protected TokenizedStatement generateWhereClause(TokenizedStatement stmt, Row selectionRow)
	{
		if (selectionRow == null) return stmt;
		int count = 0;
		for (Iterator<String> it = selectionRow.columns(); it.hasNext();)
		{
			Column col = selectionRow.getColumn(it.next());
			Object value = col.getColumnValue();
			if (value == null) continue;
			stmt.addStatementSection(count++ == 0 ? " WHERE " : " AND "); //$NON-NLS-1$ //$NON-NLS-2$
			boolean like = value instanceof String && ((String) value).indexOf('*') >= 0;
			stmt.addStatementSection(qualify(col) + (like ? " LIKE ?" : " = ?")); //$NON-NLS-1$ //$NON-NLS-2$
			stmt.addToken(value);
		}
		return stmt;
	}

	/**
	 * @return "" for no columns, else "ORDER BY c1, c2"
	 */
	protected String generateOrderByClause(Column[] sortColumns)
	{
		if (sortColumns == null || sortColumns.length == 0) return ""; //$NON-NLS-1$
		return "ORDER BY " + generateFieldList(sortColumns); //$NON-NLS-1$
	}

	/**
	 * @return true when the column is the row's id column, named after its table with "_ID"
	 */
	protected boolean isIDColumn(Row row, Column col)
	{
		return col.getColumnName() != null && col.getColumnName().equalsIgnoreCase(row.getTableName() + "_ID"); //$NON-NLS-1$
	}

	private String qualify(Column col)
	{
		return col.getTableName() == null || Row.RESULTSET.equals(col.getTableName()) ? col.getColumnName()
				: schema + "." + col.getTableName() + "." + col.getColumnName(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
