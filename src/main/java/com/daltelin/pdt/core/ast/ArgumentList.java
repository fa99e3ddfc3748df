/*
 * The argument list of a call: #(ARGUMENT__LIST ( ARGUMENT ... )).
 */
package com.daltelin.pdt.core.ast;

/**
 * An argument list node.
 */
public class ArgumentList extends ASTNode
{
	private static final long serialVersionUID = 1L;
}
