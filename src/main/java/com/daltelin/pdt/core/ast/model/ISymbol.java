/*
 * A reference to a declaration (an identifier).
 */
package com.daltelin.pdt.core.ast.model;

/**
 * A node that refers to a declaration by name.
 */
public interface ISymbol
{
	String getName();

	ISymbolDeclaration getDeclaration();

	void setDeclaration(ISymbolDeclaration declaration);
}
