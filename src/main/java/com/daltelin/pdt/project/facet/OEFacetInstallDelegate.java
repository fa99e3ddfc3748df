package com.daltelin.pdt.project.facet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * The install action of the ABL project facets. The facet framework records an installed facet
 * in the project's facet metadata, which is what the project's code asks for. The ABL Web App
 * facet's config ({@link OEServiceFacetInstallDataModelProvider}) names the service facet of the
 * chosen transport, which a job installs as soon as this change of the project's facets is done
 * (the framework refuses a change from within a facet action); the job belongs to the family
 * of this class.
 */
public class OEFacetInstallDelegate implements IDelegate
{
	public void execute(final IProject project, IProjectFacetVersion facetVersion, Object config, IProgressMonitor monitor)
			throws CoreException
	{
		if (!(config instanceof IDataModel) || !((IDataModel) config).isProperty(OEServiceFacetInstallDataModelProvider.ABLSERVICETYPE))
			return;
		final String service = ((IDataModel) config).getStringProperty(OEServiceFacetInstallDataModelProvider.ABLSERVICETYPE);
		if (!ProjectFacetsManager.isProjectFacetDefined(service)) return;
		Job job = new Job("Adding the " + ProjectFacetsManager.getProjectFacet(service).getLabel() + " facet to " + project.getName()) //$NON-NLS-1$ //$NON-NLS-2$
		{
			@Override
			protected IStatus run(IProgressMonitor jobMonitor)
			{
				try
				{
					OEFacetUtil.addProjectFacet(project, service, jobMonitor, false);
					return Status.OK_STATUS;
				}
				catch (CoreException e)
				{
					return e.getStatus();
				}
			}

			@Override
			public boolean belongsTo(Object family)
			{
				return family == OEFacetInstallDelegate.class;
			}
		};
		// the rule that the framework changes a project's facets under
		job.setRule(project.getWorkspace().getRoot());
		job.schedule();
	}
}
