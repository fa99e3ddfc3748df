/*
 * Thrown when a value given on the command line or in a system property is not valid.
 */
package com.daltelin.core.util;

/**
 * Invalid input.
 */
public class InvalidInputException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidInputException(String message)
	{
		super(message);
	}
}
