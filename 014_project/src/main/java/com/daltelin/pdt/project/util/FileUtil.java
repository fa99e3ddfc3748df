package com.daltelin.pdt.project.util;

import java.io.File;

/**
 * File system helpers.
 */
public class FileUtil
{
	/**
	 * Deletes a file or an empty folder.
	 *
	 * @return true when it is gone
	 */
	public static boolean delete(String path)
	{
		File file = new File(path);
		return file.delete() || !file.exists();
	}

	/**
	 * Deletes a folder with everything in it.
	 *
	 * @return true when it is gone
	 */
	public static boolean deleteDirReccursively(String path)
	{
		File dir = new File(path);
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				if (child.isDirectory()) deleteDirReccursively(child.getPath());
				else child.delete();
			}
		}
		return delete(path);
	}
}
