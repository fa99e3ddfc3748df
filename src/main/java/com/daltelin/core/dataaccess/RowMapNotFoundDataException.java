/*
 * A table is not in its schema's map.
 */
package com.daltelin.core.dataaccess;

/**
 * A table is not in its schema's map.
 */
public class RowMapNotFoundDataException extends DataException
{
	private static final long serialVersionUID = 1L;

	public RowMapNotFoundDataException(String message)
	{
		super(message);
	}
}
