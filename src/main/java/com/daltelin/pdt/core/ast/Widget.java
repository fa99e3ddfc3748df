/*
 * A reference to a widget (a field, button or frame) in a UI statement; bound to its declaration
 * by the bindings visitor.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * A widget reference node.
 */
public class Widget extends Identifier
{
	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	@Override
	public void accept(ASTVisitor visitor)
	{
		if (visitor.done) return;
		boolean children = visitor.visit(this);
		if (!visitor.done && children) acceptChildren(visitor, this);
	}

	/** @return the identifier naming the widget, or null */
	public Identifier getIdentifier()
	{
		IASTNode id = getChild(ProgressParserTokenTypes.IDENTIFIER);
		return id instanceof Identifier ? (Identifier)id : null;
	}

	@Override
	public String getName()
	{
		Identifier id = getIdentifier();
		return id != null ? id.getName() : super.getName();
	}
}
