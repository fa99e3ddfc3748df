/*
 * Removes the assembly references selected in a viewer from their projects after the user
 * confirms. The selection is grouped by owning project, and each group starts from a copy of that
 * project's current assemblies with the selected ones taken out. The reduced arrays are then
 * written back inside a workspace-modify operation run under the progress service. The workbench
 * calls setActivePart and selectionChanged to store the part and selection that run later reads,
 * and the part supplies the dialog's shell.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.pdt.core.OECommonServicesPlugin;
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

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Action delegate for removing project assemblies.
 * 
 */
public class RemoveProjectAssembly extends Action implements IObjectActionDelegate {

	/** Active workbench part. */
	private IWorkbenchPart targetPart;

	/** Current selection. */
	private ISelection selection;

	/** Default constructor. */
	public RemoveProjectAssembly() {
		super();
	}

	/*
	 * @see IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
	 * org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	/*
	 * @see IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@SuppressWarnings("rawtypes")
	public void run(IAction action) {
		// Any other kind of selection does nothing and shows no dialog.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection)selection;
			final Map<OEProject, List> projectsToUpdate = new HashMap<OEProject, List>();
			for (Iterator iter = ssel.iterator(); iter.hasNext();) {
				// Every selected element must be an AssemblyReference; any other element type
				// makes this cast throw.
				AssemblyReference assembly = (AssemblyReference)iter.next();
				OEProject oeproject = (OEProject)assembly.getContext();
				// References with no owning project are skipped, so a selection made only of such
				// references ends with an empty map and no prompt.
				if (oeproject == null)
					continue;

				List<IAssemblyReference> assemblies = null;
				// The first reference seen for a project snapshots that project's full assembly
				// list, so several selected references from one project are all removed from the
				// same list.
				if (!projectsToUpdate.containsKey(oeproject)) {
					assemblies = new ArrayList<IAssemblyReference>();
					assemblies.addAll(Arrays.asList(oeproject.getAssemblyManager().getAssemblies()));
					projectsToUpdate.put(oeproject, assemblies);
				} else {
					assemblies = projectsToUpdate.get(oeproject);
				}

				// List.remove drops the first element equal to the selected reference and leaves
				// the list unchanged when none is equal.
				assemblies.remove(assembly);
			}
			if (projectsToUpdate.keySet().size() > 0) {
				String msg = "Are you sure you want to remove the selected assembly references?";
				// targetPart must already have been set through setActivePart, because its site
				// provides the shell for the question.
				boolean remove = MessageDialog.openQuestion(targetPart.getSite().getShell(), "Confirm Remove Assembly References", msg);
				if (remove) {
					// if this is done in a thread, do it in the context of
					// the workspace scheduling rule
					ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(
							ResourcesPlugin.getWorkspace().getRoot());
					// When the rule is a resource (the workspace root here), the whole tree is
					// refreshed before the operation runs.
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
								// Each project receives the complete list that remains, not only
								// the removals. Example: assemblies X, Y and Z with Y selected
								// give setAssemblies([X, Z]).
								oeproject.getAssemblyManager().setAssemblies(newAssemblies, monitor);
							}
							monitor.done();
						}
					};
					SafeRunner.run(new SafeRunnable() {
						public void run() throws Exception {
							// fork=false and cancelable=false run the operation in the calling UI
							// thread, and the user cannot cancel its progress dialog.
							PlatformUI.getWorkbench().getProgressService().run(false, false, workspaceModify);
						}
						@Override
						public void handleException(Throwable e) {
							// Failures are logged under the text plugin id before SafeRunnable's
							// default handling runs.
							OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
							super.handleException(e);
						}
					});
				}
			}
		}
	}

	/*
	 * @see IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
