/*
 * File operations of the operating system used by the IDE: copying a file.
 */
package com.daltelin.core.OS;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class OSFile
{
	private OSFile()
	{
	}

	/**
	 * Copies a file over the target, creating the target's folder.
	 * 
	 * @return true when the file was copied
	 */
	public static boolean fileCopy(String source, String target)
	{
		try
		{
			File t = new File(target);
			if (t.getParentFile() != null) t.getParentFile().mkdirs();
			Files.copy(new File(source).toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
