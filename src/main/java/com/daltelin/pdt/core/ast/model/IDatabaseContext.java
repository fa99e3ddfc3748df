/*
 * Declares the lookups a database context offers: tables, fields and indexes searched by database,
 * table and starting text, plus database prefixes, preferred aliases, descriptions and database
 * names.
 */
package com.daltelin.pdt.core.ast.model;

import com.daltelin.core.runtime.IDatabaseData;
import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.core.runtime.IDatabaseTable;

import java.util.Set;

/**
 * (Semi) Context for using OE database data types
 */
public interface IDatabaseContext
{
	Set<IDatabaseTable> searchDatawordTables(String currentDb, String startWith);

	/**
	 * TemptableResolver calls this overload with false as allDatabases.
	 */
	Set<IDatabaseTable> searchDatawordTables(String currentDb, String startWith, boolean allDatabases);

	Set<IDatabaseField> searchDatawordFields(String currentDb, String currentTable, String startWith);

	Set<IDatabaseIndex> searchDatawordIndexes(String currentDb, String currentTable, String startWith);

	String getPreferedAlias(String db);

	String searchDbPrefix(String prefix);
	
	boolean isDbPrefix(String prefix);

	String getDataWordDescription(IDatabaseData data);
	
	String[] getDatabases();
}
