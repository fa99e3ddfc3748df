package com.daltelin.pdt.project.builder;

import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Orders the files of a build: by their path in the project, so that a build is repeatable.
 */
public class BuildResourceComparator implements Comparator<IFile>
{
	private final IProject project;

	public BuildResourceComparator(IProject project)
	{
		this.project = project;
	}

	public int compare(IFile a, IFile b)
	{
		boolean aIn = project.equals(a.getProject());
		boolean bIn = project.equals(b.getProject());
		if (aIn != bIn) return aIn ? -1 : 1;
		return a.getFullPath().toString().compareTo(b.getFullPath().toString());
	}
}
