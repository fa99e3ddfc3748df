/*
 * Command handler that adds .NET assembly references to an OpenEdge project when its project
 * assemblies node is selected. execute reads the selection held by OEBaseHandler and opens a
 * ReferenceDialog on the event's active shell. It resolves each chosen file with OTMManager for
 * the project's .NET version and splits the results into resolved names and failures. Resolved
 * names go to addReferences, which appends those not already present to the project's assembly
 * list and saves it through a workspace operation. Failures are listed in one message.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.otm.DotNetVersion;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.action.OEBaseHandler;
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

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * <p>The handler for adding additional assembly files to an OpenEdge project.</p> 
 * 
 */
public class AddProjectAssemblyHanlder extends OEBaseHandler
{

    /**
     * Adds the supplied references to the supplied project. Ensures that no duplicate assembly references
     * are added.
     * 
     * @param newAssemblyReferences an array of assembly references that needs to be added to the
     *            supplied project
     * @param oeproject the project to add assembly references to
     */
    private void addReferences(String[] newAssemblyReferences, IOpenEdgeProject oeproject)
    {
        // Requires the project to be an OEProject; any other IOpenEdgeProject fails the cast with
        // a ClassCastException.
        ProjectAssemblyManager assemblyManager = ((OEProject)oeproject).getAssemblyManager();
        IAssemblyReference[] oldAssemblies = assemblyManager.getAssemblies();

        // Sized for the case where none of the new names is present yet.
        List<AssemblyReference> filteredReferences = new ArrayList<AssemblyReference>(
                newAssemblyReferences.length);
        if (newAssemblyReferences.length > 0)
        {
            for (String newAssemblyRef : newAssemblyReferences)
            {
                boolean skip = false;
                for (IAssemblyReference assembly : oldAssemblies)
                {
                    // A candidate is compared against entries already in the project and those
                    // already accepted, using AssemblyReference.equals, and is dropped on a match.
                    if (assembly.equals(new AssemblyReference(newAssemblyRef)))
                    {
                        skip = true;
                        break;
                    }
                }
                if (!skip && !filteredReferences.contains(new AssemblyReference(newAssemblyRef)))
                {
                    filteredReferences.add(new AssemblyReference(newAssemblyRef));
                }
            }
        }

        // Existing references come first in their original order, then the new ones; existing [A,
        // B] plus candidates [B, C] gives [A, B, C].
        final AssemblyReference[] newAssemblies = new AssemblyReference[oldAssemblies.length + filteredReferences.size()];
        System.arraycopy(oldAssemblies, 0, newAssemblies, 0, oldAssemblies.length);
        IAssemblyReference[] filteredAssemblies = filteredReferences
                .toArray(new AssemblyReference[filteredReferences.size()]);
        System.arraycopy(filteredAssemblies, 0, newAssemblies, oldAssemblies.length,
                filteredAssemblies.length);

        // The manager's scheduling rule guards the save; if it is a resource, it is first
        // refreshed to infinite depth so the workspace is in step with the file system.
        ISchedulingRule rule = (ISchedulingRule)assemblyManager.getAdapter(ISchedulingRule.class);
        if (rule instanceof IResource)
        {
            OEProjectUtil.refreshResource(((IResource)rule), IResource.DEPTH_INFINITE,
                    new NullProgressMonitor());
        }

        // setAssemblies reports to the operation's monitor, and monitor.done closes it afterwards.
        final WorkspaceModifyOperation workspaceModify = new WorkspaceModifyOperation(rule)
        {
            protected void execute(IProgressMonitor monitor) throws CoreException,
                    InvocationTargetException, InterruptedException
            {
                assemblyManager.setAssemblies(newAssemblies, monitor);
                monitor.done();
            }
        };

        SafeRunner.run(new SafeRunnable()
        {
            public void run() throws Exception
            {
                // Runs synchronously on the current thread (fork false) and allows cancelling
                // (cancelable true).
                PlatformUI.getWorkbench().getProgressService().run(false, true, workspaceModify);
            }

            @Override
            public void handleException(Throwable e)
            {
                // Logs the failure under the plugin id before the default SafeRunnable handling,
                // so errors from the save are recorded rather than thrown out of execute.
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                super.handleException(e);
            }
        });

    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.pdt.core.action.OEBaseHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Does nothing and returns null unless the first selected element is a ProjectAssemblies
        // node.
        if(selection instanceof IStructuredSelection)
        {
            IStructuredSelection ssel = (IStructuredSelection)selection;
            if(ssel.getFirstElement() instanceof ProjectAssemblies)
            {
                ProjectAssemblies assemblies = (ProjectAssemblies)ssel.getFirstElement();
                IOpenEdgeProject oeproject = assemblies.getOEProject();
                DotNetVersion dotNetVersion = OEProjectUtil.getDotNetVersion(oeproject.getProject());
                ReferenceDialog refDlg = new ReferenceDialog(HandlerUtil.getActiveShell(event),
                        2);
                // Assign the default path for the assembly files dialog
                if (oeproject instanceof AbstractAVMOwner)
                {
                    ProjectAssemblyManager manager = ((AbstractAVMOwner)oeproject)
                            .getAssemblyManager();
                    // Points the dialog at the folder holding the project's assembly file;
                    // projects that are not AbstractAVMOwner keep the dialog's own default.
                    refDlg.setAssembliesPath(manager.getAssemblyFile().removeLastSegments(1)
                            .toOSString());
                }

                refDlg.open();
                // Read after open returns; null or empty means nothing was chosen and no save
                // happens.
                String[] refs = refDlg.getAssemblies();
                // Add new selected assemblies
                if (refs != null && refs.length > 0)
                {
                    List<String> loadFailures = new ArrayList<String>();
                    List<String> loadSuccesses = new ArrayList<String>();
                    for (String assemblyReference : refs)
                    {
                        // Null means the file could not be resolved as an assembly for the
                        // project's .NET version.
                        String internalAssemblyName = OTMManager.getInstance().getAssemblyName(
                                assemblyReference, dotNetVersion);
                        if (internalAssemblyName == null)
                        {
                            loadFailures.add(assemblyReference);
                        }
                        else
                        {
                            loadSuccesses.add(internalAssemblyName);
                        }
                    }

                    // Called even when no name resolved; the existing list is then saved
                    // unchanged.
                    addReferences(loadSuccesses.toArray(new String[loadSuccesses.size()]), oeproject);

                    if (loadFailures.size() > 0)
                    {
                        StringBuilder sb = new StringBuilder();
                        sb.append(Messages.AddProjectAssembly_assembly_load_falure_message);
                        for (String failure : loadFailures)
                        {
                            // Each failed file follows the message on its own
                            // carriage-return-separated line.
                            sb.append("\r");
                            sb.append(failure);
                        }

                        OEMessageUtil.message(Messages.AddProjectAssembly_assembly_load_failure_title,
                                sb.toString());
                    }
                }
            }
        }

        // The handler produces no result value.
        return null;
    }
}
