/*
 * Runs the selected resource as a web object by passing it to RunWebHandler inside a synthetic
 * ExecutionEvent, after checking that the project's runtime is available.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;
import com.daltelin.pdt.text.command.RunWebHandler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;

public class RunWebResource extends OEResourceAction {

	public void run(IAction action) {
		IResource resource = getResource();

		RuntimeAccessChecker checker = new RuntimeAccessChecker(resource);
		// The action's label is what is passed to the availability check.
		if (checker.isAvailable(action.getText())) {
			try {
				Map parameters = new HashMap<String, Object>();
				parameters.put(IResource.class, resource);
				RunWebHandler webHandler = new RunWebHandler();
				// The resource is keyed by IResource.class in the event parameters, and the event
				// has no trigger and no application context.
				webHandler.execute(new ExecutionEvent(parameters, null, null));
			} 
			catch (ExecutionException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				// Errors are logged and then shown to the user with the exception message.
				OEMessageUtil.message("Problem Running Web Object", e.getMessage());
			}
		}
	}
}
