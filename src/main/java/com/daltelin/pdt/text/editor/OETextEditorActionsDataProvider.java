package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/** 
 * This is a special adaption of ITextEditor for the purpose of editor actions.
 * Source editor actions are quite universal across most if not all kinds of source based
 * editors. 
 * Abstracting out all the dependencies of actions on the editor, we are able to provide common actions 
 * to otherwise diverse set of editors.
 */
public class OETextEditorActionsDataProvider implements IOESourceEditorActionsDataProvider {

	/**
	 * Every action query is forwarded to this editor; it is fixed at construction and never null
	 * after the constructor.
	 */
	private final OETextEditor editor;

	public OETextEditorActionsDataProvider( OETextEditor editor ) {
		// Rejects a null editor up front, so the delegating methods below fail here rather than
		// later with a NullPointerException.
		Assert.isNotNull( editor );
		this.editor = editor;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getABLContext()
	 */
	@Override
	public IABLContext getABLContext() {
		return editor.getABLContext();
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getDocument()
	 */
	@Override
	public IDocument getDocument() {
		return editor.getDocument();
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getResource()
	 */
	@Override
	public IResource getResource() {
		// The input may be absent before the editor is initialised; in that case, or when the
		// input does not adapt to a workspace resource (for example an external file), null is
		// returned.
		IEditorInput editorInput = editor.getEditorInput();
		if ( editorInput != null ) {
			return editorInput.getAdapter( IResource.class );
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getShell()
	 */
	@Override
	public Shell getShell() {
		// Assumes the editor has been initialised with a site; before that this call has nothing
		// to read the shell from.
		return editor.getSite().getShell();
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getTextSelection()
	 */
	@Override
	public ITextSelection getTextSelection() {
		// The cast assumes the text editor's selection provider yields a text selection; any other
		// selection type would throw ClassCastException.
		return ( ITextSelection ) editor.getSelectionProvider().getSelection();
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#selectAndReveal(int, int)
	 */
	@Override
	public void selectAndReveal( int start , int length ) {
		editor.selectAndReveal( start , length );
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getControl()
	 */
	@Override
	public Control getControl() {
		return editor.getOESourceViewer().getControl();
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getTextEditor()
	 */
	@Override
	public ITextEditor getTextEditor() {
		return editor;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getBracketMatcher()
	 */
	@Override
	public ICharacterPairMatcher getBracketMatcher() {
		return editor.getBracketMatcher();
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getOpenDeclarationProcessor()
	 */
	@Override
	public IOpenDeclarationProcessor getOpenDeclarationProcessor() {
		// A processor is built per call for the current source viewer rather than cached, so it
		// always reflects the viewer the editor holds now.
		return editor.getOEConfiguration().getOpenDeclarationProcessor( editor.getOESourceViewer() );
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#getAdapter(java.lang.Class)
	 */
	@Override
	@SuppressWarnings ( "rawtypes" )
	public Object getAdapter( Class adapter ) {
		return editor.getAdapter( adapter );
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#isOverwriteMode()
	 */
	@Override
	public boolean isOverwriteMode() {
		return editor.isOverwriteMode();
	}
	
    @Override
    public void addReconcileListener( IABLReconcilingListener listener ) {
    	// Listeners are registered on the source viewer, not the editor, so they must be removed
    	// through removeReconcileListener while the same viewer is still in place.
    	editor.getOESourceViewer().addReconcileListener( listener );
    }

    @Override
    public void removeReconcileListener( IABLReconcilingListener listener ) {
    	editor.getOESourceViewer().removeReconcileListener( listener );
    }
    
    /* (non-Javadoc)
     * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#isPasteOccured()
     */
    @Override
	public boolean isPasteOccured() {
    	// The viewer can be null, for example after disposal; reading the flag then yields false
    	// instead of throwing.
    	if (editor.getOESourceViewer() != null) {
    		return editor.getOESourceViewer().isPasteOccured();
    	}
    	return false;

    }
    
    /* (non-Javadoc)
     * @see com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider#setPasteOccured(boolean)
     */
    @Override
    public void setPasteOccured( boolean pasteOccured ) {
    	// With no viewer the flag is silently dropped, matching the false read in isPasteOccured.
    	if (editor.getOESourceViewer() != null) {
    		editor.getOESourceViewer().setPasteOccured(pasteOccured);
    	}    	
    }

    @Override
    public int getCursorOffset() {
        return editor.getCursorOffset();
    }
}
