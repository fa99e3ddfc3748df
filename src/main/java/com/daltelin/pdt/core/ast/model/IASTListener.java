/*
 * Receives the life cycle events of the syntax tree of one source.
 */
package com.daltelin.pdt.core.ast.model;

/**
 * Listener for syntax tree changes.
 */
public interface IASTListener
{
	/** Called when a new syntax tree was built for the source */
	void astCreated(IASTNode root);

	/** Called before the syntax tree of the source is disposed */
	void aboutToDispose();
}
