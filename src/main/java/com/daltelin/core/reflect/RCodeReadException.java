/*
 * Thrown when an r-code file can't be read: a wrong compiler or block version, a missing
 * signature, or an I/O error while decoding.
 */
package com.daltelin.core.reflect;

/**
 * An r-code file could not be read.
 */
public class RCodeReadException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RCodeReadException(String message)
	{
		super(message);
	}

	public RCodeReadException(Throwable cause)
	{
		super(cause);
	}
}
