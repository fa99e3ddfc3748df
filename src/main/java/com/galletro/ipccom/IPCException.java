/*
 * The error of the IPC library: a numeric error code, the facility (the part of the library)
 * that raised it, a message and optionally the cause.
 */
package com.galletro.ipccom;

/**
 * An IPC error with a code and a facility.
 */
public class IPCException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final long errorCode;

	private final String facility;

	public IPCException(long errorCode, String facility, String message)
	{
		super(message);
		this.errorCode = errorCode;
		this.facility = facility;
	}

	public IPCException(long errorCode, String facility, String message, Throwable cause)
	{
		super(message, cause);
		this.errorCode = errorCode;
		this.facility = facility;
	}

	@Override
	public String toString()
	{
		return facility + " error " + errorCode + ": " + getMessage();
	}
}
