/*
 * A reference to a property of a target object in a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

import java.util.Collections;
import java.util.List;

/**
 * A reference to a property by its name on a target.
 */
public class PropertyReferenceExpression extends CodeExpression {

	private final CodeExpression targetObject;

	private final String propertyName;

	public PropertyReferenceExpression(CodeExpression targetObject, String propertyName) {
		this.targetObject = targetObject;
		this.propertyName = propertyName;
	}

	public CodeExpression getTargetObject() {
		return targetObject;
	}

	public String getPropertyName() {
		return propertyName;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		return Collections.singletonList(targetObject);
	}
}
