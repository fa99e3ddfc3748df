package com.daltelin.pdt.project.builder;

import java.io.File;

import org.eclipse.core.resources.IFile;

import com.daltelin.pdt.project.IOpenEdgeProject;

/**
 * What a build of a project knows when it starts: its build policy and the time stamps of sources
 * and r-code.
 */
public class BuildState
{
	private final IBuildPolicy buildPolicy;

	public BuildState(IOpenEdgeProject project)
	{
		this.buildPolicy = new DefaultOEBuildPolicy();
	}

	public IBuildPolicy getBuildPolicy()
	{
		return buildPolicy;
	}

	/**
	 * Last change of a file, 0 when it does not exist.
	 */
	public long getFileDate(String location)
	{
		return new File(location).lastModified();
	}

	/**
	 * Last change of the source file.
	 */
	public long getMostRecentSourceDate(IFile file)
	{
		return file.getLocation().toFile().lastModified();
	}

	/**
	 * True when the target has no r-code or its source changed after the r-code was written.
	 */
	public boolean hasChangedSinceCompile(ResourceBuildTarget target)
	{
		long rcode = getFileDate(target.getRCodeLocation().toOSString());
		return rcode == 0 || getMostRecentSourceDate(target.getFile()) > rcode;
	}
}
