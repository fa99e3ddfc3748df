/*
 * The DEFINE VARIABLE statement, and the base of the other statements that declare one field
 * (parameters, properties): a variable declaration that also is a statement, with the statement
 * behaviour of a Statement delegate navigating on this node. Shape: #(VARIABLE__DECLARATION
 * DEFINE [modifiers] VARIABLE #(IDENTIFIER name) [AS #(TYPE__NAME type)] [#(FIELD__OPTIONS ...)]).
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbol;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.List;

/**
 * A variable declaration statement.
 */
public class VariableDeclarationStatement extends VariableDeclaration implements IStatement
{
	private static final long serialVersionUID = 1L;

	private final Statement statementDelegate = new Statement();

	public VariableDeclarationStatement()
	{
		statementDelegate.setNode(this);
	}

	@Override
	public void accept(ASTVisitor visitor)
	{
		if (visitor.done)
		{
			return;
		}
		if (visitor.preVisit(this))
		{
			if (visitor.visit(this) && !visitor.done)
			{
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
		}
	}

	/** @return the identifier naming the variable, or null */
	public ISymbol getSymbol()
	{
		IASTNode id = getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
		return id instanceof ISymbol ? (ISymbol)id : null;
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

	public void clearBindings()
	{
		statementDelegate.clearBindings();
	}
}
