/*
 * Callback of DirectoryWalker, called for each file that passes the walker's filter.
 */
package com.daltelin.core.util;

/**
 * Visits files found by a {@link DirectoryWalker}.
 */
public interface FileVisitor
{
	/**
	 * @param filename the absolute path of the file
	 * @return false to stop the walk
	 */
	boolean visit(String filename);
}
