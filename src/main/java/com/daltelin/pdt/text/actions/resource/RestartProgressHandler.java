/*
 * Command-handler form of the runtime restart. It first refuses to go on when the project's
 * configuration file is unusable, showing a warning instead. Otherwise it picks the AVM owner (the
 * SharedAVM singleton for shared-runtime projects, else the project itself) and schedules a
 * user-visible RestartRuntimeJob. Every path returns null.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.RestartRuntimeJob;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.util.OEMessageUtil;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Action invoked from menu and navigator popup menu to restart a progress session.
 */
public class RestartProgressHandler extends OEProjectResourceHandler {
        
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IResource resource = getResource();
        // A null resource, a closed project or a project outside the OpenEdge model falls through
        // to return null without any message.
        if (resource != null) {
            IProject project = resource.getProject();
            if (project != null && project.isAccessible()) {
                IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
                if (oeProject != null) {
                	// The check runs before any owner is chosen, so an unusable config never
                	// reaches RestartRuntimeJob; the user gets a warning and the handler returns
                	// at once.
                	if (!ConfigFileManager.getConfigFileManager().isProjectConfigUsable(oeProject.getProject())) {                    
                    	OEMessageUtil.messageWarning("OpenEdge", "Project configuration file is invalid. Fix the build.config file manually.\nAVM cannot be started.");
                    	return null;
                	}

                    IAVMOwner avmOwner = null;
                    String title = null;
                    if (oeProject.getRuntime().isShared()) { // shared AVM
                        avmOwner = SharedAVM.getInstance();
                        // For a shared runtime the title uses the shared AVM's own name; otherwise
                        // it uses the Eclipse project name followed by "AVM".
                        title = MessageFormat.format("Restarting {0}", new Object[] {avmOwner.getName()});
                    }else{
                    	avmOwner = oeProject;
                        title = MessageFormat.format("Restarting {0} AVM", new Object[] {oeProject.getProject().getName()});
                    }
                    RestartRuntimeJob restartJob = new RestartRuntimeJob(avmOwner, title);
                    // The job is marked as user-initiated and is only scheduled, so execute
                    // returns before the restart completes.
                    restartJob.setUser(true);
                    restartJob.schedule();
                }
            }
        }
        return null;
    }


 }
