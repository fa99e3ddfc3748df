/*
 * A foreign key reference of a table.
 */
package com.daltelin.core.metadata;

import java.util.List;

/**
 * A foreign key reference of a table.
 */
public interface IForeignKeyRefInfo
{

	public String getTable();

	public List<String> getForeignKeyRefTableFeild();

	public String getParentTable();

	public List<String> getForeignKeyRefParentTableFeilds();
}
