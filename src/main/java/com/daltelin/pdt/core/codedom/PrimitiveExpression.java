/*
 * A constant value (string, number, logical or unknown) of a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A constant: a String, Boolean, Integer, Long, BigInteger, Float, Double or null.
 */
public class PrimitiveExpression extends CodeExpression {

	private final Object value;

	public PrimitiveExpression(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
