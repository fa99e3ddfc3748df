/*
 * An expression used as a statement.
 */
package com.daltelin.pdt.core.codedom;

import java.util.Collections;
import java.util.List;

/**
 * A statement made of one expression.
 */
public class DOMExpressionStatement extends CodeStatement {

	private final CodeExpression expression;

	public DOMExpressionStatement(CodeExpression expression) {
		this.expression = expression;
	}

	public CodeExpression getExpression() {
		return expression;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		return Collections.singletonList(expression);
	}
}
