/*
 * Visits the elements of the code model; an element calls visit on itself and walks its children while the visitor is not done.
 */
package com.daltelin.core.metadata;

/**
 * Visits the elements of the code model; an element calls visit on itself and walks its children while the visitor is not done.
 */
public interface IOpenEdgeElementVisitor
{

	/**
	 * @return <code>true</code> when the visitor wants no more elements.
	 */
	public boolean isDone();

	/**
	 * Visits one element.
	 *
	 * @return <code>true</code> to visit the children of the element.
	 */
	public boolean visit(ICodeElementInfo element);
}
