/*
 * Window action delegate that runs the assembly-reference upgrade launch, passing the workbench
 * window's shell once init has supplied a window and null before that. Enablement changes only on
 * selection change, and only to disabled on Linux; nothing here enables the action again.
 */
package com.daltelin.pdt.text.migration;

import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.project.launch.LaunchUpdasmref;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action to upgrade assembly references; disabled on Linux.
 */
public class UpgradeAssemblyReferences implements IWorkbenchWindowActionDelegate
{
    private IWorkbenchWindow window;

    public void dispose()
    {

    }

    public void init(IWorkbenchWindow window)
    {
        this.window = window;
    }

    public void run(IAction action)
    {
        Shell shell = null;
        // The window is null if run is called before init, in which case the launch receives a
        // null shell.
        if (window != null)
        {
            shell = window.getShell();
        }
        new LaunchUpdasmref().execute(shell);
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        if (PlatformUtil.isLinuxPlatform())
        {
            action.setEnabled(false);
        }
    }

}
