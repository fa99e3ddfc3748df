/*
 * Lets the user work with the outline tree by mouse. A double click passes the first selected
 * item's data to dblClickNode, which picks one of four outcomes. An include node opens its file in
 * a new editor. A USING declaration opens the type it names. A section title switches the
 * split outline on or off. Anything else is expanded in the tree. A mouse up sends the viewer's
 * current selection to the page's post-selection listeners. The outline page is the only shared
 * state: it supplies the editor, the tree viewer and the content provider.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.ui.IncludeReferenceOpener;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A mouse listener that reacts to mouse actions on the outline tree, both double click and mouse up (for selecting
 * elements)
 */
public class OutlineMouseListener extends MouseAdapter
{
    /**
     * Set once in the constructor. Every handler reaches the editor, the viewer and the content
     * provider through it.
     */
    private ABLOutlinePage outlinePage;

    /**
     * Constructor
     * @param fOutlinePage
     */
    public OutlineMouseListener(ABLOutlinePage fOutlinePage)
    {
        this.outlinePage = fOutlinePage;
    }

    /**
     * Descendants can override this method to provide a different editor data provider
     * @return the editor data provider
     */
    protected IOESourceEditorActionsDataProvider getEditor()
    {
        // Looked up on each call rather than cached, so it always goes through the page's current
        // text editor.
        return outlinePage.getTextEditor().getSourceActionDelegate();
    }

    /**
     * Handles a double click on the first selected tree element
     */
    public void mouseDoubleClick(MouseEvent e)
    {
        // Only a Tree widget is handled. Only the first selected item counts, so the rest of a
        // multi-selection is ignored, and items without data do nothing.
        if (e.widget instanceof Tree)
        {
            Tree tree = (Tree) e.widget;
            if (tree != null)
            {
                TreeItem[] treeItems = tree.getSelection();
                if (treeItems.length > 0)
                {
                    Object data = treeItems[0].getData();
                    if (data != null)
                    {
                        dblClickNode(data);
                    }
                }
            }
        }
    }

    /**
     * nothing to do
     */
    public void mouseDown(MouseEvent e)
    {
    }
    
    /**
     * Notifies post selection listeners with the current tree selection
     */
    public void mouseUp(MouseEvent e) {
    	// Runs on mouse up, so listeners get the selection as the viewer holds it once the click
    	// is done.
    	outlinePage.firePostSelectionChanged(outlinePage.getTreeViewer().getSelection());
    }

    /**
     * Opens the INCLUDE file or declaration if it is possible; on a section title toggles the split outline,
     * otherwise expands the selected tree node
     * @param data the data object
     */
    protected void dblClickNode(Object data)
    {
        // The include test comes before the declaration test, so a type USING__DECLARATION node that carries an
        // include token opens the include file instead.
        if (data instanceof IASTNode)
        {
            IASTNode node = (IASTNode)data;
            // token type FILE__REF marks an include node
            if (node.getIncludeToken() != null || node.getType() == ProgressParserTokenTypes.FILE__REF)
            {
                // An Include File Node in the outline has been selected
                // Get the propath and open the include reference
                IPropath propath = getEditor().getABLContext().getPropath();
                // When the context has no OE project, the opener is given a null project.
                OEProject oeproject = getEditor().getABLContext().getOEProject();

                // open the include reference to file
                ITextEditor newEditor = (ITextEditor)IncludeReferenceOpener.openIncludeReference(
                        propath, new Path(node.getFileName()), (oeproject != null ? oeproject.getProject() : null));
                if (newEditor != null)
                {
                    try
                    {
                        // The offset is the node start position minus one, with length zero, so
                        // the caret moves to that point without selecting any text.
                        newEditor.selectAndReveal(node.getStartPosition() - 1, 0);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // the offset is not valid in the opened file
                        newEditor.resetHighlightRange();
                    }
                }
            }
            // token type USING__DECLARATION: the type it names is opened
            else if (node.getType() == ProgressParserTokenTypes.USING__DECLARATION)
            {
                // Implement goto declaration
                getEditor().getOpenDeclarationProcessor().openDeclarationAtOffset(node.getStartPosition());
            }
            else
            {
                outlinePage.getTreeViewer().setExpandedState(data, true);
            }
            
        }
        else if (data.equals("Function Prototypes") || data.equals("Function Implementation")
                || data.equals("Procedures")
            || data.equals("Code Sections"))
        {
            // Flips the split flag and refreshes so the tree is rebuilt in the new mode. For
            // example, double-clicking "Procedures" while the flag is false sets it to true.
            OutlineContentProvider contentProvider = outlinePage.getContentProvider();
            contentProvider.setSplitOutline(!contentProvider.getSplitOutline());
            outlinePage.refresh();
        }
        else
        {
            TreeViewer viewer = outlinePage.getTreeViewer();
            // This only ever expands the element, never collapses it. It acts on the viewer's
            // first selected element, not on the clicked data.
            viewer.setExpandedState(((IStructuredSelection) viewer.getSelection()).getFirstElement(), true);
        }
    }
}
