/*
 * Base class of the declaration statements (DEFINE ..., CLASS, METHOD, PROCEDURE, FUNCTION ...):
 * a declaration node that also is a statement. The statement behaviour (neighbours, enclosing
 * block, scopes, annotations) is that of a Statement delegate navigating on this node.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;

import java.util.List;

/**
 * A declaration statement.
 */
public abstract class AbstractDeclarationStatement extends AbstractDeclaration implements IStatement
{
	private static final long serialVersionUID = 1L;

	private final Statement statementDelegate = new Statement();

	public AbstractDeclarationStatement()
	{
		statementDelegate.setNode(this);
	}

	public int getStatementType()
	{
		return statementDelegate.getStatementType();
	}

	public IStatement getNextStatement()
	{
		return statementDelegate.getNextStatement();
	}

	public IStatement getPreviousStatement()
	{
		return statementDelegate.getPreviousStatement();
	}

	public IBlockStatement getParentBlock()
	{
		return statementDelegate.getParentBlock();
	}

	public void addScope(IScope scope)
	{
		statementDelegate.addScope(scope);
	}

	public IScope getScope()
	{
		return statementDelegate.getScope();
	}

	public IScope getScope(int scopeType)
	{
		return statementDelegate.getScope(scopeType);
	}

	public void addAnnotation(Annotation annotation)
	{
		statementDelegate.addAnnotation(annotation);
	}

	public List<Annotation> getAnnotations()
	{
		return statementDelegate.getAnnotations();
	}

	public Annotation getAnnotation(String name)
	{
		return statementDelegate.getAnnotation(name);
	}

	public void clearBindings()
	{
		statementDelegate.clearBindings();
	}
}
