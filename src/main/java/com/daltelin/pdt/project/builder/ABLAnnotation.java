/*
 * Wraps a compiler message as an editor annotation, so the editor can show it and callers can get
 * the message back.
 */
package com.daltelin.pdt.project.builder;

import org.eclipse.jface.text.source.Annotation;

/**
 * An editor annotation for a compiler message.
 */
public class ABLAnnotation extends Annotation
{
	private final ICompilerMessage compilerMessage;

	public ABLAnnotation(String type, boolean isPersistent, ICompilerMessage compilerMessage)
	{
		// The annotation text is the message with its number appended when the text lacks it.
		super(type, isPersistent, compilerMessage.getFakeMessage());
		this.compilerMessage = compilerMessage;
	}

	public ICompilerMessage getCompilerMessage()
	{
		return compilerMessage;
	}
}
