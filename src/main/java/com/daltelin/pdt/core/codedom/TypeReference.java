/*
 * A reference to a type by its name.
 */
package com.daltelin.pdt.core.codedom;

/**
 * The name of a type that a CodeDOM object refers to.
 */
public class TypeReference extends CodeObject {

	private final String baseType;

	public TypeReference(String baseType) {
		this.baseType = baseType;
	}

	public String getBaseType() {
		return baseType;
	}
}
