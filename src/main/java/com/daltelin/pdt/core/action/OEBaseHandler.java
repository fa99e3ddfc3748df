/*
 * Base of the command handlers of the ABL tools. The workbench hands every handler the current
 * evaluation context before it asks for the enabled state; this class keeps the current selection
 * and the active window from that context in the fields subclasses read, then lets the subclass
 * recompute its enabled state in selectionChanged. Toggle commands keep a checked state that the
 * menu items show through IElementUpdater.
 */
package com.daltelin.pdt.core.action;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public abstract class OEBaseHandler extends AbstractHandler implements IElementUpdater {

	/** Current selection of the workbench, as last handed in by the evaluation context. */
	protected ISelection selection;

	/** Active workbench window, as last handed in by the evaluation context. */
	protected IWorkbenchWindow activeWorkbenchWindow;

	private boolean checked;

	@Override
	public void setEnabled(Object evaluationContext) {
		if (evaluationContext instanceof IEvaluationContext) {
			IEvaluationContext context = (IEvaluationContext) evaluationContext;
			Object sel = context.getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
			selection = sel instanceof ISelection ? (ISelection) sel : null;
			Object window = context.getVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME);
			activeWorkbenchWindow = window instanceof IWorkbenchWindow ? (IWorkbenchWindow) window : null;
		}
		selectionChanged();
	}

	/**
	 * Called after the selection or the active window changed; subclasses set their enabled state
	 * here. By default the handler stays as it is.
	 */
	protected void selectionChanged() {
	}

	public void setEnabled(boolean enabled) {
		setBaseEnabled(enabled);
	}

	/**
	 * Sets the checked state of a toggle command and refreshes the menu items of
	 * {@link #getCommandID()} when it changes.
	 */
	public void setChecked(boolean checked) {
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		String commandId = getCommandID();
		if (commandId != null && PlatformUI.isWorkbenchRunning()) {
			ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
			if (service != null) {
				service.refreshElements(commandId, null);
			}
		}
	}

	/**
	 * @return the id of the command whose menu items show the checked state, or null
	 */
	protected String getCommandID() {
		return null;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void updateElement(UIElement element, Map parameters) {
		element.setChecked(checked);
	}
}
