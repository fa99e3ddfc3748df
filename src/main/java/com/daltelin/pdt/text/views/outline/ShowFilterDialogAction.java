/*
 * A menu or toolbar action that opens OutlineFilterSelectionDialog. The shell is either given to
 * the constructor or taken from the active workbench window the first time the action runs. The
 * label, tooltip and icon come from overridden getters, not from setters in the constructor.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This class offers the action that can open the filter outline dialog
 */
public class ShowFilterDialogAction extends Action
{

    /**
     * Stays null until run resolves it, when the default constructor was used.
     */
    Shell shell;

    /**
     * Default constructor; the active workbench shell is used when the action runs
     */
    public ShowFilterDialogAction(){
        this(null);
    }

    /**
     * Constructor
     * @param shell
     */
    public ShowFilterDialogAction(Shell shell){
        this.shell = shell;
    }


    @Override
    public void run()
    {
        //get the active shell
        if (shell == null)
        {
            // The result is stored in the field, so later runs reuse the first window's shell even
            // if a different window becomes active.
            shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        }
        //open outline filter dialog
        OutlineFilterSelectionDialog filterDialog = new OutlineFilterSelectionDialog(shell);
        filterDialog.open();
    }

    /**
     * {@inheritDoc}
     */
    public ImageDescriptor getImageDescriptor() {
        // The icon is loaded from the plugin's shared images each time this method is called.
        return SharedImages.getImageDescriptor("icons/16/filter_ps.gif"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText() {
        return "Filters...";
    }

    /**
     * {@inheritDoc}
     */
    public String getToolTipText() {
        return "Configure Outline Filters";
    }

}
