/*
 * A reference to a field of a target object in a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

import java.util.Collections;
import java.util.List;

/**
 * A reference to a field by its name on a target.
 */
public class FieldReferenceExpression extends CodeExpression {

	private final CodeExpression targetObject;

	private final String fieldName;

	public FieldReferenceExpression(CodeExpression targetObject, String fieldName) {
		this.targetObject = targetObject;
		this.fieldName = fieldName;
	}

	public CodeExpression getTargetObject() {
		return targetObject;
	}

	public String getFieldName() {
		return fieldName;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		return Collections.singletonList(targetObject);
	}
}
