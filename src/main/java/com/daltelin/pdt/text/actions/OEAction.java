/*
 * Lets a JFace Action also serve as a command handler: execute just invokes the action's run
 * method and always returns null. Handler listeners are only collected in a list, and dispose
 * drops that list.
 */
package com.daltelin.pdt.text.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.Action;

public class OEAction extends Action implements IHandler
{
	private List listeners = new ArrayList();

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	public void addHandlerListener(IHandlerListener handlerListener) {
		// Null listeners are ignored, but the same listener can be added more than once.
		if (handlerListener != null) {
			listeners.add(handlerListener);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#dispose()
	 */
	public void dispose() {
		listeners = null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The event and its parameters are ignored, and the action's own run does the work.
		run();
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	public void removeHandlerListener(IHandlerListener handlerListener) {
		// ArrayList.remove removes only the first matching entry, so a listener added twice is
		// still held once.
		if (listeners.contains(handlerListener)) {
			listeners.remove(handlerListener);
		}
	}
}
