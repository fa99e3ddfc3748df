/*
 * The requested mapping is not supported.
 */
package com.daltelin.core.dataaccess;

/**
 * The requested mapping is not supported.
 */
public class NotImplementedDataException extends DataException
{
	private static final long serialVersionUID = 1L;

	public NotImplementedDataException(String message)
	{
		super(message);
	}
}
