/*
 * Sends event 11 with the selection's one-based start line through OEExternal, and is enabled only
 * while the editor's context has a project.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OEExternal;

import java.util.ResourceBundle;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;

public class ToggleBreakpoint extends OEEditorAction {

    public ToggleBreakpoint(ResourceBundle bundle,
                            String prefix,
                            IOESourceEditorActionsDataProvider editor) {
        super(bundle, prefix, editor);
    }

    @Override
    public void update() {
        // Ignores the inherited enablement; only whether getOEProject returns a project counts.
        boolean enabled = true;
        if (this.getABLContext().getOEProject() == null)
            enabled = false;
        this.setEnabled(enabled);
    }

    @Override
    public void run() {
        ISelection sel = this.getTextSelection();
        // Non-text selections, including null, make this a no-op.
        if (!(sel instanceof TextSelection))
            return;
            
        TextSelection txtsel = (TextSelection)sel;
        
        // pay attention - the line number goes from zero
        int linenumber = txtsel.getStartLine() + 1;
        OEExternal.getDefault().sendOEEvent(11, linenumber);    
    }

}
