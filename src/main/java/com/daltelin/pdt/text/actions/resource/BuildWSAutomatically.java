/*
 * Keeps a "build working set automatically" toggle action in step with the workspace auto-build
 * preference. When the user checks the toggle, it sets the working-set auto-build flag and starts
 * a full workspace build in a background job. The preference listener added in init,
 * selectionChanged and run all write the same action's enabled and checked state, so the toggle
 * can only be switched on while workspace auto-build is off and a working set exists. The listener
 * uses the action field, which only run or selectionChanged set, so one of them must be called
 * before the preference changes.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEBuildUtil;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class BuildWSAutomatically implements IWorkbenchWindowActionDelegate {

	/**
	 * The toggle being managed, stored again on every run and selectionChanged call.
	 */
	private IAction action;

	private Preferences.IPropertyChangeListener prefListener;

	/**
	 * Created on the first selectionChanged and then kept, so the command handler is activated
	 * only once.
	 */
	private ActionHandler handler;

	/*
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
		if (prefListener != null) {
			ResourcesPlugin.getPlugin().getPluginPreferences().removePropertyChangeListener(prefListener);
			prefListener = null;
		}
	}

	/*
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		prefListener = new Preferences.IPropertyChangeListener() {
			public void propertyChange(Preferences.PropertyChangeEvent event) {
				// Reacts only to the auto-building preference and ignores events that carry no new
				// value.
				if (event.getProperty().equals(ResourcesPlugin.PREF_AUTO_BUILDING) && event.getNewValue() !=null) {
					Boolean checked = Boolean.valueOf(event.getNewValue().toString());
					// Switching workspace auto-build on disables and unchecks the toggle and
					// clears the working-set flag. Switching it off enables the toggle only when a
					// working set exists; without one, the toggle is reset the same way.
					if(checked)
					{
						action.setEnabled(false);
						action.setChecked(false);
						OEBuildUtil.setWorkingSetAutoBuild(false);
					}
					else if(OEBuildUtil.getWorkingSet()==null)
					{
						action.setEnabled(false);
						action.setChecked(false);
						OEBuildUtil.setWorkingSetAutoBuild(false);
					}
					else{
					action.setEnabled(true);
					}
				}
			}
		};
		ResourcesPlugin.getPlugin().getPluginPreferences().addPropertyChangeListener(prefListener);
	}

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		this.action = action;

		// Checked means the user has just switched working-set auto-build on; unchecked only
		// clears the flag and starts no build.
		if (action.isChecked()) {
			OEBuildUtil.setWorkingSetAutoBuild(true);
			OEProjectPlugin.getDefault().getBuildManager().setWSAutoBuild(true);
			// The full build runs in a job so the UI thread is not held while the whole workspace
			// builds.
			Job buildJob = new Job("Full Build Job") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
					} catch (CoreException e) {
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
					}
					return Status.OK_STATUS;
				}
			};
			buildJob.schedule();
		} else {
			OEBuildUtil.setWorkingSetAutoBuild(false);
		}
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;

		IHandlerService service = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
		if (handler == null) {
			handler = new ActionHandler(action);
			// Activating an ActionHandler that wraps the action under this command ID routes that
			// command to this toggle.
			service.activateHandler("com.daltelin.pdt.text.actions.resource.BuildWSAutomatically", handler, null, true);
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
		if (description.isAutoBuilding()) {
			this.action.setEnabled(false);
			this.action.setChecked(false);
		}
		boolean isEnabled = OEBuildUtil.getWorkingSet() != null && !(description.isAutoBuilding());
		// Final state: a stored working-set flag keeps the toggle enabled and checked even while
		// workspace auto-build is on. Otherwise the toggle is unchecked and is enabled only when
		// there is a working set and auto-build is off. For example, a working set with auto-build
		// off and no flag gives enabled and unchecked.
		if (OEBuildUtil.isWorkingSetAutoChecked()) {
			this.action.setEnabled(true);
			this.action.setChecked(true);
		} else {
			this.action.setEnabled(isEnabled);
			this.action.setChecked(false);
		}

	}

}
