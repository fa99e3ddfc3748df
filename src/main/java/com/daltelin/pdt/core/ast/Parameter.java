/*
 * One argument of a call (a PARAMETER__ENTRY): an optional mode keyword followed by the
 * expression or the TABLE/DATASET/BUFFER reference passed.
 */
package com.daltelin.pdt.core.ast;

/**
 * A call argument node.
 */
public class Parameter extends ASTNode
{
	private static final long serialVersionUID = 1L;
}
