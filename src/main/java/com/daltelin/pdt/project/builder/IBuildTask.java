package com.daltelin.pdt.project.builder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A build step run for a project or a build target.
 */
public interface IBuildTask
{
	public void execute(IProgressMonitor monitor) throws CoreException;
}
