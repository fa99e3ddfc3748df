package com.daltelin.pdt.project.module;

import org.eclipse.core.resources.IProject;

import com.daltelin.pdt.project.facet.OEFacetUtil;

/**
 * Helpers on the modules of web projects.
 */
public class OEModuleUtil
{
	/**
	 * True for a project whose ABL service serves web requests (the web service facets the
	 * new-project wizard sets up).
	 */
	public static boolean isWebspeedProject(IProject project)
	{
		return OEFacetUtil.isProjectContiansFacetID(project, "openedge.ablservice.webspeed") //$NON-NLS-1$
				|| OEFacetUtil.isProjectContiansFacetID(project, "openedge.ablservice.dataobject.web"); //$NON-NLS-1$
	}
}
