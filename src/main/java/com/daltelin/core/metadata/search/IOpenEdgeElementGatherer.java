/*
 * A visitor of the code model that collects the elements it accepts, for the selection dialogs.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.IOpenEdgeElement;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;

/**
 * Collects elements while visiting the code model.
 */
public interface IOpenEdgeElementGatherer extends IOpenEdgeElementVisitor
{
	/**
	 * @return the elements collected so far, in the order they were visited.
	 */
	public IOpenEdgeElement[] getElements();

	/**
	 * Forgets the collected elements, so that the gatherer can walk the model again.
	 */
	public void reset();
}
