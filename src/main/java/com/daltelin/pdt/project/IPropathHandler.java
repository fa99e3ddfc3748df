package com.daltelin.pdt.project;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads and saves the PROPATH entries of a project or of the shared AVM.
 */
public interface IPropathHandler
{
	public PropathEntry[] getPropathEntries();

	/**
	 * The entries of one kind ("src", "dir", "lib" …), in PROPATH order.
	 */
	public PropathEntry[] getPropathEntriesByKind(String kind);

	public void setPropathEntries(PropathEntry[] entries);

	/**
	 * Writes the entries set last to the .propath file.
	 */
	public void savePropathFile(IProgressMonitor monitor) throws CoreException;
}
