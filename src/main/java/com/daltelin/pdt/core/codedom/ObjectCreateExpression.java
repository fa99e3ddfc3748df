/*
 * The creation of an object (ABL NEW) in a CodeDOM expression.
 */
package com.daltelin.pdt.core.codedom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A new object of a type, with the constructor's arguments.
 */
public class ObjectCreateExpression extends CodeExpression {

	private final TypeReference createType;

	private final CodeExpression[] parameters;

	public ObjectCreateExpression(TypeReference createType, CodeExpression[] parameters) {
		this.createType = createType;
		this.parameters = parameters;
	}

	public TypeReference getCreateType() {
		return createType;
	}

	public CodeExpression[] getParameters() {
		return parameters;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		List<CodeObject> children = new ArrayList<CodeObject>();
		children.add(createType);
		children.addAll(Arrays.asList(parameters));
		return children;
	}
}
