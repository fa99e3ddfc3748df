/*
 * Pastes the outline text held on the clipboard into the source document, in front of the last
 * selected AST node. run checks four things in turn: the selection is not empty, its first element
 * is an AST node, the clipboard has outline content, and the target node is in the current file.
 * Only then does it insert the text. checkEnabling adds the clipboard check to the superclass's
 * enabling rules, so the menu can grey the action out when there is nothing to paste.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.actions.OEOutlineAction;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.refactor.DocumentUtilities;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * This is the outline paste action.
 */
public class OutlinePasteAction extends OEOutlineAction {

	/**
	 * Constructor
	 * @param oeTextEditor
	 * @param clipboard
	 */
	public OutlinePasteAction(IOESourceEditorActionsDataProvider oeTextEditor, Clipboard clipboard) {
		super(oeTextEditor, clipboard);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public String getActionDefinitionId()
    {
        // Links the action to the workbench's standard paste command and global paste handler.
        return "org.eclipse.ui.edit.paste";
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    public String getId()
    {
        return ActionFactory.PASTE.getId();
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    public String getText()
    {
        return WorkbenchMessages.Workbench_paste;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void run() {
        // Only the type of the first selected element is checked here. getASTNodes provides the
        // node list used later.
        IStructuredSelection structuredSelection = (IStructuredSelection) getSelection();
        Object[] selectedNodes = structuredSelection.toArray();
        String copyContent;
        if (selectedNodes.length == 0)
        {
            return;
        }
        if (!(selectedNodes[0] instanceof IASTNode))
        {
            return;
        }
		//get the clipboard content
		Object data = getClipboard().getContents(OEOutlineTransfer.getInstance());
		// Only content in the OEOutlineTransfer format counts. Plain text on the clipboard leaves
		// this null and the paste does nothing.
		if (data == null)
		{
			//do nothing, there is nothing to paste
			return;
		}
		copyContent = (String)data;
		IASTNode[] selectedASTNodes = getASTNodes();
		// The last entry of the AST node list is the target, so with several nodes selected the
		// text goes before the last one.
		IASTNode selectedNode = selectedASTNodes[selectedASTNodes.length - 1];
		if (selectedNode == null)
		{
			return;
		}
        // A node that came from an include file has no position in this document, so the paste is
        // refused with an error dialog.
        if (selectedNode.getIncludeToken() != null)
        {
            OEMessageUtil.messageError("Paste Failed", "The selected paste location is not in the current file.");
        }
        else
        {
            // Inserts just before the node's start: one less than its start position.
            int offset = selectedNode.getStartPosition() - 1;
            
            boolean isAppBuilderFile = getEditor().getTextEditor() instanceof OETextEditor
                && ((OETextEditor)getEditor().getTextEditor()).isAppbuilderFile();
            
            // AppBuilder files get their offset from DocumentUtilities instead of the node's start
            // position.
            if(isAppBuilderFile)
                offset = DocumentUtilities.getNodeStartPosition(selectedNode, getEditor().getDocument(), false);
            
            try
            {
                // Replacing zero characters is a pure insertion, so no existing text is
                // overwritten.
                getEditor().getDocument().replace(offset, 0, copyContent);
            }
            catch (BadLocationException e)
            {
                OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
                // A bad offset is logged and shown to the user, and the document is left
                // unchanged.
                OEMessageUtil.messageError("Paste Failed", e.getMessage());
            }
        }
	}
	
	/**
	 * The action additionally requires outline content in the clipboard.
	 */
	@Override
	public boolean checkEnabling() {
		// Enabled only when the superclass allows it and the clipboard holds outline content.
		boolean enable = super.checkEnabling();
		if (enable) {
			//get the clipboard content
			Object o = getClipboard().getContents(OEOutlineTransfer.getInstance());
			if (o == null) {
				enable = false;
			}
		}
		return enable;
	}
}
