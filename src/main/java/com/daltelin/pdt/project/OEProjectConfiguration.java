package com.daltelin.pdt.project;

import org.eclipse.core.runtime.IPath;

/**
 * The runtime settings of a project, in the project's properties; its working directory defaults
 * to the project folder.
 */
public class OEProjectConfiguration extends AbstractAVMConfiguration
{
	private final OEProject project;

	public OEProjectConfiguration(OEProject project)
	{
		this.project = project;
	}

	@Override
	protected OEPropertyStore getPropertyStore()
	{
		return OEPropertyStore.getOEPropertyStore(project.getProject());
	}

	@Override
	protected IPath getDefaultWorkingDirectory()
	{
		return project.getProject().getLocation();
	}

	@Override
	protected IOpenEdgeProject getOpenEdgeProject()
	{
		return project;
	}
}
