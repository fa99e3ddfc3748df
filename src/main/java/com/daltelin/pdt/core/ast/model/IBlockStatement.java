/*
 * A statement that holds other statements (a block, a procedure, a class, the compilation unit).
 */
package com.daltelin.pdt.core.ast.model;

/**
 * A block statement.
 */
public interface IBlockStatement extends IStatement
{
	int getBlockType();

	IStatement getFirstChildStatement();

	IStatement getLastChildStatement();

	/** @return the depth of the block, 0 for the compilation unit */
	int getNestingLevel();

	/** @return the block label, or null */
	String getLabel();
}
