/*
 * A visitor with one method per kind of thing a rule checks: every statement goes to
 * visit(IStatement), and the field statements, temp-table, variable and parameter declarations,
 * expressions and USING statements have a method of their own.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.FieldStatement;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IStatement;

/**
 * Generic visitor for checks over the syntax tree.
 */
public class VisitorGeneric extends ASTVisitor
{
	@Override
	public boolean visit(IStatement node)
	{
		return true;
	}

	@Override
	public boolean visit(FieldStatement node)
	{
		return visit((IStatement)node);
	}

	@Override
	public boolean visit(TemptableDeclaration node)
	{
		return visit((IStatement)node);
	}

	@Override
	public boolean visit(VariableDeclarationStatement node)
	{
		return visit((IStatement)node);
	}

	@Override
	public boolean visit(ParameterDeclaration node)
	{
		return visit((IStatement)node);
	}

	@Override
	public boolean visit(Expression node)
	{
		return true;
	}

	@Override
	public boolean visit(UsingDeclaration node)
	{
		return visit((IStatement)node);
	}
}
