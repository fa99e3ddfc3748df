/*
 * An assignment.
 */
package com.daltelin.pdt.core.codedom;

import java.util.Arrays;
import java.util.List;

/**
 * The assignment of an expression to a target.
 */
public class AssignStatement extends CodeStatement {

	private final CodeExpression left;

	private final CodeExpression right;

	public AssignStatement(CodeExpression left, CodeExpression right) {
		this.left = left;
		this.right = right;
	}

	public CodeExpression getLeft() {
		return left;
	}

	public CodeExpression getRight() {
		return right;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		// The target comes before the assigned value, so CodeObject.accept visits them in that
		// order; a null side stays in the list and accept skips it.
		return Arrays.asList(left, right);
	}
}
