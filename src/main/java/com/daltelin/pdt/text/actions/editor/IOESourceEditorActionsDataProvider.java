/*
 * Adds editor-level access to the viewer-level data provider: the underlying resource and editor,
 * reconcile-listener registration, and a paste flag that FixIndentation checks after each
 * reconcile and then clears.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.editor.IOpenDeclarationProcessor;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.texteditor.ITextEditor;

public interface IOESourceEditorActionsDataProvider extends
                IOESourceViewerActionsDataProvider
{
    public IResource getResource();
    
    public ITextEditor getTextEditor();
    
    public IOpenDeclarationProcessor getOpenDeclarationProcessor();
    
    public boolean isOverwriteMode();
    
    public void addReconcileListener(IABLReconcilingListener listener);
    
    public void removeReconcileListener(IABLReconcilingListener listener);
    
    public boolean isPasteOccured();
    
    public void setPasteOccured(boolean pasteOccured);
}
