/*
 * An index of a database table.
 */
package com.daltelin.core.runtime;

import java.util.List;

/**
 * A database index.
 */
public interface IDatabaseIndex extends IDatabaseData
{
	/**
	 * @return the index name
	 */
	String getIndex();

	/**
	 * @return the name of the table holding the index
	 */
	String getTable();

	/**
	 * @return the names of the index's fields, in index order
	 */
	List<String> getIndexFields();
}
