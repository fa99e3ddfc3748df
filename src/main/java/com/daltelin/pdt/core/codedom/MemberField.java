/*
 * A field (member variable) of a CodeDOM type.
 */
package com.daltelin.pdt.core.codedom;

import java.util.Collections;
import java.util.List;

/**
 * A field with its type, name and access attributes.
 */
public class MemberField extends CodeObject {

	private final TypeReference type;

	private final String name;

	private int attributes;

	public MemberField(TypeReference type, String name) {
		this.type = type;
		this.name = name;
	}

	public TypeReference getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		return Collections.singletonList(type);
	}
}
