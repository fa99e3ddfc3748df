/*
 * Implementations fill the damage fields of the given ABLDirtyRegionContext in place.
 */
package com.daltelin.pdt.text.reconciler;

public interface IDamageRegionComputer {
	public void compute(ABLDirtyRegionContext drc);
}
