/*
 * Opens the declaration of the symbol at the text selection by passing a document offset to the
 * editor's open-declaration processor. getOffset returns the selection start, or -1 for an empty
 * or non-text selection, and run stops when it gets -1.
 */
package com.daltelin.pdt.text.actions.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;

public class OpenDeclaration extends OEEditorAction
{

    public OpenDeclaration(ResourceBundle bundle, String prefix, 
                    IOESourceEditorActionsDataProvider editor)
    {
        super(bundle, prefix, editor);
    
    }
    
    @Override
    public void run()
    {
        int offset = getOffset();
        if (offset == -1)
            return;
        
        // The processor is given the position one character after the selection start, so a
        // selection at offset 40 is looked up at 41.
        offset = offset + 1;
        
        IOESourceEditorActionsDataProvider editor = null;
        if (getDelegate() instanceof IOESourceEditorActionsDataProvider)
        {
            editor = (IOESourceEditorActionsDataProvider)getDelegate();
        }
        if (editor.getOpenDeclarationProcessor() != null)
            editor.getOpenDeclarationProcessor().openDeclarationAtOffset(offset);
    }
    
    protected int getOffset()
    {
        ISelection selection = getTextSelection();
        if (!selection.isEmpty() && selection instanceof ITextSelection)
        {
            ITextSelection textSelection = (ITextSelection)selection;
            return textSelection.getOffset();
        }
        return -1;
    
    }


}
