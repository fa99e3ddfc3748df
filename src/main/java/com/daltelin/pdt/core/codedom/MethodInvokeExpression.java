/*
 * A method call in a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The call of a method by its name on a target, with its arguments.
 */
public class MethodInvokeExpression extends CodeExpression {

	private final CodeExpression targetObject;

	private final String methodName;

	private final CodeExpression[] parameters;

	public MethodInvokeExpression(CodeExpression targetObject, String methodName,
			CodeExpression[] parameters) {
		this.targetObject = targetObject;
		this.methodName = methodName;
		this.parameters = parameters;
	}

	public CodeExpression getTargetObject() {
		return targetObject;
	}

	public String getMethodName() {
		return methodName;
	}

	public CodeExpression[] getParameters() {
		return parameters;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		List<CodeObject> children = new ArrayList<CodeObject>();
		children.add(targetObject);
		children.addAll(Arrays.asList(parameters));
		return children;
	}
}
