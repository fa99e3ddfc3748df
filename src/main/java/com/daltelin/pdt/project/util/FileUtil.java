package com.daltelin.pdt.project.util;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * File system helpers.
 */
public class FileUtil
{
	/**
	 * Deletes a file or an empty folder.
	 *
	 * @return true when it is gone
	 * @throws CoreException when it is still there
	 */
	public static boolean delete(String path) throws CoreException
	{
		File file = new File(path);
		if (file.delete() || !file.exists()) return true;
		throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", "Cannot delete " + path)); //$NON-NLS-1$ //$NON-NLS-2$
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
		return dir.delete() || !dir.exists();
	}
}
