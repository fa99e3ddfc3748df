/*
 * A database the source refers to.
 */
package com.daltelin.pdt.core.ast.model;

/**
 * A database.
 */
public interface IDatabase extends ISymbolDeclaration
{
}
