/*
 * Command handler that opens the procedure editor in the OpenEdge runtime for the resource that
 * OECommandsHandler recorded. After RuntimeAccessChecker approves the command by name, it sends a
 * TTY run command if the runtime configuration uses TTY. Otherwise it brings the runtime to the
 * front and asks it to open the editor on the resource's file path. Nothing is launched when the
 * command name cannot be read or no OpenEdge project matches the resource.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IResource;

/**
 * Launches the procedure editor related to an OpenEdge project resource
 */

public class ProcedureEditorHandler extends OECommandsHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // refuse action if condition is not available
        IResource resource = getResource();
        // The checker is built even with a null resource, and the branch below handles that case.
        RuntimeAccessChecker checker = new RuntimeAccessChecker(resource);
        String commandName = null;
        try {
            // A command without a defined name ends the handler quietly, before any availability
            // check.
            commandName = event.getCommand().getName();
        } catch (NotDefinedException e) {
            return null;
        }
        
        if (checker.isAvailable(commandName)) {
            // launch procedure editor
            IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(resource);
            if (oeProject != null) {
                OEProjectUtil.undoHideTTYMsg(oeProject);
    
                ProgressCommand cmd = null;
                if (oeProject.getRuntime().getConfiguration().useTTY()) {
                    cmd = new ProgressCommand("runproc", "_edit.r", false);
                } else {
                    oeProject.getRuntime().bringToTop();
                    // With no resource, the editor is opened with an empty path instead of a file
                    // location.
                    if (resource == null) {
                        cmd = new ProgressCommand("OpenProcedureEditor", "",
                                "com.daltelin.pdt.text.command.scope");
                    } else {
                        // getLocation gives the file-system path, and toOSString renders it with
                        // the platform's separators.
                        cmd = new ProgressCommand("OpenProcedureEditor", resource.getLocation()
                                .toOSString(), "com.daltelin.pdt.text.command.scope");
                    }
                }
    
                if (cmd != null) {
                    oeProject.getRuntime().runProgressCommand(cmd);
                }
            }
        }

        return null;
        
    }
}
