package com.daltelin.pdt.project.facet;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;

/**
 * Helpers on the facets of faceted projects.
 */
public class OEFacetUtil
{
	/**
	 * The presets the user defined, by label.
	 */
	public static Map<String, IPreset> getCustomPresets(Set<IPreset> presets)
	{
		Map<String, IPreset> custom = new TreeMap<String, IPreset>();
		for (IPreset preset : presets)
		{
			if (preset.isUserDefined()) custom.put(preset.getLabel(), preset);
		}
		return custom;
	}

	/**
	 * True when the project is faceted and has the facet (any version); false for an unknown
	 * facet id.
	 */
	public static boolean isProjectContiansFacetID(IProject project, String facetId)
	{
		try
		{
			if (project == null || !ProjectFacetsManager.isProjectFacetDefined(facetId)) return false;
			IFacetedProject faceted = ProjectFacetsManager.create(project);
			return faceted != null && faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet(facetId));
		}
		catch (CoreException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
			return false;
		}
	}

	/**
	 * Installs a facet in the project (made faceted first when needed), in its latest version or,
	 * when latestVersion is false, in its default version.
	 */
	public static void addProjectFacet(IProject project, String facetId, IProgressMonitor monitor, boolean latestVersion)
			throws CoreException
	{
		IFacetedProject faceted = ProjectFacetsManager.create(project, true, monitor);
		IProjectFacet facet = ProjectFacetsManager.getProjectFacet(facetId);
		if (faceted.hasProjectFacet(facet)) return;
		faceted.installProjectFacet(latestVersion ? facet.getLatestVersion() : facet.getDefaultVersion(), null, monitor);
	}
}
