/*
 * Runs _dict.r in the OpenEdge runtime of the selected resource's project. The project is looked
 * up through the OpenEdge model. The command's own name is what the runtime checker tests. As in
 * the other launch actions, hidden TTY messages are undone and the runtime is brought to the front
 * before the command is sent.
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

public class DataDictionaryHandler extends OECommandsHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        RuntimeAccessChecker checker = new RuntimeAccessChecker(getResource());
        String commandName = null;
        // The name is read before anything runs. If the command is not defined, the handler
        // returns quietly without checking the runtime or running anything.
        try {
            commandName = event.getCommand().getName();
        } catch (NotDefinedException e) {
            return null;
        }
        if(checker.isAvailable(commandName)){
            ProgressCommand cmd;
            IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getResource());
            OEProjectUtil.undoHideTTYMsg(oeproject);
            oeproject.getRuntime().bringToTop();
            // This uses the three-argument ProgressCommand form with false, unlike the numeric
            // first argument used for _admin.r.
            cmd = new ProgressCommand("runproc","_dict.r", false);
            oeproject.getRuntime().runProgressCommand(cmd);
        }
        return null;
    }

}
