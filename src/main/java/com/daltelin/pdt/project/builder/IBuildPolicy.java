/*
 * Declares the settings and file tests of a build policy: a failure limit, r-code time stamp
 * checking, a static file path and filter, and tests for buildable, include, filtered, r-code and
 * class files.
 */
package com.daltelin.pdt.project.builder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Decides which files a build compiles and how.
 */
public interface IBuildPolicy
{
	public int getMaxBuildFailures();

	public void setMaxBuildFailures(int maxFailures);

	public boolean isCheckRCodeTimestamp();

	public void setCheckRCodeTimestamp(boolean checkTimestamp);

	public boolean isBuildable(IFile file);

	public String getStaticFileFilter();

	public boolean isInclude(IFile file);

	public boolean isFiltered(IFile resource);

	public IPath getStaticFilePath();

	public void setStaticFilePath(IPath staticFilePath);

	public boolean isRCode(IFile file);

	public boolean isClass(IFile file);
}
