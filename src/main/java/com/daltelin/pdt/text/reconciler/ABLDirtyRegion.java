/*
 * One edit of the document as queued by the ABL reconciler: where it happened, whether text was
 * inserted or removed, and the text inserted.
 */
package com.daltelin.pdt.text.reconciler;

import org.eclipse.jface.text.reconciler.DirtyRegion;

/**
 * Dirty region handed to the ABL reconcile strategy.
 */
public class ABLDirtyRegion extends DirtyRegion
{
	/**
	 * @param region the region queued by the reconciler
	 */
	public ABLDirtyRegion(DirtyRegion region)
	{
		super(region.getOffset(), region.getLength(), region.getType(), region.getText());
	}
}
