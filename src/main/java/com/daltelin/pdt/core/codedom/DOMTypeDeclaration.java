/*
 * A type (class) of a CodeDOM tree with its base types and members.
 */
package com.daltelin.pdt.core.codedom;

import java.util.ArrayList;
import java.util.List;

/**
 * The declaration of a type. Its attributes are bit flags; bit 1 marks an abstract class.
 */
public class DOMTypeDeclaration extends CodeObject {

	private final String name;

	private int attributes;

	private final List<TypeReference> baseTypes = new ArrayList<TypeReference>();

	private final List<CodeObject> members = new ArrayList<CodeObject>();

	public DOMTypeDeclaration(String name) {
		this.name = name;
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

	public void addBaseType(TypeReference baseType) {
		baseTypes.add(baseType);
	}

	public List<TypeReference> getBaseTypes() {
		return baseTypes;
	}

	/**
	 * @param member a field, property, method or event
	 */
	public void addMember(CodeObject member) {
		members.add(member);
	}

	public List<CodeObject> getMembers() {
		return members;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		List<CodeObject> children = new ArrayList<CodeObject>(baseTypes);
		children.addAll(members);
		return children;
	}
}
