/*
 * Provides an outline action that opens an EditFFDialog for the editor data provider it was built
 * with. The action stays disabled while that provider has no resource. The provider is kept in
 * fEditor because run and checkEnabling both read it after construction.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.text.actions.OEOutlineAction;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import org.eclipse.core.resources.IResource;

/**
 * Action to edit free-form assessment.
 * 
 */
public class OutlineEditFFAction extends OEOutlineAction
{
    private IOESourceEditorActionsDataProvider fEditor = null;

    /**
     * Constructor
     * @param editor
     */
    public OutlineEditFFAction(IOESourceEditorActionsDataProvider editor)
    {
        super(editor);
        this.fEditor = editor;
    }

    /**
     * Displays Edit Freeform dialog
     */
    public void run()
    {
        EditFFDialog freeFormDialog = new EditFFDialog(fEditor.getShell(), fEditor);
        freeFormDialog.open();
    }

    /**
     * Get Edit Freeform Label 
     * 
     * @return label of freeform assessment
     */
    public String getText()
    {
        return Messages.EditFreeformLabel;
    }

    /**
     * Enables actions when resource editor is valid 
     */
    public boolean checkEnabling()
    {
        // A null resource disables the action outright; only when a resource exists does the
        // superclass decide.
        IResource resource = fEditor.getResource();
        if (resource == null)
            return false;
        else
            return super.checkEnabling();
    }
}
