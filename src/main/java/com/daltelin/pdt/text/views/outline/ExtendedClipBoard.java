/*
 * Pairs an SWT Clipboard with listeners that are told when its contents change. Callers invoke
 * fireListeners themselves, and listeners are notified in the order they were added, duplicates
 * included. dispose detaches the clipboard at once but frees it later on the UI thread.
 */
package com.daltelin.pdt.text.views.outline;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

class ExtendedClipBoard {

	private Clipboard clipboard;
	private List<IClipBoardChangeListener> listeners = new ArrayList<>();

	public ExtendedClipBoard(Clipboard clipboard) {
		this.clipboard = clipboard;
	}

	public Clipboard getActualClipBoard() {
		return clipboard;
	}

	public void addListeners(IClipBoardChangeListener action) {
		listeners.add(action);
	}

	public void fireListeners() {
		for (IClipBoardChangeListener listner : listeners) {

			listner.clipBoardChanged();
		}
	}

	public void dispose() {
		
		Runnable disposeRunnable = new Runnable() {

			// Captures the clipboard when the runnable is created, before dispose nulls the field,
			// so the queued step still has it.
			Clipboard disposingClipBoard = clipboard;
			@Override
			public void run() {

				if(disposingClipBoard != null && !disposingClipBoard.isDisposed()) {

					disposingClipBoard.dispose();
					disposingClipBoard = null;
				}
			}
		};
		// After this getActualClipBoard returns null, while the real dispose waits for the default
		// display's UI thread.
		this.clipboard = null;
		Display display = Display.getDefault(); 
		if(display != null) {
			display.asyncExec(disposeRunnable);
		}
	}

}
