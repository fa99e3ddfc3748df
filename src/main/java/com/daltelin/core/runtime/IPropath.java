/*
 * The PROPATH of a runtime: the ordered list of directories (and procedure libraries) in which
 * the runtime and the editor look up procedures, classes and include files.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.reflect.LibraryEntry;

import org.eclipse.core.runtime.IPath;

/**
 * A PROPATH.
 */
public interface IPropath
{
	/**
	 * Looks a file up along the PROPATH.
	 * 
	 * @param name an absolute path, or a path relative to the PROPATH entries
	 * @param searchLibraries true to also look in procedure-library entries
	 * @return the location of the first match, or null
	 */
	IPath search(String name, boolean searchLibraries);

	/**
	 * @param libraryPath a path that search gave for a member of a procedure library (device
	 *            "library:")
	 * @return the library member, or null
	 */
	LibraryEntry resolve(IPath libraryPath);

	/**
	 * @return the entries, relative ones resolved against the working directory
	 */
	IPath[] getPropathEntries();

	/**
	 * @return the entries as the runtime takes them, separated by commas
	 */
	String toRuntimeString();
}
