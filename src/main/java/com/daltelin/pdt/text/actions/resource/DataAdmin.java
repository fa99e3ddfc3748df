/*
 * Runs _admin.r in the OpenEdge runtime of the resource's project. It does so only when the
 * runtime checker allows the action's label. Before sending the command it undoes hidden TTY
 * messages and brings the runtime to the front.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import org.eclipse.jface.action.IAction;

public class DataAdmin extends OEResourceAction {
	
	@Override
	public void run(IAction action){
		RuntimeAccessChecker checker = new RuntimeAccessChecker(getResource());
		// The action's own text is passed to the checker, and nothing runs when the checker
		// refuses.
		if(checker.isAvailable(action.getText())){
			ProgressCommand cmd;
			OEProject oeproject = OEProject.getOEProject(getResource());
			OEProjectUtil.undoHideTTYMsg(oeproject);
			oeproject.getRuntime().bringToTop();
			cmd = new ProgressCommand(1,"runproc","_admin.r");
			oeproject.getRuntime().runProgressCommand(cmd);
		}
	}

}
