package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Unlike UIDeclaration, accept here has no preVisit or postVisit calls, so visitors get only
 * visit() for this node.
 */
public class UsingDeclaration extends AbstractDeclarationStatement {

	private static final long serialVersionUID = 1L;

	public UsingDeclaration() {
		super();
	}
	
	public int getDeclarationType() {
		return ProgressParserTokenTypes.USING;
	}

	public void accept(ASTVisitor visitor) {
		if (visitor.done) {
			return;
		}
		boolean visitChildren = visitor.visit(this);
		if (!visitor.done && visitChildren) {
			acceptChildren(visitor, this);
		}
	}
	
	/**
	 * Concatenates child names with no separator, so the parts must already carry any dots;
	 * returns an empty string when no IMPORT__PACKAGE node exists.
	 */
	public String getName() {
		StringBuffer sb = new StringBuffer();
		IASTNode using = getChild(ProgressParserTokenTypes.IMPORT__PACKAGE);
		if (using != null) {
			for (IASTNode node = using.getFirstChild1(); node != null; node = node.getNextSibling1()) {
				sb.append(node.getName());
			}
		}
		return sb.toString();
	}
	
	public String toString() {
		return getName();
	}

	public String getFullName() {
		String usingStatement = getName();
		// appends the names of the two nodes that follow the name node, when the first of them has type FROM
		IASTNode node = getChild(ProgressParserTokenTypes.IMPORT__PACKAGE);
		// The second sibling read below has no null check, so a FROM node must always be followed
		// by another node.
		if (node != null && node.getNextSibling1() != null ) {
			if (node.getNextSibling1().getType() == ProgressParserTokenTypes.FROM ) {
				IASTNode sibling = node.getNextSibling1();
				usingStatement = usingStatement + " " + sibling.getName();
				sibling = sibling.getNextSibling1();
				usingStatement = usingStatement + " " + sibling.getName();
			}
		}
        return usingStatement;
	}
}
