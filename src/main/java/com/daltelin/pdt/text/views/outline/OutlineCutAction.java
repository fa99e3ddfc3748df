/*
 * Cuts the outline's selected AST nodes: it copies them to the clipboard, notifies the extended
 * clipboard's listeners and then deletes them from the source through the inherited delete
 * support. It reports the standard workbench cut ids and label.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;

public class OutlineCutAction extends OutlineDeleteAction {
	private ExtendedClipBoard extendedClipBoard = null;
	public OutlineCutAction(IOESourceEditorActionsDataProvider oeTextEditor,
			ExtendedClipBoard extendedClipBoard) {
		super(oeTextEditor, extendedClipBoard.getActualClipBoard());
		this.extendedClipBoard = extendedClipBoard;
	}

	@Override
	public void run() {
		IASTNode nodes[] = this.getASTNodes();
		try {
			// The copy runs before the delete so the node text is still there to copy; if the copy
			// or the notification throws, the delete is skipped and the error is logged.
			copyToClipBoard(nodes);
			extendedClipBoard.fireListeners();
			deleteASTNodeInSource(nodes, true);
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}

	}

	@Override
	public String getActionDefinitionId() {
		// The standard cut command id lets the workbench's cut key binding reach this action.
		return "org.eclipse.ui.edit.cut"; //$NON-NLS-1$
	}

	@Override
	public String getId() {

		return ActionFactory.CUT.getId();
	}

	@Override
	public String getText() {
		
		return WorkbenchMessages.Workbench_cut;
	}
}
