package com.daltelin.pdt.text.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lets the user choose one of the open ABL projects of the workspace when more than one could be
 * meant.
 */
public class OEProjectSelectionDialog extends ElementListSelectionDialog
{
	public OEProjectSelectionDialog(Shell parent)
	{
		super(parent, new WorkbenchLabelProvider());
		setTitle("Project Selection"); //$NON-NLS-1$
		setMessage("Select a project:"); //$NON-NLS-1$
		setMultipleSelection(false);
		List<IProject> projects = new ArrayList<IProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			try
			{
				if (project.isOpen() && project.hasNature("com.daltelin.pdt.text.progressNature")) //$NON-NLS-1$
					projects.add(project);
			}
			catch (CoreException e)
			{
				// not an accessible ABL project
			}
		}
		setElements(projects.toArray());
	}

	/**
	 * The name of the chosen project, or null when none was chosen.
	 */
	public String getProjectName()
	{
		Object result = getFirstResult();
		return result instanceof IProject ? ((IProject) result).getName() : null;
	}
}
