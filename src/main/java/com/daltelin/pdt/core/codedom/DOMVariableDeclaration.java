/*
 * The declaration of a local variable.
 */
package com.daltelin.pdt.core.codedom;

/**
 * A local variable with the name of its type.
 */
public class DOMVariableDeclaration extends CodeStatement {

	private final String typeName;

	private final String name;

	public DOMVariableDeclaration(String typeName, String name) {
		this.typeName = typeName;
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getName() {
		return name;
	}
}
