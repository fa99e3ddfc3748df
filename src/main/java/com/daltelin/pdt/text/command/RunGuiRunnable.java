/*
 * Runs the program open in an editor after an access check and a series of warnings. run gets the
 * resource from the editor input and asks RuntimeAccessChecker whether running is available.
 * testRunnable then warns in turn about unsaved changes, error markers and a program not marked
 * compilable. Only when all of these pass does it build an ExecutionEvent and call RunGuiHandler.
 * Each warning can be switched off through a preference that yesnoDialog both reads and writes.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Runs the program shown in an editor, after checking runtime access and
 * asking the user about unsaved changes, errors and non-runnable programs.
 *
 */
public class RunGuiRunnable implements Runnable
{
	private IEditorPart editor;
	
	public RunGuiRunnable(IEditorPart editor)
	{
		this.editor = editor;
	}
	
	public void run()
	{
		IResource res = getResource();
		
		// Check for RUN access
		RuntimeAccessChecker accessChecker = new RuntimeAccessChecker(res);
		// The access check is evaluated first, so no warning dialogs appear when running is not
		// available.
		if (accessChecker.isAvailable("Run Program")  //$NON-NLS-1$
			 && testRunnable(res))
		{		
			RunGuiHandler guiHandler = new RunGuiHandler();
			try 
			{					
				// Raw map keyed by the IResource class object, which is the key
				// RunGuiHandler.execute reads.
				Map parameters = new HashMap();
				parameters.put(IResource.class, res);
				ExecutionEvent ev = new ExecutionEvent(parameters, null, null);
				guiHandler.execute(ev);
			} 
			catch (ExecutionException e) 
			{
				// Handler failures are both logged and shown to the user, and nothing runs.
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				OEMessageUtil.message("Problem Running Program",e.getMessage());  //$NON-NLS-1$
			}  						
		}
	}	
	
	protected IResource getResource()
	{
		return editor.getEditorInput().getAdapter(IResource.class);
	}
	
	protected boolean testRunnable(IResource res)
	{
		// Declining the unsaved-changes warning stops here; accepting continues to the marker
		// check.
		if ((editor != null) && editor.isDirty())
		{
			String msg="The program in the editor is not saved.\n\n" +  //$NON-NLS-1$
						"Programs run from the saved version on the disk and the changes to this program have not been saved. Are you sure you want to run it?"; //$NON-NLS-1$
			if(!yesnoDialog("Program Not Saved", msg, "warnondirty")) //$NON-NLS-1$ //$NON-NLS-2$ 
				return false;
		}
		
		IMarker[] markers = null;
		try
		{
			// Reads markers of this type or its subtypes on the file itself. A CoreException
			// leaves markers null, which skips the error check.
			markers = res.findMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_ZERO); //$NON-NLS-1$
		}
		catch (CoreException e)
		{	
			// Do Nothing
		}
		if ((markers != null) && (markers.length > 0))
		{
			boolean hasError = false;
			for (int i = 0; i<markers.length; i++)
			{
				// A marker without a severity attribute reads as -1 and never counts as an error.
				if (IMarker.SEVERITY_ERROR == markers[i].getAttribute("severity", -1))  //$NON-NLS-1$
					hasError = true;
			}

			if (hasError)
			{
				String msg="There is an error in this program.  Are you sure you want to run it?"; //$NON-NLS-1$
				// Declining this warning stops here; accepting continues to the compilable check
				// below.
				if(!yesnoDialog("Error In Program", msg, "warnonerror")) //$NON-NLS-1$ //$NON-NLS-2$
					return false;
			}
		}
		
		if (!(OEProjectUtil.isCompilable(res)))
		{
			String msg="This program is not marked as runnable.  Are you sure you want to run it?"; //$NON-NLS-1$	
			if(!yesnoDialog("Program not runnable", msg, "warnnonrunnable")) //$NON-NLS-1$ //$NON-NLS-2$ 
				return false;
		}
		
		return true;
	}
	
	/**
	 * Shows a yes/no dialog with a toggle to suppress the warning in future.
	 * The dialog is only put up if the preference has value "true";
	 * otherwise true is returned without asking.
	 * 
	 * @param title			the title
	 * @param message		the message
	 * @param prefid		ID of the preference for alerting
	 * @return true or false
	 */
	protected boolean yesnoDialog(String title, String message, String prefid)
	{
		// When the preference holds anything but "true", the warning counts as accepted without
		// showing a dialog.
		if(!OEPreferences.getPreference(prefid).equals("true")) //$NON-NLS-1$
			return true;
		
	    Shell lc_shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

	   	MessageDialogWithToggle msgDialog = MessageDialogWithToggle.openYesNoQuestion(
		   				lc_shell,
		   				title, message, 
		   				"Do not show this warning again", false, null, null); //$NON-NLS-1$
		int result = msgDialog.getReturnCode();
		
		// If toggle is enabled save it
		if (msgDialog.getToggleState())
		{
			// Ticking the toggle stores "false" whichever answer was given, so the check above
			// skips this warning from then on.
			OEPreferences.setPreference(prefid,"false"); //$NON-NLS-1$
		}
		
	    // Only an explicit No returns false; any other return code counts as yes.
	    if(result == IDialogConstants.NO_ID)
	    {
			return false;
	    }
	    
	    return  true;
	}
}
