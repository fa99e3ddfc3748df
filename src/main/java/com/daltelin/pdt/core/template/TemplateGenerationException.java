package com.daltelin.pdt.core.template;

/**
 * Thrown when a code template can't be found or can't generate its text.
 */
public class TemplateGenerationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TemplateGenerationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TemplateGenerationException(Throwable cause)
	{
		super(cause);
	}
}
