/*
 * Base of the reconcile tasks the ABL reconcile strategy runs after each parse; it keeps the
 * document the strategy hands on, which the tasks read as the inherited "document" field.
 */
package com.daltelin.pdt.text.reconciler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * Reconcile task with the document of its strategy.
 */
public abstract class ABLReconcilingTask implements IReconcilingTask
{
	/** The document being reconciled. */
	protected IDocument document;

	public void setDocument(IDocument document)
	{
		this.document = document;
	}

	/**
	 * Tasks get the monitor of the running reconcile with each reconcile call; those that work
	 * on their own thread override this.
	 */
	public void setProgressMonitor(IProgressMonitor monitor)
	{
	}
}
