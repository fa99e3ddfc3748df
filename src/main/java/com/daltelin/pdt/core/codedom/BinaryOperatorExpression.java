/*
 * A binary operation in a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

import java.util.Arrays;
import java.util.List;

/**
 * Two operands and the AST token type of their operator.
 */
public class BinaryOperatorExpression extends CodeExpression {

	private final CodeExpression left;

	private final int operator;

	private final CodeExpression right;

	public BinaryOperatorExpression(CodeExpression left, int operator, CodeExpression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public CodeExpression getLeft() {
		return left;
	}

	/**
	 * @return the token type of the operator
	 */
	public int getOperator() {
		return operator;
	}

	public CodeExpression getRight() {
		return right;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		return Arrays.asList(left, right);
	}
}
