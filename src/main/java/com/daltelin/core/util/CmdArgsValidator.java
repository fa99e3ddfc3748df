/*
 * Checks paths given on a command line or in system properties before they are passed to a child
 * process.
 */
package com.daltelin.core.util;

import java.io.File;
import java.io.IOException;

/**
 * Validation of command-line arguments.
 */
public final class CmdArgsValidator
{
	private CmdArgsValidator()
	{
	}

	/**
	 * @return the canonical path of the directory
	 * @throws IllegalArgumentException when the path is null or not an existing directory
	 * @throws IOException when the canonical path cannot be formed
	 */
	public static String getValidatedDir(String path) throws IOException
	{
		if (path == null) throw new IllegalArgumentException("No directory given"); //$NON-NLS-1$
		File dir = new File(path).getCanonicalFile();
		if (!dir.isDirectory()) throw new IllegalArgumentException("Not a directory: " + path); //$NON-NLS-1$
		return dir.getPath();
	}
}
