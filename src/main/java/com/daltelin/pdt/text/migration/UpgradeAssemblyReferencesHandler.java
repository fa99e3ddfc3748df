/*
 * Command-handler counterpart of the same upgrade: execute starts LaunchUpdasmref with the active
 * shell, and selectionChanged disables the handler on Linux without ever enabling it again.
 */
package com.daltelin.pdt.text.migration;

import com.daltelin.pdt.core.action.OEBaseHandler;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.project.launch.LaunchUpdasmref;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler to upgrade assembly references; disabled on Linux.
 */
public class UpgradeAssemblyReferencesHandler extends OEBaseHandler
{
    public void selectionChanged()
    {
        if (PlatformUtil.isLinuxPlatform())
        {
            setEnabled(false);
        }
    }

    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // getActiveShellChecked throws ExecutionException when there is no active shell, so the
        // launch is not started in that case.
        new LaunchUpdasmref().execute(HandlerUtil.getActiveShellChecked(event));
        return null;
    }

}
