/*
 * A code element provider that can hand a quick first set of elements before the complete set.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.IOpenEdgeElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A provider with a quick first step.
 */
public interface ISteppedCodeElementProvider extends ICodeElementProvider
{
	/**
	 * @return <code>true</code> when getInitialElements gives a first set.
	 */
	public boolean supportsStepping();

	/**
	 * @return the quick first set of elements.
	 */
	public IOpenEdgeElement[] getInitialElements(IProgressMonitor monitor) throws CoreException;
}
