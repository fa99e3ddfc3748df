package com.daltelin.pdt.platform.util;

import java.io.File;

/**
 * Checks on the install directory (DLC) that several parts read from one source.
 */
public class SSoTPdtUtil
{
	/**
	 * Rejects an install directory that is not an existing directory.
	 *
	 * @param dlc the install directory
	 * @param caller name of the class that asks, for the message
	 * @throws IllegalArgumentException when dlc is not a directory
	 */
	public static void validateDLCForSSot(String dlc, String caller)
	{
		if (!new File(dlc).isDirectory())
		{
			throw new IllegalArgumentException(caller + ": install directory not found: " + dlc); //$NON-NLS-1$
		}
	}
}
