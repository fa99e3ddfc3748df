/*
 * A one-page wizard that creates a project from a faceted-project working copy, made in addPages
 * and handed to the page before its controls are built. On finish, a workspace operation names the
 * copy, sets a location unless defaults are chosen, and commits it. It then appends the ABL nature
 * if the new project lacks it. A static reference to the last initialized wizard lets
 * projectChanged refresh its buttons, and dispose releases the working copy and clears that
 * reference.
 */
package com.daltelin.pdt.project.facet.openedge;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;

/**
 * The new ABL project wizard: one {@link OEProjectWizardUIPage} on a faceted-project working
 * copy; on finish the project is created with the chosen preset's facets and the ABL nature.
 */
public class OENewProjectFacetBasedWizard extends Wizard implements INewWizard
{
	/**
	 * Set in init and cleared in dispose only while it still points to that wizard, so disposing
	 * an older wizard never clears a newer one.
	 */
	private static OENewProjectFacetBasedWizard current;

	private IFacetedProjectWorkingCopy workingCopy;

	private OEProjectWizardUIPage page;

	public OENewProjectFacetBasedWizard()
	{
		setWindowTitle("New ABL Project"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		current = this;
	}

	@Override
	public void addPages()
	{
		workingCopy = FacetedProjectFramework.createNewProject();
		page = new OEProjectWizardUIPage("OEProjectWizardUIPage") //$NON-NLS-1$
		{
			@Override
			public void createControl(Composite parent)
			{
				// Gives the page the same working copy that performFinish later names and commits.
				iFacetedProjectWorkingCopy = workingCopy;
				super.createControl(parent);
				Composite composite = (Composite) getControl();
				createNewProjTypesComp(composite);
				refreshCustomProjects();
			}
		};
		addPage(page);
	}

	/**
	 * Tells the open wizard that the selected preset changed, so that its buttons are updated.
	 */
	public static void projectChanged()
	{
		if (current != null && current.getContainer() != null && current.getContainer().getCurrentPage() != null)
			current.getContainer().updateButtons();
	}

	@Override
	public boolean performFinish()
	{
		final String name = page.getProjectName();
		// Null keeps the working copy's default location; otherwise only the path part of the
		// chosen URI is used.
		final IPath location = page.useDefaults() ? null : new Path(page.getLocationURI().getPath());
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation()
		{
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException
			{
				workingCopy.setProjectName(name);
				if (location != null) workingCopy.setProjectLocation(location);
				workingCopy.commitChanges(monitor);
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
				// Skipped when the committed facets already gave the project the nature, so it is
				// never listed twice.
				if (!project.hasNature(OEProject.NATURE_ID))
				{
					IProjectDescription description = project.getDescription();
					String[] natures = description.getNatureIds();
					// With two existing natures this makes a three-slot array and puts the ABL
					// nature at index 2.
					String[] added = new String[natures.length + 1];
					System.arraycopy(natures, 0, added, 0, natures.length);
					added[natures.length] = OEProject.NATURE_ID;
					description.setNatureIds(added);
					project.setDescription(description, monitor);
				}
			}
		};
		try
		{
			// Runs forked and not cancelable; a CoreException from execute comes back wrapped in
			// an InvocationTargetException.
			getContainer().run(true, false, operation);
			return true;
		}
		catch (InvocationTargetException | InterruptedException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
			// Unwraps the real cause so the page shows its message; returning false keeps the
			// wizard open.
			Throwable cause = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
			page.setErrorMessage(cause.getMessage());
			return false;
		}
	}

	@Override
	public void dispose()
	{
		// Null when addPages never ran.
		if (workingCopy != null) workingCopy.dispose();
		if (current == this) current = null;
		super.dispose();
	}
}
