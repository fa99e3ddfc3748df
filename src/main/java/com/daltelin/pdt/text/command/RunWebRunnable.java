/*
 * Runs the current editor's resource as a web object. It builds a command event by hand and passes
 * it to RunWebHandler, but only after RuntimeAccessChecker reports the Run Web Object action as
 * available.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorPart;

/*
 * Runs the web handler for the editor's resource
 */
public class RunWebRunnable extends RunGuiRunnable {

	public RunWebRunnable(IEditorPart editor) {
		super(editor);
	}

	@Override
	public void run() {
		IResource resource = getResource();
		RuntimeAccessChecker checker = new RuntimeAccessChecker(resource);
		if(checker.isAvailable("Run Web Object")) {
			try {
				// The map key must be IResource.class because RunWebHandler looks the resource up
				// under that key.
				Map parameters = new HashMap();
				parameters.put(IResource.class, resource);
				RunWebHandler webHandler = new RunWebHandler();
				webHandler.execute(new ExecutionEvent(parameters, null, null));
			} catch (ExecutionException e) {
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
				OEMessageUtil.message("Problem Running Web Object", e.getMessage());
			}
		}
	}
}
