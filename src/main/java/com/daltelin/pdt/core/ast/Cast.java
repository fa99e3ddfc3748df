/*
 * A CAST(expression, type) call.
 */
package com.daltelin.pdt.core.ast;

/**
 * A cast node.
 */
public class Cast extends Expression
{
	private static final long serialVersionUID = 1L;
}
