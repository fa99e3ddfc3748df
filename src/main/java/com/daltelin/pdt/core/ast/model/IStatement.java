/*
 * A statement of the syntax tree: its kind, its neighbours, its enclosing block, the scopes it opens and the annotations before it.
 */
package com.daltelin.pdt.core.ast.model;

import com.daltelin.pdt.core.ast.Annotation;

import java.util.List;

/**
 * A statement node.
 */
public interface IStatement extends IASTNode
{
	/** @return the statement kind: a declaration's type, else the type of its first keyword */
	int getStatementType();

	IStatement getNextStatement();

	IStatement getPreviousStatement();

	/** @return the nearest enclosing block, or null */
	IBlockStatement getParentBlock();

	void addScope(IScope scope);

	/** @return the variable scope this statement opens, or null */
	IScope getScope();

	IScope getScope(int scopeType);

	void addAnnotation(Annotation annotation);

	List<Annotation> getAnnotations();
}
