package com.daltelin.pdt.text.views.scratchpad;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.IOpenDeclarationProcessor;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Supplies the data needed by the source editor actions when they run
 * against the ABL scratchpad.
 * 
 */
public class ScratchpadActionsDataProvider implements IOESourceEditorActionsDataProvider
{

    /**
     * Every document and context request is forwarded to this scratchpad's current tab.
     */
    ABLScratchPad scratchPad;

    /**
     * "<state location>/ABLScratchpad_temp.p", with the platform's separator.
     */
    private String                              tempFile      = new StringBuilder(String.valueOf(OEPlugin.getDefault().getStateLocation().toOSString())).append(File.separator).append("ABLScratchpad_temp.p").toString();

    /**
     * Default constructor
     * 
     * @param scratchPad
     */
    public ScratchpadActionsDataProvider(ABLScratchPad scratchPad)
    {
        this.scratchPad = scratchPad;
    }

    /**
     * Gets the adapter for the specified class.
     */
    public Object getAdapter(Class adapter)
    {
        // Adapter lookup is delegated wholly to the scratchpad view.
        return scratchPad.getAdapter(adapter);
    }

    /**
     * Returns the resource input. Is <code>null</code>if there is no input
     * available.
     * 
     * @return the resource input or <code>null</code>
     */
    public IResource getResource()
    {
        // The scratchpad has no workspace resource, so callers must handle null.
        return null;
    }

    /**
     * Not supported for the scratchpad.
     */
    public void addReconcileListener(IABLReconcilingListener reconcileListener)
    {

    }

    /**
     * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#removeReconcileListener(com.daltelin.pdt.text.reconciler.IABLReconcilingListener)
     */
    public void removeReconcileListener(IABLReconcilingListener reconcileListener)
    {
    }

    /**
     * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getControl()
     */
    public Control getControl()
    {
        // No control is exposed; actions that need one get null.
        return null;
    }

    /**
     * getDocument
     * 
     * @return IDocument
     */
    public IDocument getDocument()
    {
        // The document follows whichever tab is current at call time, so repeated calls can return
        // different documents after the user switches tabs.
        CTabItem item = scratchPad.getCurrentTab();
        return scratchPad.getDocument(item);
    }

    /**
     * Returns the text selection; not available for the scratchpad.
     * 
     * @return <code>null</code>
     */
    public ITextSelection getTextSelection()
    {
        // Selection is not supplied here; actions that rely on it get null.
        return null;
    }

    /**
     * Returns the editor's text editor.
     */
    public ITextEditor getTextEditor()
    {
        // There is no backing text editor; callers must not assume one.
        return null;
    }

    /**
     * Selects and reveals the specified range in this editor.
     * 
     * @param offset
     *            the offset
     * @param length
     *            the length
     */
    public void selectAndReveal(int offset, int length)
    {
    }

    /**
     * Returns the bracket matcher for the scratchpad's document.
     * 
     * @return the bracket matcher
     */
    public ICharacterPairMatcher getBracketMatcher()
    {
        // No bracket matching is offered, so bracket-based actions see null.
        return null;
    }

    /**
     * Get the cursor offset
     * 
     * @return int cursor offset
     */
    public int getCursorOffset()
    {
        // The cursor offset is always 0, not the real caret position.
        return 0;
    }

    /**
     * Gets the OpenEdge project selected in the scratchpad.
     * 
     * @return
     */
    public IOpenEdgeProject getProject()
    {
        // The project is resolved by name on every call. The name is trimmed before lookup, and a
        // null name from the scratchpad would throw here.
        String projectName = scratchPad.getSelectedProjectName();
        IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(projectName.trim());
       
        // Null when no OpenEdge project has the trimmed name.
        return oeProject;

    }

    /**
     * 
     * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getShell()
     */
    public Shell getShell()
    {
        return null;
    }

    /**
     * Open declaration is not available from the scratchpad.
     */
    public IOpenDeclarationProcessor getOpenDeclarationProcessor()
    {
        return null;
    }

    /**
     * Always reports insert mode.
     */
    public boolean isOverwriteMode()
    {
        return false;
    }

    /**
     * Paste tracking is not kept; this is always false and the setter below does nothing.
     */
    public boolean isPasteOccured()
    {
        return false;

    }

    public void setPasteOccured(boolean p)
    {

    }

    /**
     * Same context that the source viewer configuration uses for scanning and content assist.
     */
    public IABLContext getABLContext()
    {
        return scratchPad.getABLContext();
    }

}
