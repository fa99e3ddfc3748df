/*
 * Opens the Audit Policy Maintenance tool through the project's runtime, on Windows only. execute
 * first asks RuntimeAccessChecker whether the runtime can be used. It then either warns, when the
 * project's "pvm_usetty" flag is set (which the warning text ties to a TTY environment), or raises
 * the runtime and sends it the RunAuditPolicyMaintenance progress command.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.actions.RuntimeAccessChecker;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AuditPolicyMaintenanceHandler extends OEResourceHandler {

	@Override
	public void selectionChanged() {
		// Off Windows the handler stays disabled whatever is selected; on Windows the base class
		// decides from the selection.
		if (!PlatformUtil.isWindowsPlatform())
		{
			this.setEnabled(false);
		}
		else
			super.selectionChanged();
	}
	
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {		
		RuntimeAccessChecker checker = new RuntimeAccessChecker(getResource());

		// When the runtime check fails, nothing is run and the command ends here.
		if (!checker.isAvailable("Audit Policy Maintenance"))
			return null;
	
		OEProject oeproject = OEProject.getOEProject(getResource());
		if(oeproject.isTrue("pvm_usetty"))
		{
			OEMessageUtil.messageWarning("The Audit Policy Maintenance window is not available under TTY environment");
		}
		else
		{
		// The runtime is brought to the top first, then the command is queued on that same
		// runtime.
		oeproject.getRuntime().bringToTop();
		ProgressCommand cmd = new ProgressCommand("RunAuditPolicyMaintenance", "", "DEFAULT");
		oeproject.getRuntime().runProgressCommand(cmd);
		}
		return null;
	}
}
