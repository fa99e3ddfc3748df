/*
 * Thrown when a conversion map file cannot be read as one.
 */
package com.daltelin.pdt.core.convmap;

/**
 * A malformed conversion map.
 */
public class ConversionMapException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConversionMapException(String message)
	{
		super(message);
	}
}
