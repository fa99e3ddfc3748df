/*
 * An element of an array (an ABL EXTENT) in a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An array and the indices of one of its elements.
 */
public class ArrayIndexerExpression extends CodeExpression {

	private final CodeExpression targetObject;

	private final CodeExpression[] indices;

	public ArrayIndexerExpression(CodeExpression targetObject, CodeExpression[] indices) {
		this.targetObject = targetObject;
		this.indices = indices;
	}

	public CodeExpression getTargetObject() {
		return targetObject;
	}

	public CodeExpression[] getIndices() {
		return indices;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		List<CodeObject> children = new ArrayList<CodeObject>();
		children.add(targetObject);
		children.addAll(Arrays.asList(indices));
		return children;
	}
}
