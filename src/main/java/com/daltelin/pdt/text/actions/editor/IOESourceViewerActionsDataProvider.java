package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.editor.IABLContext;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Gives actions the viewer's document, selection, widgets and bracket matcher. Extending
 * IAdaptable lets callers ask for further adapters.
 */
public interface IOESourceViewerActionsDataProvider extends IAdaptable{
    
    /**
     * This method returns ABLContext containing information about offset and selection positions 
     * to use in actions.
     * @return ABLContext
     */
    public IABLContext getABLContext();

    public IDocument getDocument();
    
    public ITextSelection getTextSelection();
    
    public Control getControl();
    
    /**
     * Selects the section specified by the given range and reveals it.
     * @param offset offset in document.
     * @param length length of selected section in document
     */
    public void selectAndReveal(int offset, int length);

    public Shell getShell();
    
    public ICharacterPairMatcher getBracketMatcher();
    
    /**
     * @return offset relative to the whole document
     */
    public int getCursorOffset();
}
