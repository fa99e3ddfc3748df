/*
 * Holds one compile message in mutable fields that parsers fill through setters. Unset fields keep
 * their defaults: empty text, -1 for number, line and column, UNKNOWN type and severity 0.
 */
package com.daltelin.pdt.project.builder;

import org.eclipse.core.runtime.IPath;

/**
 * A compiler message as the compiler or a build tool reports it.
 */
public class CompilerMessage implements ICompilerMessage
{
	/**
	 * Message types with the numbers the compiler reports for them (-1 when it gives none).
	 */
	public enum MessageType
	{
		/**
		 * The runtime parser picks the type whose value equals the reported number, so a
		 * non-numeric type field, parsed to -1, lands on UNKNOWN too.
		 */
		UNKNOWN(-1), ERROR(1), WARNING(2), PREPROCESSOR(3);

		private final int value;

		private MessageType(int value)
		{
			this.value = value;
		}

		public int value()
		{
			return value;
		}
	}

	/**
	 * Null until set; the marker code treats a null file as the compiled file itself.
	 */
	private IPath fileName;

	private String message = ""; //$NON-NLS-1$

	private int messageNumber = -1;

	private int messageLine = -1;

	private int messageColumn = -1;

	private int severity;

	private MessageType messageType = MessageType.UNKNOWN;

	public IPath getFileName()
	{
		return fileName;
	}

	public void setFileName(IPath fileName)
	{
		this.fileName = fileName;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Appends only a positive number that is not already in the text in parentheses: "Bad syntax"
	 * with 201 gives "Bad syntax (201)", while "Bad syntax (201)" stays as it is.
	 */
	public String getFakeMessage()
	{
		if (messageNumber > 0 && !message.contains("(" + messageNumber + ")")) //$NON-NLS-1$ //$NON-NLS-2$
			return message + " (" + messageNumber + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		return message;
	}

	public int getMessageNumber()
	{
		return messageNumber;
	}

	public void setMessageNumber(int messageNumber)
	{
		this.messageNumber = messageNumber;
	}

	/**
	 * Returns the value that setMessageLine sets.
	 */
	public int getMessageRow()
	{
		return messageLine;
	}

	public void setMessageLine(int messageLine)
	{
		this.messageLine = messageLine;
	}

	public int getMessageColumn()
	{
		return messageColumn;
	}

	public void setMessageColumn(int messageColumn)
	{
		this.messageColumn = messageColumn;
	}

	public int getSeverity()
	{
		return severity;
	}

	public void setSeverity(int severity)
	{
		this.severity = severity;
	}

	public MessageType getMessageType()
	{
		return messageType;
	}

	public void setMessageType(MessageType messageType)
	{
		this.messageType = messageType;
	}
}
