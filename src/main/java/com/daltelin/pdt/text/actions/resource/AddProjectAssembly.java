/*
 * Action that adds .NET assembly references to an OpenEdge project from its project assemblies
 * node. Eclipse calls setActivePart and selectionChanged to store the part and the selection. run
 * opens a ReferenceDialog on the part's shell and resolves each chosen assembly with OTMManager
 * for the project's .NET version. It reports those that fail to resolve. addReferences merges the
 * resolved names into the project's assembly list without repeating existing entries, and saves
 * the list in a workspace operation.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.otm.DotNetVersion;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.AbstractAVMOwner;
import com.daltelin.pdt.project.AssemblyReference;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.ProjectAssemblyManager;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.explorer.ProjectAssemblies;
import com.daltelin.pdt.text.objectbrowser.ReferenceDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class AddProjectAssembly extends Action implements
        IObjectActionDelegate {

	/**
	 * Last selection reported by selectionChanged; run does nothing unless it is a structured
	 * selection whose first element is a ProjectAssemblies node.
	 */
	private ISelection selection;
	
    /**
     * Supplies the shell the dialog opens on; run relies on setActivePart having been called
     * first.
     */
    private IWorkbenchPart targetPart;

	
    public AddProjectAssembly() {
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }

    public void run(IAction action) {
        if (selection instanceof IStructuredSelection) {
	        IStructuredSelection ssel = (IStructuredSelection) selection;
	        if (ssel.getFirstElement() instanceof ProjectAssemblies)
	        {
	        ProjectAssemblies assemblies = (ProjectAssemblies) ssel.getFirstElement();
	        IOpenEdgeProject oeproject = assemblies.getOEProject();
	        DotNetVersion dotNetVersion = OEProjectUtil.getDotNetVersion(oeproject.getProject());
	        ReferenceDialog refDlg = new ReferenceDialog(targetPart.getSite().getShell(),
	                2);
	        // Assign the default path for the assembly files dialog
	        if (oeproject instanceof AbstractAVMOwner) {
                ProjectAssemblyManager manager = ((AbstractAVMOwner) oeproject).getAssemblyManager();
                // The dialog starts in the folder that holds the project's assembly file.
                refDlg.setAssembliesPath(manager.getAssemblyFile().removeLastSegments(1).toOSString());
	        }
	
	        refDlg.open();  
	        // Read after open returns; a null or empty result ends the action without changes.
	        String[] refs = refDlg.getAssemblies();
	        // Add new selected assemblies
            if (refs != null && refs.length > 0) {
                List<String> loadFailures = new ArrayList<String>();
                List<String> loadSuccesses = new ArrayList<String>();
                for (String assemblyReference : refs) {
                    // A null name from OTMManager means the assembly could not be loaded for this
                    // .NET version; such entries are reported and the rest are added.
                    String internalAssemblyName = OTMManager.getInstance().getAssemblyName(assemblyReference, dotNetVersion);
                    if (internalAssemblyName == null) {
                        loadFailures.add(assemblyReference);
                    }
                    else {
                        loadSuccesses.add(internalAssemblyName);
                    }
                }

                // Runs even when every assembly failed; the list passed is then empty and the
                // saved list equals the existing one.
                addReferences(loadSuccesses.toArray(new String[loadSuccesses.size()]), oeproject);


                if (loadFailures.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Messages.AddProjectAssembly_assembly_load_falure_message);
                    for (String failure : loadFailures) {
                        // Failed names follow the message text, each on its own
                        // carriage-return-separated line.
                        sb.append("\r");
                        sb.append(failure);
                    }

                    OEMessageUtil.message(Messages.AddProjectAssembly_assembly_load_failure_title, sb.toString());
                }
            }            
	     }
        }
    }

    /**
     * Adds the supplied references to the supplied project. Ensures that no duplicate assembly
     * references are added.
     * 
     * Identical code can be found in {@link AddProjectAssemblyHanlder}.
     * 
     * @param newAssemblyReferences
     * @param oeproject
     */
    private void addReferences(String[] newAssemblyReferences, IOpenEdgeProject oeproject) {
        // The cast requires the project to be an OEProject.
        ProjectAssemblyManager assemblyManager = ((OEProject) oeproject).getAssemblyManager();
        IAssemblyReference[] oldAssemblies = assemblyManager.getAssemblies();
                        
        List<AssemblyReference> filteredReferences = new ArrayList<AssemblyReference>(newAssemblyReferences.length);
        if (newAssemblyReferences.length > 0) {
            for (String newAssemblyRef : newAssemblyReferences) {
                boolean skip = false;
                for (IAssemblyReference assembly : oldAssemblies) {
                    // Each candidate is compared with AssemblyReference.equals against every
                    // existing entry and dropped on a match; for existing [A, B] and new [B, C]
                    // the result is [A, B, C], with existing entries first.
                    if (assembly.equals(new AssemblyReference(newAssemblyRef))) {
                        skip = true;
                        break;
                    }
                }
                if (!skip) {
                    filteredReferences.add(new AssemblyReference(newAssemblyRef));
                }
            }
        }
        
        final AssemblyReference[] newAssemblies = new AssemblyReference[oldAssemblies.length +
                                                                        filteredReferences.size()];
        System.arraycopy(oldAssemblies, 0, newAssemblies, 0, oldAssemblies.length);
        IAssemblyReference[] filteredAssemblies = filteredReferences
                .toArray(new AssemblyReference[filteredReferences.size()]);
        System.arraycopy(filteredAssemblies, 0, newAssemblies, oldAssemblies.length,
                filteredAssemblies.length);
        
        
        // The assembly manager's scheduling rule guards the save; when it is a resource, it is
        // first refreshed to full depth so the workspace matches the file system before the
        // operation runs.
        ISchedulingRule rule = (ISchedulingRule) assemblyManager
                .getAdapter(ISchedulingRule.class);
        if (rule instanceof IResource) {
            OEProjectUtil.refreshResource(((IResource) rule), IResource.DEPTH_INFINITE,
                    new NullProgressMonitor());
        }

        // setAssemblies runs inside a workspace operation holding that rule, which batches the
        // resource changes it causes.
        final WorkspaceModifyOperation workspaceModify = new WorkspaceModifyOperation(rule) {
            protected void execute(IProgressMonitor monitor) throws CoreException,
                    InvocationTargetException, InterruptedException {
                assemblyManager.setAssemblies(newAssemblies, monitor);
                monitor.done();
            }
        };
        
        SafeRunner.run(new SafeRunnable() {
            public void run() throws Exception {
                // Runs on the calling thread (fork false) with cancelling allowed; failures are
                // logged under the plugin id and then passed to the default SafeRunnable handling.
                PlatformUI.getWorkbench().getProgressService()
                        .run(false, true, workspaceModify);
            }

            @Override
            public void handleException(Throwable e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                super.handleException(e);
            }
        });

    }
    
    public void selectionChanged(IAction action, ISelection selection) {
    	this.selection = selection;
    }
}
