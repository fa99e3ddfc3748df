/*
 * Surround-with variant that uses the template named FINALLY; selection handling, enablement and
 * application all come from SurroundWith.
 */
package com.daltelin.pdt.text.actions.editor;

import java.util.ResourceBundle;

public class SurroundWithFinallyBlock extends SurroundWith {

    public SurroundWithFinallyBlock(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
        super(bundle, prefix, editor);
    }

    @Override
    protected String getTemplateName() {
        return "FINALLY";
    }    
}
