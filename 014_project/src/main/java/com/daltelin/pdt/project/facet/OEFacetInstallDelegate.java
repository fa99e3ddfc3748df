package com.daltelin.pdt.project.facet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * The install action of the ABL project facets. The facet framework records an installed facet
 * in the project's facet metadata, which is what the project's code asks for; nothing else is
 * set up here.
 */
public class OEFacetInstallDelegate implements IDelegate
{
	public void execute(IProject project, IProjectFacetVersion facetVersion, Object config, IProgressMonitor monitor)
			throws CoreException
	{
	}
}
