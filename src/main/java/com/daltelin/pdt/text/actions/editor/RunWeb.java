/*
 * The web-run variant of RunGUI: it reuses the parent's construction but replaces run entirely,
 * using RunWebRunnable with the same preference save and delegate check.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.command.RunWebRunnable;

import java.util.ResourceBundle;

public class RunWeb extends RunGUI {
			
	public RunWeb(ResourceBundle bundle, String prefix, IOESourceViewerActionsDataProvider editor)
	{
		super(bundle, prefix, editor);
	}
	
	public void run() {
		OEutil.saveBuildPreferenceActions();
		if (getDelegate() instanceof IOESourceEditorActionsDataProvider) {
			RunWebRunnable runnable = new RunWebRunnable(((IOESourceEditorActionsDataProvider)getDelegate()).getTextEditor());
			runnable.run();
		}
	}
}
