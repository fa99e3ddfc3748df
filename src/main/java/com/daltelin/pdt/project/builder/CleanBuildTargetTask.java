/*
 * Deletes a build target's r-code, through the workspace when it exists as a workspace file and
 * straight on disk otherwise, then drops the compile problem markers of the target's source.
 */
package com.daltelin.pdt.project.builder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Removes what building a target left: its r-code and its compile markers.
 */
public class CleanBuildTargetTask implements IBuildTask
{
	private final ResourceBuildTarget target;

	public CleanBuildTargetTask(ResourceBuildTarget target)
	{
		this.target = target;
	}

	public void execute(IProgressMonitor monitor) throws CoreException
	{
		IFile rcode = target.getRCodeResource();
		// The disk delete covers r-code that has no existing workspace file; its boolean result is
		// ignored.
		if (rcode != null && rcode.exists()) rcode.delete(true, monitor);
		else target.getRCodeLocation().toFile().delete();
		if (target.getFile().exists()) target.getFile().deleteMarkers(BuildManager.PROBLEM_MARKER, true, IResource.DEPTH_ZERO);
	}
}
