/*
 * Command-handler form of the working-set auto-build toggle, using the same command ID as the
 * action delegate form. At construction it registers a listener on the auto-building preference.
 * It recomputes its enabled and checked state whenever a menu element is updated. On execution it
 * reads the clicked menu item's selection to switch working-set auto-build on, with a full
 * workspace build job, or off.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.action.OEBaseHandler;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEBuildUtil;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.menus.UIElement;

public class BuildWSAutomaticallyHandler extends OEBaseHandler {

	/**
	 * Registered in the constructor, so it follows the auto-building preference for the whole life
	 * of the handler. Unlike the delegate form, it reads the new value without a null check.
	 */
	private Preferences.IPropertyChangeListener prefListener = new Preferences.IPropertyChangeListener() {
		public void propertyChange(Preferences.PropertyChangeEvent event) {
			if (event.getProperty().equals(ResourcesPlugin.PREF_AUTO_BUILDING)) {
				// Boolean.valueOf gives true only for the text "true", ignoring case; any other
				// value counts as auto-build off.
				Boolean checked = Boolean.valueOf(event.getNewValue().toString());
				// Auto-build on disables and unchecks the toggle and clears the flag. Auto-build
				// off re-enables the toggle only when a working set exists.
				if(checked)
				{
					setEnabled(false);
					setChecked(false);
					OEBuildUtil.setWorkingSetAutoBuild(false);
				}
				else if(OEBuildUtil.getWorkingSet()==null)
				{
					setEnabled(false);
					setChecked(false);
					OEBuildUtil.setWorkingSetAutoBuild(false);
				}
				else{
				setEnabled(true);
				}
			}
		}
	};

	public BuildWSAutomaticallyHandler() {
		ResourcesPlugin.getPlugin().getPluginPreferences().addPropertyChangeListener(prefListener);
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getPlugin().getPluginPreferences().removePropertyChangeListener(prefListener);
		super.dispose();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void updateElement(UIElement element, Map parameters) {
		// State is recomputed before the base class updates the element, so the menu shows the
		// current preference and working-set state.
		this.selectionChanged();
		super.updateElement(element, parameters);
	}

	public void selectionChanged() {

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();

		if (description.isAutoBuilding()) {
			setEnabled(false);
			setChecked(false);
		}

		boolean isEnabled = OEBuildUtil.getWorkingSet() != null && !(description.isAutoBuilding());
		// A stored working-set flag wins: the toggle is enabled and checked even while workspace
		// auto-build is on. Otherwise it needs a working set and auto-build off; for example, a
		// working set with auto-build on gives disabled and unchecked.
		if (OEBuildUtil.isWorkingSetAutoChecked()) {
			setEnabled(true);
			setChecked(true);
		} else {
			setEnabled(isEnabled);
			setChecked(false);
		}

	}

	@Override
	protected String getCommandID() {
		return "com.daltelin.pdt.text.actions.resource.BuildWSAutomatically";
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// When the trigger is an SWT Event whose widget is a MenuItem, the item's selection is
		// used; otherwise the stored working-set flag is toggled.
		Object trigger = event.getTrigger();
		final MenuItem item = (trigger instanceof Event && ((Event) trigger).widget instanceof MenuItem)
				? (MenuItem) ((Event) trigger).widget : null;
		// The item's selection already holds the state after the click, so it gives the new on or
		// off value.
		boolean selected = item != null ? item.getSelection() : !OEBuildUtil.isWorkingSetAutoChecked();
		if (selected) {
			setChecked(true);
			OEBuildUtil.setWorkingSetAutoBuild(true);
			OEProjectPlugin.getDefault().getBuildManager().setWSAutoBuild(true);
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
			setChecked(false);
			OEBuildUtil.setWorkingSetAutoBuild(false);
		}
		return null;
	}
}
