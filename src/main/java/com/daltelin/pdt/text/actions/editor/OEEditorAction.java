/*
 * Abstract base for editor actions. It forwards document, shell, selection, control and ABL
 * context requests to a required delegate, and looks up ASTs through ASTManager. It also applies
 * batched text replacements: subclasses fill replacements, then performReplace sorts them and
 * calls startFileReplace to open a sequential rewrite session on the delegate's document. Each
 * edit is applied with the modification stamp modTime, and endFileReplacements stops the sessions
 * and clears their maps.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension2;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public abstract class OEEditorAction extends ResourceAction implements IUpdate 
                                                                        {
	/**
	 * One pending edit. Edits sort by ascending filenum, then by descending offset within a file,
	 * so edits at higher offsets are applied first and do not shift the offsets of those before
	 * them. For example, edits at offsets 10 and 50 in file 0 apply 50 first, then 10.
	 */
	class Replacement implements Comparable<Replacement>
	{
		String text;
		int filenum;
		int offset;
		int length;
		
		public int compareTo(Replacement o) {
			if (o instanceof Replacement) {
				Replacement other = o;
				if (other.filenum > filenum) return -1;
				if (other.filenum < filenum) return 1;
				if (other.offset > offset) return 1;
				return -1;
			}
			return 0;
		}
		public int hashCode() {
			return filenum + offset;
		}
	}

	/**
	 * Read once when the action is constructed, so later preference changes are not seen by this
	 * instance.
	 */
	private int preferenceTimeOut = OEPreferences.getInt("assistanceTimeout");
    
    List<Replacement> replacements = null;
    
    private Map<Integer, ITextEditor> editorsToChange;
    private Map<IOESourceViewerActionsDataProvider, DocumentRewriteSession> editorSessions;
	
    private static final int RAND_GEN = 10000;
	/**
	 * Starts at a random value from 0 to 10000 and is incremented once per batch in
	 * startFileReplace, so each batch passes a new stamp to replace.
	 */
	protected long modTime = Math.round(Math.random() * RAND_GEN);
	
	private final IOESourceViewerActionsDataProvider delegate;

	public OEEditorAction(ResourceBundle bundle, String prefix,IOESourceViewerActionsDataProvider delegate) {
		super(bundle, prefix);
		Assert.isNotNull(delegate);
		this.delegate = delegate;
	}
	
	/**
	 * Stops every session that startFileReplace recorded, then clears both maps. performReplace
	 * calls it even after a replacement fails, because failures are caught before this step.
	 */
	private void endFileReplacements() {
		Iterator<IOESourceViewerActionsDataProvider> iter = editorSessions.keySet().iterator();
		while (iter.hasNext()) {
			IOESourceViewerActionsDataProvider provider = iter.next();

			IDocument doc = provider.getDocument();
			if (doc instanceof IDocumentExtension2) {
				IDocumentExtension4 doc2 = (IDocumentExtension4) doc;
				doc2.stopRewriteSession(editorSessions.get(provider));
			}
		}
		editorsToChange.clear();
		editorSessions.clear();
	}
	
	/**
	 * Returns the current ABL context for this editor
	 */
	public IABLContext getABLContext() {
		return getDelegate().getABLContext();
	}
	
	protected final int getAssistanceTimeout() {
		// A preference value of 0 maps to -1; any other value passes through unchanged.
		return preferenceTimeOut==0 ? -1 : preferenceTimeOut;
	}

	public ICompilationUnit getCompilationUnit() {
    	return ASTManager.getASTManager().getAST(getDocument());
    }
    
    public ICompilationUnit getCompilationUnit(boolean createIfRequired, IProgressMonitor monitor, int dlevel) {
    	ICompilationUnit cu = ASTManager.getASTManager().getDocumentSyncAST(getDocument(), createIfRequired, getABLContext(), dlevel, monitor);
    	return cu;
    }
    
    /**
     * Tries a timed lookup first. Only for an IStructuredDocument does a missing or unsynchronized
     * result fall back to a document-synchronized AST created with a null progress monitor.
     */
    public ICompilationUnit getCompilationUnit(long timeout, int dlevel) {
    	IDocument doc = getDocument();
    	ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, timeout, dlevel);
    	if (doc instanceof IStructuredDocument)
        {
        	if (cu == null || !cu.isSynchronized()) {
        		cu = getCompilationUnit(true, new NullProgressMonitor(), dlevel);            
        	}
        }
    	return cu;
    }   	
    
    public Control getControl() {
        return getDelegate().getControl();
    }
    
	public IOESourceViewerActionsDataProvider getDelegate() {
		return delegate;
	}
	
	public IDocument getDocument() {
	    return getDelegate().getDocument();
	}

    protected String getLineDelimiter() {
        return TextUtilities.getDefaultLineDelimiter(getDocument());
    }
    
    public Shell getShell() {
        return getDelegate().getShell();
    }
    
	public ITextSelection getTextSelection() {
	    return getDelegate().getTextSelection();
	}
	
	protected void performReplace(){
		// A null list makes this a no-op. The list is set to null afterwards, so each batch is
		// applied only once.
		if (replacements == null) return;
		Object[] replaces = replacements.toArray();
		Arrays.sort(replaces);
		
		try {
			startFileReplace(replaces);

			for (int i = 0; i < replaces.length; i++){
				Replacement r = (Replacement) replaces[i];
				replace(r);
			}
		} catch (Throwable t) {
			OECommonServicesPlugin.log(t, "com.daltelin.pdt.core");
		};

		endFileReplacements();
		replacements = null;
	}
		

	/**
	 * Replaces text through IDocumentExtension4 with the batch's modTime stamp. A
	 * BadLocationException is logged, and the remaining replacements still run.
	 */
	private void replace(Replacement r) {
		try {
			IDocument doc = getDelegate().getDocument();
			if (doc instanceof IDocumentExtension2) {
				IDocumentExtension4 doc2 = (IDocumentExtension4) doc;
				doc2.replace(r.offset, r.length, r.text, modTime);
			}
		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
	}

	public void selectAndReveal(int offset, int length) {
		getDelegate().selectAndReveal(offset, length);
	}

	/**
	 * Enables the action; subclasses narrow this to their own conditions.
	 */
	@Override
	public void update() {
		setEnabled(true);
	}
	
	/**
	 * Increments modTime, creates the maps on first use, and opens at most one SEQUENTIAL rewrite
	 * session, keyed by the delegate. The containsKey check stops later replacements from opening
	 * further sessions.
	 */
	private void startFileReplace(Object[] replaces) {
		modTime++;
		if (editorsToChange == null)
			editorsToChange = new HashMap<Integer, ITextEditor>();
		if (editorSessions == null)
			editorSessions = new HashMap<IOESourceViewerActionsDataProvider, DocumentRewriteSession>();

		editorsToChange.clear();
		editorSessions.clear();

		for (int i = 0; i < replaces.length; i++){
			Replacement r = (Replacement) replaces[i];
			if (!editorSessions.containsKey(getDelegate())) {
				IDocument doc = getDelegate().getDocument();
				if (doc instanceof IDocumentExtension4) {
					IDocumentExtension4 doc2 = (IDocumentExtension4) doc;
					DocumentRewriteSession session =doc2.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
					editorSessions.put(getDelegate(), session);
				}
			}
		}
	}
}
