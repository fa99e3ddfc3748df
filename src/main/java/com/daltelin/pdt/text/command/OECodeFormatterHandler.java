/*
 * Formats ABL source in the active OE text editor, covering the current selection or the whole
 * document when nothing is selected. execute builds an OETextEditorActionsDataProvider for the
 * editor and stores it, together with the selection, in fields that validate, formatCode and
 * getDocument then read, so those helpers work only after execute has set them. Before any
 * formatting, validate lets the editor try to make a read-only input writable, and formatting
 * stops if the input stays unmodifiable.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.OETextEditorActionsDataProvider;
import com.daltelin.pdt.text.format.DefaultOECodeFormatter;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorExtension2;

public class OECodeFormatterHandler extends AbstractHandler {
	/**
	 * Both fields are overwritten on each execute that finds an OE editor and are read by the
	 * helpers instead of being passed as arguments.
	 */
	private ITextSelection selection;
	private OETextEditorActionsDataProvider sourceActionDelegate;
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
                 IEditorPart part = window.getActivePage().getActiveEditor();
                 if (part instanceof OETextEditor) {
                 	sourceActionDelegate = new OETextEditorActionsDataProvider((OETextEditor)part);
                 	selection = sourceActionDelegate.getTextSelection();
                 	// When validation fails, the command ends with null and the document is left
                 	// untouched.
                 	if(!validate()) {
                 		return null;
                 	}
                     // The boolean from DefaultOECodeFormatter.format becomes the handler's
                     // result.
                     return formatCode();
                 }
             }
        return false;
	}
	
	private boolean formatCode() {
		DefaultOECodeFormatter formatter = null;
		// A zero-length selection is only a caret position, so the region spans the document; for
		// example, a 1200-character file gives offset 0 and length 1200.
		if(selection.getLength() == 0) { //nothing is selected formatter must be applied for whole file
			formatter = new DefaultOECodeFormatter(getDocument(), new Region(0, getDocument().getLength()));
		} else { //selection is active, than apply format only on selected text
			formatter = new DefaultOECodeFormatter(getDocument(), new Region(selection.getOffset(), selection.getLength()));
		}
		return formatter.format();
	}
	
	/**
     * Validates the non-dirty editor's state when it is necessary.
     * @return <code>true</code> if the operation can continue, <code>false</code> otherwise.  
     */
    private boolean validate(){
    	ITextEditor textEditor = sourceActionDelegate.getTextEditor();
    	// Editors implementing ITextEditorExtension2 validate their own input state; otherwise the
    	// document provider extension is consulted directly.
    	if(textEditor instanceof ITextEditorExtension2) { 
    		return ((ITextEditorExtension2) textEditor).validateEditorInputState();
    	} else {
    		IDocumentProvider documentProvider = sourceActionDelegate.getTextEditor().getDocumentProvider();
    		if (documentProvider instanceof IDocumentProviderExtension) {
    			IDocumentProviderExtension extension= (IDocumentProviderExtension) documentProvider;
    			IEditorInput editorInput = sourceActionDelegate.getTextEditor().getEditorInput();
    			// Only a non-editable editor is revalidated; an editable one falls through to
    			// true.
    			if (!sourceActionDelegate.getTextEditor().isEditable()) {
    				try {
	    				extension.validateState(editorInput, Display.getDefault().getActiveShell());
	    				// The state cache is refreshed after validateState so that isEditable and
	    				// isModifiable reflect any change validateState made, such as a file that
	    				// became writable.
	    				extension.updateStateCache(editorInput);
	    				if (sourceActionDelegate.getTextEditor().isEditable() && extension.isModifiable(editorInput)) {
	    					return true;
	    				}
	    				return false;
    				} catch (CoreException e) {
    					// After a CoreException is logged, the method returns false, so
    					// formatting does not proceed.
    					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
    					return false;
    				}
    			}
    		}
    	}
    	return true;
    }
    
    private IDocument getDocument() {
		return sourceActionDelegate.getDocument();
	}
    
    public IABLContext getABLContext() {
		return sourceActionDelegate.getABLContext();
	}
}
