/*
 * Callback that ExtendedClipBoard invokes whenever its listeners are fired.
 */
package com.daltelin.pdt.text.views.outline;

interface IClipBoardChangeListener {
	public void clipBoardChanged();
}
