/*
 * Where the IPC library writes its log: messages and exceptions with a level (1 errors only,
 * up to 5 for the most detail).
 */
package com.galletro.ipccom;

/**
 * A log destination.
 */
public interface IIPCLogSink
{
	/**
	 * @return the highest level that is written.
	 */
	public long getLoggingLevel();

	public void logMessage(String facility, long level, String message);

	public void logException(String facility, long errorCode, long level, Exception exception);
}
