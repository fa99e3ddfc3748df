/*
 * Thrown when a procedure library (.pl) can't be read.
 */
package com.daltelin.core.reflect;

/**
 * A procedure library could not be read.
 */
public class LibraryReadException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LibraryReadException(String message)
	{
		super(message);
	}
}
