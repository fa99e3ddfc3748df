/*
 * Action that starts PRO*Tools in the runtime of the resource's OpenEdge project. It is enabled
 * only on Windows, and there only when the base-class resource checks pass. run first asks
 * RuntimeAccessChecker whether the runtime may be used, then warns instead of launching when the
 * project is set to use TTY. Otherwise it brings the runtime to the front and sends it a launch
 * command.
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
 * Launches PRO*Tools for an OpenEdge project resource
 */

public class ProTools extends OEResourceAction {

    public ProTools() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run(IAction action) {
        // refuse action if condition is not available

        RuntimeAccessChecker checker = new RuntimeAccessChecker(getResource());
        // When the checker refuses, run does nothing further here.
        if (checker.isAvailable(action.getText())) {
            // launch pro tools
            OEProject oeproject = OEProject.getOEProject(getResource());
            if (oeproject.isTrue("pvm_usetty")) {
                OEMessageUtil.messageWarning("PRO*Tools is not available under TTY environment");
            } else {
                oeproject.getRuntime().bringToTop();
                ProgressCommand cmd = new ProgressCommand(1, "launch",
                        "protools/_protool.r");
                oeproject.getRuntime().runProgressCommand(cmd);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {

        // Off Windows the superclass is skipped, so the selection field stays null and getResource
        // can only fall back to the active editor.
        if (!PlatformUtil.isWindowsPlatform()) {
            action.setEnabled(false);
        } else {
            super.selectionChanged(action, selection);
        }
    }
}
