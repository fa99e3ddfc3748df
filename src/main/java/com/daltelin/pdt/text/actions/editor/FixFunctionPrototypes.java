/*
 * Editor action that runs the function-prototype fixing change gatherer through the inherited
 * progress-monitor runner.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.refactor.FixFunctionPrototyeChangeGatherer;

import java.util.ResourceBundle;

public class FixFunctionPrototypes extends InsertIntoEditorAction {

	public FixFunctionPrototypes(ResourceBundle bundle, String prefix,
			IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);

	}

	@Override
	protected void doActualWork() {
		runWithProgressMonitor("Performing fix function prototypes...",
				new FixFunctionPrototyeChangeGatherer());
	}

	/**
	 * Keeps the enabled state set by the base class, and also disables the action whenever
	 * isClass() is true.
	 */
	@Override
	public void update() {
	   super.update();
	       boolean enabled = isEnabled() && !isClass();
	       setEnabled( enabled );
	}
}
