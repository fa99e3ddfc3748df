/*
 * The failure of a data-access operation: a read, write or schema-map lookup that could not be
 * done.
 */
package com.daltelin.core.dataaccess;

/**
 * A data-access operation failed.
 */
public class DataException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DataException(String message)
	{
		super(message);
	}

	public DataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
