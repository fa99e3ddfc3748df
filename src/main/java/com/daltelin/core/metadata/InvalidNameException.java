/*
 * Thrown when a class, package or member name for generated code is not a valid ABL name.
 */
package com.daltelin.core.metadata;

/**
 * An invalid name.
 */
public class InvalidNameException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidNameException(String message)
	{
		super(message);
	}
}
