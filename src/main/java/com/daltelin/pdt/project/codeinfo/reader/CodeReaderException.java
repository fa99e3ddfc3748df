package com.daltelin.pdt.project.codeinfo.reader;

/**
 * Thrown when a parsed source cannot be read into the code model.
 */
public class CodeReaderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CodeReaderException(String message)
	{
		super(message);
	}

	public CodeReaderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
