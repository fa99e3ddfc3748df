/*
 * An editor action that saves build preferences and then runs the editor's file through
 * RunGuiRunnable, but only when the delegate can provide a text editor.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.command.RunGuiRunnable;

import java.util.ResourceBundle;

public class RunGUI extends OEEditorAction {
	
    public RunGUI(ResourceBundle bundle, String prefix, IOESourceViewerActionsDataProvider editor)
	{
        super(bundle, prefix, editor);
	}
	
	public void run() {
		OEutil.saveBuildPreferenceActions();
		// Delegates that supply only source-viewer data give no text editor, so nothing runs.
		if (getDelegate() instanceof IOESourceEditorActionsDataProvider) {
			RunGuiRunnable runnable = new RunGuiRunnable(((IOESourceEditorActionsDataProvider)getDelegate()).getTextEditor());
			runnable.run();
		}
	}	
}
