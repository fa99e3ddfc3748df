/*
 * Restarts the OpenEdge runtime behind the project of the selected resource by scheduling a
 * RestartRuntimeJob. A project on the shared runtime restarts the SharedAVM singleton; any other
 * project restarts itself as its own AVM owner.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.RestartRuntimeJob;
import com.daltelin.pdt.project.sharedavm.SharedAVM;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;

/**
 * Action invoked from menu and navigator popup menu to restart a progress session.
 */
public class RestartProgress extends OEProjectResourceAction {
    public void run(IAction action) {
        IResource resource = getResource();
        // A null resource, a closed project or a project that is not an OpenEdge project ends the
        // action silently.
        if (resource != null) {
            IProject project = resource.getProject();
            if (project != null && project.isAccessible()) {
                IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
                if (oeProject != null) {
                    IAVMOwner avmOwner = null;
                    String title = null;
                    if (oeProject.getRuntime().isShared()) { // shared AVM
                        avmOwner = SharedAVM.getInstance();
                        // The title names the shared AVM, while the else branch names the project,
                        // for example "Restarting Foo AVM" for project Foo.
                        title = MessageFormat.format("Restarting {0}", new Object[] {avmOwner.getName()});
                    }else{
                    	avmOwner = oeProject;
                        title = MessageFormat.format("Restarting {0} AVM", new Object[] {oeProject.getProject().getName()});
                    }
                    RestartRuntimeJob restartJob = new RestartRuntimeJob(avmOwner, title);
                    // A user job has its progress shown to the user, and schedule returns at once,
                    // with the restart happening later.
                    restartJob.setUser(true);
                    restartJob.schedule();
                }
            }
        }
    }
}
