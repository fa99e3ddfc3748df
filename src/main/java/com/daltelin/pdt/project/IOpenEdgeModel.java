package com.daltelin.pdt.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The ABL projects of the workspace: the open projects with the ABL nature.
 */
public interface IOpenEdgeModel
{
	/**
	 * @return the ABL project, or null when the project is not an open ABL project
	 */
	public IOpenEdgeProject getOpenEdgeProject(IProject project);

	/**
	 * @return the ABL project holding the resource, or null
	 */
	public IOpenEdgeProject getOpenEdgeProject(IResource resource);

	public IOpenEdgeProject getOpenEdgeProject(String projectName);

	public IOpenEdgeProject[] getOpenEdgeProjects();
}
