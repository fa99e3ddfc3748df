/*
 * A method of a CodeDOM type with its return type and statements.
 */
package com.daltelin.pdt.core.codedom;

import java.util.ArrayList;
import java.util.List;

/**
 * A method.
 */
public class MemberMethod extends CodeObject {

	private String name;

	private TypeReference returnType;

	/**
	 * Statements are kept in the order they were added; getStatements returns this same list, so
	 * changes made through it also change what getChildren reports.
	 */
	private final List<CodeStatement> statements = new ArrayList<CodeStatement>();

	public MemberMethod() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TypeReference getReturnType() {
		return returnType;
	}

	public void setReturnType(TypeReference returnType) {
		this.returnType = returnType;
	}

	public void addStatement(CodeStatement statement) {
		statements.add(statement);
	}

	public List<CodeStatement> getStatements() {
		return statements;
	}

	@Override
	protected List<? extends CodeObject> getChildren() {
		List<CodeObject> children = new ArrayList<CodeObject>();
		// The return type comes first and stays null until setReturnType is called; accept skips
		// null children, so visitors then see only the statements.
		children.add(returnType);
		children.addAll(statements);
		return children;
	}
}
