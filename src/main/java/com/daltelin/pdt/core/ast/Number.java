/*
 * A number literal: #(NUMBER__LITERAL digits), named by its digits. Whether it is negative
 * is told by its expression parent (Expression.isNegative).
 */
package com.daltelin.pdt.core.ast;

/**
 * A number literal node.
 */
public class Number extends Expression
{
	private static final long serialVersionUID = 1L;
}
