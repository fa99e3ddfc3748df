/*
 * Supplies documents for ABL files and ties each one's life to the AST manager: connecting
 * registers the document and installs ABL partitioning if missing, and disconnecting unregisters
 * it. A runnable set through setPostSaveRunnable is attached to the next save of a file input. It
 * runs after the file is written and is handed the new input when the save target differs.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.ast.ASTManager;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Document provider for the OpenEdge Editor.
 */
public class OEDocumentProvider extends TextFileDocumentProvider {

	/**
	 * Installs ABL partitioning; created in connect if still null, and replaced whenever an
	 * OEFileInfo is built.
	 */
	OEDocumentSetupParticipant setupParticipant;
	/**
	 * One-shot: the next file save takes it and resets this field to null.
	 */
	private Runnable postSaveRunnable = null;

	public OEDocumentProvider(IDocumentProvider parentProvider) {
		super(parentProvider);
	}
	
	public OEDocumentProvider() {		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#createEmptyFileInfo()
	 */
	protected TextFileDocumentProvider.FileInfo createEmptyFileInfo() {
		return new OEFileInfo();
	}

	/**
	 * Removes the AST from the AST manager
	 */
	public void disconnect(Object element) {
		// Runs before super.disconnect, while getDocument still returns the document.
		ASTManager.getASTManager().disconnect(getDocument(element));
		super.disconnect(element);
	}

	/**
	 * Adds the AST to the AST manager
	 */
	public void connect(Object element) throws CoreException {
		// super.connect must come first so getDocument returns the connected document.
		super.connect(element);
		final IDocument document = getDocument(element);
		ASTManager.getASTManager().connect(document);

		if (document instanceof IDocumentExtension3) {
			final IDocumentExtension3 extension = (IDocumentExtension3)document;

			// Setup happens only when no ABL partitioner exists, so reconnecting does not repeat
			// it.
			if (extension.getDocumentPartitioner("__abl_partitioning") == null) {

				if (setupParticipant == null)
					setupParticipant = new OEDocumentSetupParticipant();

				setupParticipant.setup(document);

			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#createSaveOperation(java.lang.Object, org.eclipse.jface.text.IDocument, boolean)
	 */
	protected TextFileDocumentProvider.DocumentProviderOperation createSaveOperation(Object element, IDocument document, boolean overwrite) throws CoreException {
		// Without a pending runnable, or for non-file inputs, a plain save is used.
		if(element instanceof IFileEditorInput && postSaveRunnable != null) {
			final IFileEditorInput editorInput = (IFileEditorInput)element;
			final TextFileDocumentProvider.DocumentProviderOperation fileSaveOperation = super.createSaveOperation(element, document, overwrite);
			final Runnable postSaveOperation = postSaveRunnable;

			//Clear the old post save runnables now that we got a pointer to them to start processing.
			postSaveRunnable = null;
			TextFileDocumentProvider.DocumentProviderOperation operation = new TextFileDocumentProvider.DocumentProviderOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException {

					try {
						fileSaveOperation.run(monitor);
						// Only a RunnableWithData is run, and only if the save was not cancelled.
						// When its fileInput differs from the saved input, for example after
						// saving to a new file, it receives that input as newInput.
						if(!monitor.isCanceled() && postSaveOperation instanceof RunnableWithData) {
							RunnableWithData operation = (RunnableWithData)postSaveOperation;
							if(operation.fileInput != null && !(operation.fileInput).equals(editorInput))
								operation.newInput = editorInput;
							operation.run();
						}
					} catch (InvocationTargetException e) {
						// A wrapped CoreException is rethrown as is; anything else becomes an
						// ERROR status, and an interruption becomes CANCEL.
						if (e.getCause() instanceof CoreException)
							throw (CoreException)e.getCause();
						throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.text", IStatus.ERROR, e.getMessage(), e));
					} catch (InterruptedException e) {
						if (e.getCause() instanceof CoreException)
							throw (CoreException)e.getCause();
						throw new CoreException(new Status(IStatus.CANCEL, "com.daltelin.pdt.text", IStatus.CANCEL, e.getMessage(), e));
					} finally {
						// The monitor is finished whether the save succeeds or fails.
						monitor.done();
					}			

				}

				public ISchedulingRule getSchedulingRule() {
					if (postSaveOperation != null)
						return super.getSchedulingRule();
					return fileSaveOperation.getSchedulingRule();
				}
			};
			return operation;	
		}
		return super.createSaveOperation(element, document, overwrite);
	}

	/**
	 * A later call replaces any runnable not yet consumed.
	 */
	public void setPostSaveRunnable(Runnable runnable) {
		postSaveRunnable = runnable;
	}

	/**
	 * @see org.eclipse.ui.editors.text.TextFileDocumentProvider.FileInfo
	 */
	protected class OEFileInfo extends TextFileDocumentProvider.FileInfo {

		/**
		 * Each file info gets a parent provider wrapping a fresh OEDocumentProvider, and it also
		 * replaces the outer provider's setupParticipant.
		 */
		public OEFileInfo() {
			IDocumentProvider provider = new TextFileDocumentProvider(new OEDocumentProvider());
			setParentDocumentProvider(provider);
			setupParticipant = new OEDocumentSetupParticipant();				
		}		

	}


}
