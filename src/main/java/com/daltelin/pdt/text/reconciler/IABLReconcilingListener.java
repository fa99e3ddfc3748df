/*
 * A pair of callbacks: one before a reconcile and one with its resulting event.
 */
package com.daltelin.pdt.text.reconciler;

public interface IABLReconcilingListener
{
	void aboutToBeReconciled();
	void reconciled(ABLReconcileEvent event);
}
