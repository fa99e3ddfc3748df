/*
 * Builds the outline's context menu and keeps the outline's copy, cut, paste, delete,
 * ESB-annotation, DB-required and free-form-edit actions enabled or disabled to match the
 * selection. The constructor creates the actions and sets a shared clipboard wrapper whose change
 * events re-check paste. It also registers the actions as the site's global handlers.
 * selectionChanged works out the flags showPopup, singleSelection, isFFNode and showFFEdit from
 * the selection. checkActions and menuAboutToShow read those flags. Each action's enablement is
 * its own checkEnabling result ANDed with the flag-based recommendation. dispose must be called to
 * free the SWT clipboard.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.FreeformQueryBlock;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.actions.OEOutlineAction;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.EditorUtility;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.part.IPageSite;

/**
 * This class creates the context menu when the outline is open and a right click is present
 */
public class OutlinePopupMenu implements IMenuListener, ISelectionChangedListener
{

    private Action copyAction = null;
    private Action cutAction = null;
    private Action pasteAction = null;
    private Action addESBAnnotationAction = null;
    private Action deleteAction = null;
    private Action dbrequiredAction = null;
    private Action editFreeformAction = null;
    /**
     * Copy and cut are given this wrapper, while paste and delete get the underlying SWT
     * clipboard.
     */
    private ExtendedClipBoard clipboard;
    private IPageSite site;
    /**
     * The four flags below are recomputed on every selection change and read by checkActions and
     * menuAboutToShow.
     */
    private boolean showPopup = false;
    private boolean singleSelection = false;
    private boolean showFFEdit = false;
    private boolean isFFNode = false;

    /**
     * Constructor
     * @param oeeditor the editor
     * @param site the source site
     */
    public OutlinePopupMenu(IOESourceEditorActionsDataProvider oeeditor, IPageSite site)
    {
        clipboard = new ExtendedClipBoard(new Clipboard(site.getShell().getDisplay()));
        clipboard.addListeners(new IClipBoardChangeListener()
        {
            @Override
            public void clipBoardChanged()
            {
                // Paste is checked again against the latest singleSelection whenever the clipboard
                // changes, so it becomes available as soon as outline content is copied.
                enableAction((OEOutlineAction)pasteAction, singleSelection && !isFFNode);
            }

        });

        copyAction = new OutlineCopyAction(oeeditor, clipboard);
        cutAction = new OutlineCutAction(oeeditor, clipboard);
        pasteAction = new OutlinePasteAction(oeeditor, clipboard.getActualClipBoard());
        addESBAnnotationAction = new OutlineESBAction(oeeditor);
        deleteAction = new OutlineDeleteAction(oeeditor, clipboard.getActualClipBoard());
        editFreeformAction = new OutlineEditFFAction(oeeditor);

        this.site = site;
        // Global handlers send the workbench's standard commands to these actions while the
        // outline page is active. The free-form edit action is only reachable from the context
        // menu.
        site.getActionBars().setGlobalActionHandler(deleteAction.getId(), deleteAction);
        site.getActionBars().setGlobalActionHandler(copyAction.getId(), copyAction);
        site.getActionBars().setGlobalActionHandler(cutAction.getId(), cutAction);
        site.getActionBars().setGlobalActionHandler(addESBAnnotationAction.getId(), addESBAnnotationAction);
        site.getActionBars().setGlobalActionHandler(pasteAction.getId(), pasteAction);

        // The DB-required action exists only for DB-aware documents. Otherwise it stays null, and
        // every later use checks for that.
        if (isDBAware(oeeditor))
        {
            dbrequiredAction = new OutlineDBRequiredAction(oeeditor);
            site.getActionBars().setGlobalActionHandler(dbrequiredAction.getId(), dbrequiredAction);
        }

        // Needed so the newly registered global handlers take effect.
        site.getActionBars().updateActionBars();
    }

    /**
     * Check to see if the source file is database aware
     * @param oeeditor
     * @return true if the source file is database aware
     */
    private boolean isDBAware(IOESourceEditorActionsDataProvider oeeditor)
    {
        return EditorUtility.isDBAware(oeeditor.getDocument());
    }

    /**
     * Make sure that dispose is called; then call super finalize
     */
    @Override
    protected void finalize() throws Throwable
    {
        dispose();
        super.finalize();
    }

    /**
     * Disposes the clipboard
     */
    public void dispose()
    {
        clipboard.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void menuAboutToShow(IMenuManager mgr)
    {

        // checkActions runs before the actions are added, so the clipboard state is current when
        // the menu opens.
        if (showPopup)
        {
            checkActions();
            mgr.add(cutAction);
            mgr.add(copyAction);
            mgr.add(pasteAction);
            mgr.add(new Separator());
            mgr.add(deleteAction);
            mgr.add(new Separator());
            if (dbrequiredAction != null)
            {
                mgr.add(dbrequiredAction);
                mgr.add(new Separator());
            }
            mgr.add(addESBAnnotationAction);
            mgr.update(true);
        }
        // A selection made up only of free-form query blocks leaves both showPopup and showFFEdit
        // true, so the menu then holds both groups.
        if (showFFEdit)
        {
            checkActions();
            mgr.add(editFreeformAction);
            mgr.update(true);
        }
        // The "additions" marker is always added, even to an otherwise empty menu, so other
        // contributions have a place to attach.
        mgr.add(new GroupMarker("additions"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();

        // Starts optimistic, and any element that fails a check clears showPopup.
        isFFNode = false;
        showPopup = true;
        if (!selection.isEmpty())
        {
            Object[] elements = selection.toArray();
            for (Object element : elements)
            {
                if (element instanceof IASTNode)
                {
                    IASTNode section = (IASTNode)element;
                    if ((section.getIncludeToken() != null) || (section instanceof ParameterDeclaration)
                        || (section instanceof ArgumentDeclaration))
                    {
                        // Include nodes, parameters and arguments block the menu. The break stops
                        // the scan, so isFFNode keeps only what was seen before this element.
                        showPopup = false;
                        break;
                    }

                    // token type VAR marks the short VAR statement
                    if ((section instanceof VariableDeclarationStatement)
                        && section.getFirstChild1() != null
                        && section.getFirstChild1().getType() == ProgressParserTokenTypes.VAR)
                    {
                        // A variable declaration whose first child has type VAR also blocks the
                        // menu.
                        showPopup = false;
                        break;
                    }
                }
                else if (element instanceof FreeformQueryBlock)
                {
                    isFFNode = true;
                }
                else
                {
                    // Any other element type, such as a section title string, blocks the menu. For
                    // example, selecting a variable node together with "Procedures" gives
                    // showPopup false.
                    showPopup = false;
                }
            }
        }
        else
        {
            showPopup = false;
        }

        // An empty selection already cleared showPopup, so this is simply equal to showPopup. It
        // is true for two selected nodes as well, not just one.
        singleSelection = showPopup && (selection.size() > 0);
        // The free-form edit entry needs exactly one selected element, and it must be a free-form
        // query block.
        showFFEdit = isFFNode && selection.size() == 1;

        checkActions();
    }

    /**
     * Run the whole validation
     */
    private void checkActions()
    {
        // Paste, cut, DB-required and copy depend on singleSelection, and delete on showPopup. All
        // except copy and free-form edit are turned off for free-form selections. The ESB action
        // depends only on the selection not being free-form.
        enableAction((OEOutlineAction)pasteAction, singleSelection && !isFFNode);
        enableAction((OEOutlineAction)deleteAction, showPopup && !isFFNode);
        enableAction((OEOutlineAction)cutAction, singleSelection && !isFFNode);
        enableAction((OEOutlineAction)addESBAnnotationAction, !isFFNode);
        if (dbrequiredAction != null)
        {
            enableAction((OEOutlineAction)dbrequiredAction, singleSelection && !isFFNode);
        }
        enableAction((OEOutlineAction)copyAction, singleSelection);
        enableAction((OEOutlineAction)editFreeformAction, singleSelection && isFFNode);
    }

    /**
     * Enables an action only if it allows it and the recommendation is true
     * @param outlineAction the action
     * @param enableRecommendation should the action be enable from outside the method body
     */
    private void enableAction(OEOutlineAction outlineAction, boolean enableRecommendation)
    {
        // The action's own check can veto the recommendation, but it can never force the action
        // on.
        boolean checkEnablingResult = outlineAction.checkEnabling();
        outlineAction.setEnabled(checkEnablingResult && enableRecommendation);
    }
}
