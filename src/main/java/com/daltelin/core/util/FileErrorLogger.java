/*
 * The error log used before the core plug-in runs (or outside Eclipse): records are appended to
 * pdt-errors.log in the directory of system property java.io.tmpdir.
 */
package com.daltelin.core.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends error records to a file.
 */
public final class FileErrorLogger
{
	private FileErrorLogger()
	{
	}

	/**
	 * @return the log file
	 */
	public static File getLogFile()
	{
		return new File(System.getProperty("java.io.tmpdir"), "pdt-errors.log"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Appends a record of the message, the plug-in and the throwable's stack trace.
	 */
	public static synchronized void log(String message, String pluginId, Throwable throwable)
	{
		try (PrintWriter out = new PrintWriter(new FileWriter(getLogFile(), true)))
		{
			out.println(new Date() + " " + pluginId + ": " + message); //$NON-NLS-1$ //$NON-NLS-2$
			if (throwable != null) throwable.printStackTrace(out);
		}
		catch (IOException e)
		{
			System.err.println(pluginId + ": " + message); //$NON-NLS-1$
		}
	}
}
