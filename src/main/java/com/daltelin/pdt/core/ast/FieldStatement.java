package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Field statement node type in the syntax tree.
 */
public class FieldStatement extends Statement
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
			if (visitor.preVisit(this)) {
				boolean visitChildren = visitor.visit(this);
				if (!visitor.done && visitChildren) {
					acceptChildren(visitor, this);
				}
				visitor.postVisit(this);
			}
		}
	}
	
	/**
	 * Test if this statement is an assignment statement
	 * @return boolean is assignment	
	 */
	public boolean isAssignment() {
		// Null-safe, unlike Expression.isAssignment, so a statement with no children returns
		// false.
		IASTNode node = getFirstChild1();
		if (node != null && node.getType() == ProgressParserTokenTypes.CHR__EQUAL) {
			return true;
		}
		return false;
	}
}
