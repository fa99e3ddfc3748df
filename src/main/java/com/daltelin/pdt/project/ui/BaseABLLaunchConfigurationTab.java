package com.daltelin.pdt.project.ui;

import com.daltelin.pdt.project.util.ProjectPdtUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.window.Window;

/**
 * Base of the tabs of the ABL launch configuration: the folder, directory and variable choosers
 * that the tabs offer beside their path fields. Each returns the text to put into the field, or
 * <code>null</code> when the dialog is cancelled.
 */
public abstract class BaseABLLaunchConfigurationTab extends AbstractLaunchConfigurationTab
{
	/**
	 * Lets the user pick a workspace folder. The result is a <code>${workspace_loc:…}</code>
	 * expression, so that it resolves to the folder's location when the launch runs.
	 *
	 * @param existing the folder to select first, or <code>null</code>
	 * @param title the dialog title
	 * @return the expression for the chosen folder or <code>null</code>
	 */
	protected String openFolderDialog(String existing, String title)
	{
		String path = ProjectPdtUtil.openFolderDialog(getShell(), existing, title, IResource.FOLDER);
		if (path == null)
		{
			return null;
		}
		return VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression("workspace_loc", path); //$NON-NLS-1$
	}

	/**
	 * Lets the user pick a file system directory.
	 *
	 * @param existing the directory the dialog starts in, or <code>null</code>
	 * @param title the dialog title
	 * @return the chosen directory or <code>null</code>
	 */
	protected String openDirectoryDialog(String existing, String title)
	{
		return ProjectPdtUtil.openDirectoryDialog(getShell(), existing, title);
	}

	/**
	 * Lets the user pick a string variable, with its argument.
	 *
	 * @return the variable expression or <code>null</code>
	 */
	protected String openVariablesDialog()
	{
		StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
		if (dialog.open() != Window.OK)
		{
			return null;
		}
		return dialog.getVariableExpression();
	}
}
