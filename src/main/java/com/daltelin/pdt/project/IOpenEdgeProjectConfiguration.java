package com.daltelin.pdt.project;

import org.eclipse.core.runtime.IPath;

/**
 * The settings of a project (or of the shared AVM) that its property pages edit.
 */
public interface IOpenEdgeProjectConfiguration
{
	public IPath getWorkingDirectory();

	/**
	 * @return the r-code destination, null when r-code is saved beside the sources
	 */
	public IPath getRCodePath();

	public boolean useTTY();

	public boolean isHideTTY();

	/**
	 * Reads the properties again and tells the update listeners.
	 */
	public void updateProperties();

	public void addPropertyModifier(IProjectPropertyModifier modifier);

	public void removePropertyModifier(IProjectPropertyModifier modifier);

	/**
	 * Asks every open property page of the owner to show the stored values again.
	 */
	public void refreshPropertyModifiers();

	public void addPropertyUpdateListener(IProjectPropertyUpdateListener listener);

	public void removePropertyUpdateListener(IProjectPropertyUpdateListener listener);
}
