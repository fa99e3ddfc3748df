/*
 * A column is not in its table's map.
 */
package com.daltelin.core.dataaccess;

/**
 * A column is not in its table's map.
 */
public class ColumnMapNotFoundDataException extends DataException
{
	private static final long serialVersionUID = 1L;

	public ColumnMapNotFoundDataException(String message)
	{
		super(message);
	}
}
