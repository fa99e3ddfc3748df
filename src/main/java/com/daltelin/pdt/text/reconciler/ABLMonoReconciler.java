/*
 * Reconciler with a single ABL reconcile strategy for every partition. The document is parsed in
 * full once when the reconciler starts; after that each batch of edits is handed to the strategy,
 * as dirty regions when the reconciler is incremental and as the whole document otherwise.
 */
package com.daltelin.pdt.text.reconciler;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.AbstractReconciler;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;

/**
 * Reconciler driving one {@link ABLReconcileStrategy}.
 */
public class ABLMonoReconciler extends AbstractReconciler
{
	/** The strategy that rebuilds the AST and runs the reconcile tasks. */
	private final ABLReconcileStrategy fStrategy;

	/**
	 * @param strategy the strategy for all partitions
	 * @param isIncremental whether edits are passed on as dirty regions
	 */
	public ABLMonoReconciler(ABLReconcileStrategy strategy, boolean isIncremental)
	{
		fStrategy = strategy;
		setIsIncrementalReconciler(isIncremental);
	}

	public IReconcilingStrategy getReconcilingStrategy(String contentType)
	{
		return fStrategy;
	}

	@Override
	public void setProgressMonitor(IProgressMonitor monitor)
	{
		super.setProgressMonitor(monitor);
		fStrategy.setProgressMonitor(monitor);
	}

	@Override
	protected void reconcilerDocumentChanged(IDocument document)
	{
		fStrategy.setDocument(document);
	}

	/**
	 * Parses the whole document when the reconciler starts.
	 */
	@Override
	protected void initialProcess()
	{
		fStrategy.initialReconcile();
	}

	/**
	 * A forced reconcile comes with no dirty region and covers the whole document.
	 */
	@Override
	protected void process(DirtyRegion dirtyRegion)
	{
		if (dirtyRegion != null && isIncrementalReconciler())
			fStrategy.reconcile(Collections.singletonList(new ABLDirtyRegion(dirtyRegion)));
		else
			fStrategy.reconcile(new Region(0, getDocument().getLength()));
	}
}
