/*
 * The factory of the syntax tree's nodes: ANTLR's factory with the parser's map from token type
 * to node class (METHOD__DECLARATION to MethodDeclaration ...); other types get the default node
 * class.
 */
package com.daltelin.pdt.core.ast;

import antlr.ASTFactory;

import java.util.Hashtable;

/**
 * Node factory of the ABL parsers.
 */
public class ASTNodeFactory extends ASTFactory
{
	public ASTNodeFactory(Hashtable tokenTypeToClassMap)
	{
		super(tokenTypeToClassMap);
		setASTNodeClass(SimpleToken.class);
	}
}
