/*
 * Base for actions that start a fixed ABL procedure, named by the subclass, in the resource's
 * project runtime once a runtime access check keyed by the action label passes.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import org.eclipse.jface.action.IAction;

public abstract class LaunchABLProcedure extends OEResourceAction {
	public void run(IAction action) {
        RuntimeAccessChecker checker = new RuntimeAccessChecker(getResource());
        if (checker.isAvailable(action.getText())) {
		    launchProcedure();
        }
	}
    
    /**
     * The name returned here is what launchProcedure passes to the "launch" command.
     */
    protected abstract String getProcedureName();
    
    protected void launchProcedure() {
    	OEProject oeproject = OEProject.getOEProject(getResource());
    	// The runtime is brought to the top before the launch command is sent.
    	oeproject.getRuntime().bringToTop();
		ProgressCommand cmd = new ProgressCommand(1,"launch",getProcedureName());
    	oeproject.getRuntime().runProgressCommand(cmd);
    }
}
