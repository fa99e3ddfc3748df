package com.daltelin.pdt.project.builder;

import org.eclipse.core.runtime.IPath;

/**
 * One message of a compile: its file, row and column, message number, type and text.
 */
public interface ICompilerMessage
{
	public IPath getFileName();

	public String getMessage();

	/**
	 * The text to show: the message followed by its number in parentheses when it does not carry
	 * it yet.
	 */
	public String getFakeMessage();

	public int getMessageNumber();

	public int getMessageRow();

	public int getMessageColumn();

	/**
	 * 0 information, 1 warning, 2 error.
	 */
	public int getSeverity();

	public CompilerMessage.MessageType getMessageType();
}
