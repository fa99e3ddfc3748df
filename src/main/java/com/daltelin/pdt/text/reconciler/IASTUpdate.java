/*
 * Declares a single callback, astUpdate, with no arguments and no result.
 */
package com.daltelin.pdt.text.reconciler;

public interface IASTUpdate {
	void astUpdate();
}
