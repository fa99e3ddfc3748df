/*
 * Command-handler form of assembly-reference removal. It reads the selection inherited from
 * OEBaseHandler and groups the selected references by owning project, each group being a copy of
 * that project's assemblies minus the selected ones. After a confirmation dialog it writes the
 * reduced arrays back inside a workspace-modify operation. It always returns null.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.action.OEBaseHandler;
import com.daltelin.pdt.project.AssemblyReference;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEProjectUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for removing project assemblies.
 * 
 */
public class RemoveProjectAssemblyHandler extends OEBaseHandler {

	
	public RemoveProjectAssemblyHandler() {
		
	}
		
	@SuppressWarnings("rawtypes")
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Any other kind of selection skips straight to returning null.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection)selection;
			final Map<OEProject, List> projectsToUpdate = new HashMap<OEProject, List>();
			for (Iterator iter = ssel.iterator(); iter.hasNext();) {
				// Every selected element must be an AssemblyReference, or this cast throws.
				AssemblyReference assembly = (AssemblyReference)iter.next();
				OEProject oeproject = (OEProject)assembly.getContext();
				if (oeproject == null)
					continue;

				List<IAssemblyReference> assemblies = null;
				// One snapshot of the current assemblies is taken per project, so several selected
				// references from the same project are removed from a single list.
				if (!projectsToUpdate.containsKey(oeproject)) {
					assemblies = new ArrayList<IAssemblyReference>();
					assemblies.addAll(Arrays.asList(oeproject.getAssemblyManager().getAssemblies()));
					projectsToUpdate.put(oeproject, assemblies);
				} else {
					assemblies = projectsToUpdate.get(oeproject);
				}

				// Only the first element equal to the selected reference is removed; no match
				// leaves the list as it was.
				assemblies.remove(assembly);
			}
			if (projectsToUpdate.keySet().size() > 0) {
				String msg = "Are you sure you want to remove the selected assembly references?";
				// getActiveShellChecked throws ExecutionException when the event carries no active
				// shell, so the dialog never opens without a parent.
				boolean remove = MessageDialog.openQuestion(HandlerUtil.getActiveShellChecked(event), "Confirm Remove Assembly References", msg);
				if (remove) {
					// if this is done in a thread, do it in the context of
					// the workspace scheduling rule
					ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(
							ResourcesPlugin.getWorkspace().getRoot());
					// When the rule is a resource (the workspace root here), the whole tree is
					// refreshed first.
					if (rule instanceof IResource) {
						OEProjectUtil.refreshResource((IResource)rule, IResource.DEPTH_INFINITE, new NullProgressMonitor());
					}
					WorkspaceModifyOperation workspaceModify = new WorkspaceModifyOperation(rule) {
						protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
								InterruptedException {
							Iterator iter = projectsToUpdate.keySet().iterator();
							while (iter.hasNext()) {
								OEProject oeproject = (OEProject)iter.next();
								List<AssemblyReference> assemblies = projectsToUpdate.get(oeproject);
								AssemblyReference newAssemblies[] = assemblies.toArray(new AssemblyReference[assemblies.size()]);
								// The full remaining list replaces the project's assemblies.
								// Example: X, Y and Z with X selected become [Y, Z].
								oeproject.getAssemblyManager().setAssemblies(newAssemblies, monitor);
							}
							monitor.done();
						}
					};
					SafeRunner.run(new SafeRunnable() {
						public void run() throws Exception {
							// The operation runs in the UI thread (fork=false) and cannot be
							// cancelled (cancelable=false).
							PlatformUI.getWorkbench().getProgressService().run(false, false, workspaceModify);
						}
						@Override
						public void handleException(Throwable e) {
							// Errors are logged before SafeRunnable's default handling runs.
							OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
							super.handleException(e);
						}
					});
				}
			}
		}
		return null;
	}

	@Override
	protected void selectionChanged() {
		
		
	}

}
