/*
 * A declaration: a named thing (variable, buffer, method, temp-table ...) that identifiers refer to.
 */
package com.daltelin.pdt.core.ast.model;

/**
 * A declaration node.
 */
public interface ISymbolDeclaration extends IASTNode
{
	/** @return the declared name */
	String getName();

	/** @return the kind of declaration, the type of its keyword (VARIABLE, METHOD ...) */
	int getDeclarationType();

	void addReferencingNode(IASTNode node);
}
