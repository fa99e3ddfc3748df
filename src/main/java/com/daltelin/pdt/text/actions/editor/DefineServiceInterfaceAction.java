/*
 * Editor action that opens the define-service-interface wizard in a dialog on the editor's shell.
 * When the editor has a resource, it is passed to the wizard as a one-element structured selection
 * before the dialog opens; otherwise the wizard starts with no selection.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class DefineServiceInterfaceAction extends InsertIntoEditorAction
{
    
    public DefineServiceInterfaceAction(ResourceBundle bundle, String prefix,
            IOESourceEditorActionsDataProvider delegate)
    {
        super(bundle, prefix, delegate);
    }
    
    @Override
    protected void doActualWork() throws InvocationTargetException,
            InterruptedException
    {
        // A fresh wizard is built on every run, so no wizard state carries over between
        // invocations.
        DefineServiceInterfaceWizard wizard = new DefineServiceInterfaceWizard();
        IResource resource = getResource();
        if (resource != null)
        {
            wizard.setSelection(new StructuredSelection(resource));
        }
        WizardDialog dialog = new WizardDialog(getShell(), wizard);
        dialog.open();
    }
}
