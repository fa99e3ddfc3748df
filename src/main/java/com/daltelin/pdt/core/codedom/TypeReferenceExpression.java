/*
 * A type named in a CodeDOM expression, as the target of a static member.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A reference to a type by its name.
 */
public class TypeReferenceExpression extends CodeExpression {

	private final String typeName;

	public TypeReferenceExpression(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}
}
