/*
 * Copies the AST nodes selected in the outline to the clipboard and notifies the extended
 * clipboard's listeners. The action registers itself for selection changes in the editor it
 * belongs to and reports the standard workbench copy ids and label.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.actions.OEOutlineAction;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;

public class OutlineCopyAction extends OEOutlineAction implements
		ISelectionChangedListener {

	private ExtendedClipBoard extendedClipBoard = null;

	public OutlineCopyAction(IOESourceEditorActionsDataProvider oeTextEditor, ExtendedClipBoard extendedClipBoard) {
		super(oeTextEditor, extendedClipBoard.getActualClipBoard());
		this.extendedClipBoard = extendedClipBoard;
		// Registering here makes the enabled state follow the editor's selection from construction
		// on.
		oeTextEditor.getTextEditor().getSelectionProvider().addSelectionChangedListener(this);
	}

	@Override
	public void run() {
		IASTNode nodes[] = this.getASTNodes();
		try {
			copyToClipBoard(nodes);
			// Listeners are notified only after the copy succeeds; any failure is logged and not
			// rethrown.
			extendedClipBoard.fireListeners();
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}

	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (event.getSelection() != null) {
			// Any non-null selection enables the action, including an empty one.
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
	@Override
	public String getActionDefinitionId() {
		// The standard copy command id lets the workbench's copy key binding reach this action.
		return "org.eclipse.ui.edit.copy"; //$NON-NLS-1$
	}

	@Override
	public String getId() {
		
		return ActionFactory.COPY.getId();
	}

	@Override
	public String getText() {
		
		return WorkbenchMessages.Workbench_copy;
	}
}
