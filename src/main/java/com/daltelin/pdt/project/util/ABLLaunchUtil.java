package com.daltelin.pdt.project.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;

/**
 * Helpers on ABL launch configurations.
 */
public class ABLLaunchUtil
{
	/**
	 * The working directory of a launch: the one it sets (abl.startup.WORKING_DIRECTORY), else
	 * that of its project (abl.debug.ATTR_ABL_PROJECT_NAME), else the user's current directory.
	 */
	public static IPath getWorkingDirectory(ILaunchConfiguration configuration) throws CoreException
	{
		String dir = configuration.getAttribute("abl.startup.WORKING_DIRECTORY", (String) null); //$NON-NLS-1$
		if (dir != null && dir.trim().length() > 0) return new Path(dir.trim());
		String projectName = configuration.getAttribute("abl.debug.ATTR_ABL_PROJECT_NAME", (String) null); //$NON-NLS-1$
		IOpenEdgeProject project = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(projectName);
		if (project != null) return project.getConfiguration().getWorkingDirectory();
		return new Path(System.getProperty("user.dir")); //$NON-NLS-1$
	}
}
