/*
 * Runs the selected program in its project's runtime by handing the resource to RunGuiHandler
 * through a synthetic ExecutionEvent. Before running, it checks runtime availability and then
 * warns about problem markers or a non-runnable file, and the user can turn off each warning
 * through a preference.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;
import com.daltelin.pdt.text.command.RunGuiHandler;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class RunResource extends OEResourceAction {

	public RunResource() {
	}

	public void run(IAction action) {
		IResource resource = getResource();

		RuntimeAccessChecker checker = new RuntimeAccessChecker(resource);
		// Because of the && short-circuit, testRunnable and its dialogs are reached only when the
		// runtime check passes.
		if (checker.isAvailable("Run Program") && testRunnable(resource)) {
			// The resource travels as the event parameter keyed by IResource.class; the event has
			// no trigger and no application context.
			Map parameters = new HashMap<String, Object>();
			parameters.put(IResource.class, resource);
			RunGuiHandler guiHandler = new RunGuiHandler();
				
			try {
				guiHandler.execute(new ExecutionEvent(parameters, null, null));
			} catch (ExecutionException e) {
				// Failures are both logged and shown to the user with the exception message.
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				OEMessageUtil.message("Problem Running Program", e.getMessage());
			}
		}
	}

	protected boolean testRunnable(IResource resource) {
		IMarker[] markers = null;
		try {
			// Only markers on this resource itself (DEPTH_ZERO), including subtypes, are counted.
			// A CoreException leaves markers null, which is treated the same as no markers.
			markers = resource.findMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_ZERO);
		} 
		catch (CoreException e) {}

		// Error markers are checked first, so a compilable file with errors still asks about the
		// errors rather than running directly.
		if (markers != null && markers.length > 0) {
			return yesnoDialog("Error In Program", "There is an error in this program.  Are you sure you want to run it?",
					"warnonerror");
		} 
		else if (OEProjectUtil.isCompilable(resource)) {
			return true;
		} 
		else {
			return yesnoDialog("Program not runnable",
					"This program is not marked as runnable.  Are you sure you want to run it?",
					"warnnonrunnable");
		}
	}

	protected boolean yesnoDialog(String title, String message, String prefid) {

		// Any preference value other than "true" skips the dialog and allows the run.
		if (!OEPreferences.getPreference(prefid).equals("true")) {
			return true;
		}

		Shell lc_shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		MessageDialogWithToggle msgDialog = MessageDialogWithToggle
				.openYesNoQuestion(lc_shell, title, message, "Do not show this warning again", false , null, null);
		int result = msgDialog.getReturnCode();
		// Ticking the toggle stores "false", so later calls with the same prefid return true
		// without asking, whatever the answer given now.
		if (msgDialog.getToggleState()) {
			OEPreferences.setPreference(prefid, "false");
		}
		// Only an explicit No blocks the run; any other return code counts as Yes.
		if (result == IDialogConstants.NO_ID) {
			return false;
		}
		return true;
	}
	
}
