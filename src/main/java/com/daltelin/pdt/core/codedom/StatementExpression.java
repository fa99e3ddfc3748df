/*
 * A statement that stands where an expression is expected.
 */
package com.daltelin.pdt.core.codedom;

import java.util.Collections;
import java.util.List;

/**
 * An expression that wraps a statement; BaseABLCodeDom unwraps it to the statement.
 */
public class StatementExpression extends CodeExpression {

	private final CodeStatement statement;

	public StatementExpression(CodeStatement statement) {
		this.statement = statement;
	}

	public CodeStatement getStatement() {
		return statement;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		return Collections.singletonList(statement);
	}
}
