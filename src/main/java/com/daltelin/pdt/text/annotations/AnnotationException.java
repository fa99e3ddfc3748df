package com.daltelin.pdt.text.annotations;

/**
 * Thrown when annotation text is empty, malformed or names an annotation that isn't defined.
 */
public class AnnotationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AnnotationException(String message)
	{
		super(message);
	}
}
