package com.daltelin.pdt.project.builder;

import org.eclipse.core.resources.IResource;

/**
 * Tracks which sources use which include files, so that a changed include rebuilds its users.
 */
public interface IIncludeTracker
{
	public void dispose();

	public void removeAll(IResource resource);

	/**
	 * @return the sources that use the include file
	 */
	public IResource[] getReferences(IResource resource);

	public void initializeSourceDependencyTracking(IResource resource);

	public void updateResourceDependencies(IResource resource);
}
