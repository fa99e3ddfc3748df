/*
 * Wraps a text operation code as an action that is enabled only while an operation target can
 * perform that code. The target is either given directly or fetched as an adapter from a provider
 * on every update, and run refreshes it first so the operation always goes to the current target.
 */
package com.daltelin.pdt.text.views.scratchpad.actions;

import com.daltelin.pdt.text.views.scratchpad.ABLScratchPad;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.texteditor.IUpdate;

@SuppressWarnings("deprecation")
public class ABLScratchPadAction extends Action implements IUpdate {

	private int fOperationCode = -1;
	private ITextOperationTarget fOperationTarget;
	private IAdaptable fTargetProvider;
	private ABLScratchPad view;

	public ABLScratchPadAction(ITextOperationTarget target, int operationCode) {
		fOperationTarget = target;
		fOperationCode = operationCode;
		update();
	}

	public ABLScratchPadAction(IAdaptable targetProvider, ABLScratchPad view, int operationCode) {
		fTargetProvider = targetProvider;
		fOperationCode = operationCode;
		this.view = view;
		update();
	}

	public void run() {
		update();
		if (fOperationCode != -1 && fOperationTarget != null) {
			fOperationTarget.doOperation(fOperationCode);
		}
	}

	public void update() {
		// Re-resolving the adapter on each update lets the action follow whichever target the
		// provider exposes now; a null adapter leaves the action disabled.
		if (fTargetProvider != null && fOperationCode != -1) {
			fOperationTarget = fTargetProvider.getAdapter(ITextOperationTarget.class);
		}
		boolean isEnabled = (fOperationTarget != null && fOperationTarget.canDoOperation(fOperationCode));
		setEnabled(isEnabled);
	}
}
