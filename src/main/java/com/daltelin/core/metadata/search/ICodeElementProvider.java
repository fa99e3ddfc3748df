/*
 * Hands the elements of the code model that a dialog offers for selection.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.IOpenEdgeElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A source of code elements for the selection dialogs.
 */
public interface ICodeElementProvider
{
	/**
	 * @return all elements that the provider offers.
	 * @throws InterruptedException when the monitor is cancelled before the search ends
	 */
	public IOpenEdgeElement[] getCodeElements(IProgressMonitor monitor) throws CoreException, InterruptedException;
}
