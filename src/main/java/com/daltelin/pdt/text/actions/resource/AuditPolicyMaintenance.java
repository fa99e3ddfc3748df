/*
 * Opens the Audit Policy Maintenance window through the project's OpenEdge runtime. run checks
 * that the runtime is available for this action and warns instead when the project uses a TTY
 * runtime. Otherwise it brings the runtime to the front and sends it the RunAuditPolicyMaintenance
 * command. selectionChanged keeps the action disabled off Windows.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Menu action for opening the Audit Policy Maintenance window in GUI environment. The action
 * is disabled on non-Windows platforms.
 * 
 */
public class AuditPolicyMaintenance extends OEResourceAction
{

	@Override
	public void run(IAction action)
	{
        RuntimeAccessChecker checker = new RuntimeAccessChecker(getResource());
        if (checker.isAvailable(action.getText()))
        {
	        OEProject oeproject         = OEProject.getOEProject(getResource());
	        
			// The project's pvm_usetty setting marks a TTY runtime, where the window cannot be
			// shown.
			if(oeproject.isTrue("pvm_usetty"))
			{
				OEMessageUtil.messageWarning("The Audit Policy Maintenance window is not available under TTY environment");
			}
			else
			{
			    oeproject.getRuntime().bringToTop();
			    
		        ProgressCommand cmd = new ProgressCommand("RunAuditPolicyMaintenance", "", "DEFAULT");
		        
		        oeproject.getRuntime().runProgressCommand(cmd);
			}
        }
	}
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		if(!PlatformUtil.isWindowsPlatform())
		{
			action.setEnabled(false);
		}
		else
		{
			super.selectionChanged(action, selection);
		}
	}	
    
}
