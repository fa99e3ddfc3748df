/*
 * A reference to a method (not its call) of a target object in a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

import java.util.Collections;
import java.util.List;

/**
 * A reference to a method (not its call) by its name on a target.
 */
public class MethodReferenceExpression extends CodeExpression {

	private final CodeExpression targetObject;

	private final String methodName;

	public MethodReferenceExpression(CodeExpression targetObject, String methodName) {
		this.targetObject = targetObject;
		this.methodName = methodName;
	}

	public CodeExpression getTargetObject() {
		return targetObject;
	}

	public String getMethodName() {
		return methodName;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		return Collections.singletonList(targetObject);
	}
}
