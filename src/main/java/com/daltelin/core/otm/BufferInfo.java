/*
 * A buffer member of a type in the object type model: a named buffer for a database table or a
 * temp-table.
 */
package com.daltelin.core.otm;

import com.google.gson.annotations.Expose;

/**
 * A buffer member.
 */
public class BufferInfo extends MemberInfo
{
	/**
	 * The logical database name, or <code>null</code> for a temp-table.
	 */
	@Expose(serialize = true, deserialize = true)
	private String m_databaseName;

	@Expose(serialize = true, deserialize = true)
	private String m_tableName;

	public BufferInfo(OBTypeInfo typeInfo, String bufferName, String databaseName, String tableName)
	{
		super(typeInfo, bufferName, MemberInfo.CLS_BUF);
		m_databaseName = databaseName;
		m_tableName = tableName;
	}

	public String getDatabaseName()
	{
		return m_databaseName;
	}

	public String getTableName()
	{
		return m_tableName;
	}
}
