/*
 * Once the runtime check passes, brings the project's runtime to the front and sends it a "launch"
 * command for protools/_session.w.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import org.eclipse.jface.action.IAction;

/**
 * Launches the session attributes tool in the project's runtime.
 * 
 */
public class SessionAttributes extends OEResourceAction {
	public SessionAttributes() {
		super();
	}

	public void run(IAction action) {
		RuntimeAccessChecker checker = new RuntimeAccessChecker(getResource());
		if (checker.isAvailable(action.getText())) {
			OEProject oeproject = OEProject.getOEProject(getResource());
			// The runtime window is raised before the command is sent.
			oeproject.getRuntime().bringToTop();
			ProgressCommand cmd = new ProgressCommand(1, "launch", "protools/_session.w"); 
			oeproject.getRuntime().runProgressCommand(cmd);
		}
	}
}
