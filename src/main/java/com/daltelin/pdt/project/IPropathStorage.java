package com.daltelin.pdt.project;

import org.eclipse.core.runtime.IPath;

/**
 * A PROPATH handler backed by a .propath file.
 */
public interface IPropathStorage
{
	/**
	 * @return the file system location of the .propath file
	 */
	public IPath getPropathFile();
}
