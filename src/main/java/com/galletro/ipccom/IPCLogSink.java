/*
 * Writes the IPC log to a file, one line per entry with the time, level and facility.
 */
package com.galletro.ipccom;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * A log file.
 */
public class IPCLogSink implements IIPCLogSink
{
	private final String fileName;

	private final boolean append;

	private final long loggingLevel;

	private boolean started = false;

	public IPCLogSink(String fileName, boolean append, long loggingLevel)
	{
		this.fileName = fileName;
		this.append = append;
		this.loggingLevel = loggingLevel;
	}

	public long getLoggingLevel()
	{
		return loggingLevel;
	}

	public void logMessage(String facility, long level, String message)
	{
		write(level, facility, message, null);
	}

	public void logException(String facility, long errorCode, long level, Exception exception)
	{
		write(level, facility, "error " + errorCode + ": " + exception, exception);
	}

	private synchronized void write(long level, String facility, String text, Exception exception)
	{
		if (level > loggingLevel)
		{
			return;
		}
		// the first entry truncates the file unless appending was asked for
		try (PrintWriter out = new PrintWriter(new FileWriter(fileName, append || started)))
		{
			started = true;
			out.println(new Date() + " [" + level + "] " + facility + ": " + text);
			if (exception != null)
			{
				exception.printStackTrace(out);
			}
		}
		catch (IOException e)
		{
			System.err.println(facility + ": " + text);
		}
	}
}
