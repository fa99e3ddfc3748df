/*
 * A local variable named in a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A reference to a local variable.
 */
public class VariableReferenceExpression extends CodeExpression {

	private final String variableName;

	public VariableReferenceExpression(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableName() {
		return variableName;
	}
}
