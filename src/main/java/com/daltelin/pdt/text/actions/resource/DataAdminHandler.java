/*
 * Handler form of the data administration action: it runs _admin.r in the project runtime of the
 * selected resource. It undoes hidden TTY messages and brings the runtime to the front first, but
 * only when the runtime checker allows it.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DataAdminHandler extends OEResourceHandler {

	@Override
	public Object execute(ExecutionEvent arg0) throws ExecutionException {
		RuntimeAccessChecker checker = new RuntimeAccessChecker(getResource());
		// The checker gets the fixed label "Data Administration" rather than a command name read
		// from the event.
		if(checker.isAvailable("Data Administration")){
			ProgressCommand cmd;
			OEProject oeproject = OEProject.getOEProject(getResource());
			OEProjectUtil.undoHideTTYMsg(oeproject);
			oeproject.getRuntime().bringToTop();
			cmd = new ProgressCommand(1,"runproc","_admin.r");
			oeproject.getRuntime().runProgressCommand(cmd);
		}
		// The handler always returns null, whether or not the command was run.
		return null;
	}

}
