/*
 * Represents an enum declaration as a block statement. Every block query except getLabel is
 * forwarded to a BlockStatement delegate that is bound to this node at construction.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class EnumDeclaration extends AbstractDeclarationStatement implements IBlockStatement {

	private static final long serialVersionUID = 1L;

	private BlockStatement blockDelegate = new BlockStatement();

	public EnumDeclaration() {
		// Binds the delegate to this node so that its answers are computed for this enum. It must
		// run before any block query.
		blockDelegate.setNode(this);
	}

	@Override
	public void accept(ASTVisitor visitor) {
		if (visitor.done) {
			return;
		}
		// If preVisit returns false, visit, the children and postVisit are all skipped.
		if (!visitor.preVisit(this)) {
			return;
		}
		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren) {
			acceptChildren(visitor, this);
		}
		visitor.postVisit(this);
	}

	@Override
	public int getDeclarationType() {
		return ProgressParserTokenTypes.ENUM__DECLARATION;
	}

	@Override
	public int getBlockType() {
		return blockDelegate.getBlockType();
	}

	@Override
	public IStatement getFirstChildStatement() {
		return blockDelegate.getFirstChildStatement();
	}

	@Override
	public IStatement getLastChildStatement() {
		return blockDelegate.getLastChildStatement();
	}

	@Override
	public int getNestingLevel() {
		return blockDelegate.getNestingLevel();
	}

	@Override
	public String getLabel() {
		// Enum blocks never carry a label.
		return null;
	}

	@Override
	public void clearBindings() {
		//nothing to do here
	}

}
