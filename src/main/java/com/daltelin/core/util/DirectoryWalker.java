/*
 * Walks a directory tree and calls a FileVisitor for each file whose extension is in the filter.
 */
package com.daltelin.core.util;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Recursive walk over the files of a directory.
 */
public class DirectoryWalker
{
	private final File root;

	private Set<String> extensions;

	private IProgressMonitor monitor;

	public DirectoryWalker(String path)
	{
		root = new File(path);
	}

	/**
	 * @param filter comma-separated extensions, compared case-sensitively ("R,r")
	 */
	public void setFilter(String filter)
	{
		extensions = filter == null ? null : new HashSet<String>(Arrays.asList(filter.split(","))); //$NON-NLS-1$
	}

	/**
	 * @param monitor checked for cancellation between files, may be null
	 */
	public void setProgressMonitor(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	/**
	 * Visits the matching files, depth first.
	 */
	public void accept(FileVisitor visitor)
	{
		walk(root, visitor);
	}

	private boolean walk(File dir, FileVisitor visitor)
	{
		File[] files = dir.listFiles();
		if (files == null) return true;
		Arrays.sort(files);
		for (File f : files)
		{
			if (monitor != null && monitor.isCanceled()) return false;
			if (f.isDirectory())
			{
				if (!walk(f, visitor)) return false;
			}
			else if (matches(f.getName()) && !visitor.visit(f.getAbsolutePath()))
			{
				return false;
			}
		}
		return true;
	}

	private boolean matches(String name)
	{
		if (extensions == null) return true;
		int dot = name.lastIndexOf('.');
		return dot >= 0 && extensions.contains(name.substring(dot + 1));
	}
}
