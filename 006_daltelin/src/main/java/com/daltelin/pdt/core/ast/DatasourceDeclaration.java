package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Datasource Declaration node type in the syntax tree.
 */

public class DatasourceDeclaration  extends AbstractDeclarationStatement
{

	private static final long serialVersionUID = 1L;

	/**
	 * Accept a visitor
	 * 
	 * @see ASTNode#accept
	 */
	public void accept(ASTVisitor visitor)
	{
		if (!visitor.done) {
			// No preVisit or postVisit calls are made for this node type, unlike the other
			// declarations.
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren) {
				acceptChildren(visitor, this);
			}
		}
	}
    
 
	@Override
	public int getDeclarationType()
	{
		return 519;
	}

}
