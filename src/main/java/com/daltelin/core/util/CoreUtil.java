/*
 * File and plug-in helpers of the core services: deleting files and directories, finding a file
 * shipped in a plug-in, and the version of the running Eclipse.
 */
package com.daltelin.core.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Static helpers.
 */
public final class CoreUtil
{
	private CoreUtil()
	{
	}

	/**
	 * Deletes a directory and everything in it; a missing directory is ignored.
	 * 
	 * @return true when the directory is gone
	 */
	public static boolean deleteDirectory(File dir)
	{
		if (dir == null || !dir.exists()) return true;
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				if (child.isDirectory()) deleteDirectory(child);
				else child.delete();
			}
		}
		return dir.delete();
	}

	/**
	 * Deletes a file; a missing file is ignored.
	 * 
	 * @return true when the file is gone
	 * @throws CoreException when the file exists and can't be deleted
	 */
	public static boolean deleteFile(String path) throws CoreException
	{
		if (path == null) return true;
		File f = new File(path);
		if (f.exists() && !f.delete())
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.core", "Cannot delete " + path));
		}
		return true;
	}

	/**
	 * @return true when the path names an existing file or directory
	 * @throws CoreException declared for callers that treat a failed check as a core failure
	 */
	public static boolean doesFileExists(String path) throws CoreException
	{
		return path != null && new File(path).exists();
	}

	/**
	 * @param fileName a file name or path
	 * @param extension the extension without its dot
	 * @param caseSensitive false to compare ignoring case
	 * @return true when the name ends with "." and the extension
	 */
	public static boolean isEndWithExtension(String fileName, String extension, boolean caseSensitive)
	{
		if (fileName == null || extension == null) return false;
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) return false;
		String ext = fileName.substring(dot + 1);
		return caseSensitive ? ext.equals(extension) : ext.equalsIgnoreCase(extension);
	}

	/**
	 * @return the version of the running Eclipse platform (its org.eclipse.core.runtime bundle),
	 *         or null outside Eclipse
	 */
	public static String getEclipseVersion()
	{
		Bundle bundle = Platform.getBundle("org.eclipse.core.runtime"); //$NON-NLS-1$
		return bundle == null ? null : bundle.getVersion().toString();
	}

	/**
	 * @return the file at the path inside the plug-in, or null when it is not there
	 */
	public static File getPluginFile(String pluginId, String path)
	{
		return getPluginFile(pluginId, path, false);
	}

	/**
	 * Finds a file shipped in a plug-in.
	 * 
	 * @param pluginId the plug-in (bundle) id
	 * @param path the path inside the plug-in
	 * @param extract true to extract the file (or folder) to the file system when the plug-in is
	 *            a jar
	 * @return the file, or null when the plug-in or the file is not there
	 */
	public static File getPluginFile(String pluginId, String path, boolean extract)
	{
		if (pluginId == null || path == null) return null;
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null) return null;
		URL url = FileLocator.find(bundle, new Path(path), null);
		if (url == null) return null;
		try
		{
			URL fileUrl = extract ? FileLocator.toFileURL(url) : FileLocator.resolve(url);
			if (!"file".equals(fileUrl.getProtocol())) fileUrl = FileLocator.toFileURL(url); //$NON-NLS-1$
			return new File(fileUrl.getPath());
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
