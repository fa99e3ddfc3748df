/*
 * Reads and writes rows of a data source.
 */
package com.daltelin.core.dataaccess;

import java.util.List;

/**
 * A data accessor.
 */
public interface IDataAccessor
{
	/**
	 * @return the number of rows the selection row selects
	 */
	int countRows(Row selectionRow) throws DataException;

	/**
	 * @return the selected rows ({@link Row}s), sorted by the sort columns when given
	 */
	List read(Column[] columns, Row selectionRow, Column[] sortColumns) throws DataException;

	/**
	 * @return the distinct selected rows
	 */
	List readDistinct(Column[] columns, Row selectionRow, Column[] sortColumns) throws DataException;

	/**
	 * Inserts the rows.
	 */
	void create(List rows) throws DataException;

	/**
	 * Sets the values of the update row in the rows the selection row selects.
	 */
	void update(Row selectionRow, Row updateRow) throws DataException;

	/**
	 * Deletes the rows the selection row selects.
	 */
	void delete(Row selectionRow) throws DataException;
}
