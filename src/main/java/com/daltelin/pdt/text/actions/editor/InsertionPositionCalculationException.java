/*
 * Checked exception reporting that an insertion offset could not be computed, wrapping a document
 * location error or carrying a message about the class structure.
 */
package com.daltelin.pdt.text.actions.editor;

public class InsertionPositionCalculationException extends Exception
{

	private static final long serialVersionUID = 1L;

	public InsertionPositionCalculationException()
	{
		super();
	}

	public InsertionPositionCalculationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InsertionPositionCalculationException(String message)
	{
		super(message);
	}

	public InsertionPositionCalculationException(Throwable cause)
	{
		super(cause);
	}

}
