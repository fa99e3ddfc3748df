/*
 * A scope: the declarations made in one block, its nested scopes and its owner.
 */
package com.daltelin.pdt.core.ast.model;

/**
 * A scope of declarations.
 */
public interface IScope
{
	/** Scope type of variable scopes (blocks that own variables) */
	Integer VARIABLE_SCOPE = Integer.valueOf(1);

	int getScopeType();

	/** @return the statement that opens the scope */
	IStatement getScopeOwner();

	IScope getParentScope();

	void addScopedElement(ISymbolDeclaration element);

	/** @return the declarations of this scope, in order */
	ISymbolDeclaration[] getScopedElements();

	/** @return the declarations of this scope whose declaration type is one of the given */
	ISymbolDeclaration[] getScopedElements(int[] declarationTypes);

	void addNestedScope(IScope scope);

	IScope[] getNestedScopes();

	/** @return the declarations of this scope that the identifier may refer to */
	Object[] getMatchingElements(ISymbol symbol);

	/** @return the declarations of this scope with the name and one of the declaration types */
	Object[] getMatchingElements(String name, int[] declarationTypes);
}
