/*
 * Models a method declaration node that sets method type 5 when initialized and reads its name and
 * its final and abstract flags from children found by getChildFirstLevel. Each visit is wrapped in
 * preVisit and postVisit calls.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * MethodDeclaration node
 */
public class MethodDeclaration extends FunctionDeclaration {
	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	@Override
	public void initialize(int type, String text) {
		super.initialize(type, text);
		// Runs after super.initialize, so this value replaces any method type that call may set.
		setMethodType(5);
	}

	/** {@inheritDoc} */
	@Override
	public void accept(ASTVisitor visitor) {
		if (visitor.done) {
			return;
		}
		// A false preVisit skips the node entirely, including postVisit; otherwise postVisit runs
		// even when visit declines the children.
		if (!visitor.preVisit(this)) {
			return;
		}
		boolean children = visitor.visit(this);
		if (!visitor.done && children) {
			acceptChildren(visitor, this);
		}
		visitor.postVisit(this);
	}

	/**
	 * <p>
	 * Gets the name of the method.
	 * </p>
	 * 
	 * @return the method name
	 */
	@Override
	public String getName() {
		// Only a child of type IDENTIFIER counts; without one a placeholder name is returned instead of
		// null, and any such child is cast to Identifier.
		IASTNode idNode = getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
		if (idNode == null) { return "<Non-standard name>"; }
		Identifier id = (Identifier)idNode;
		return id.getName();
	}

	/** {@inheritDoc} */
	@Override
	public int getDeclarationType() {
		return ProgressParserTokenTypes.METHOD;
	}

	/**
	 * <p>
	 * isFinal.
	 * </p>
	 * 
	 * @return a boolean.
	 */
	public boolean isFinal() {
		// Each flag is true exactly when getChildFirstLevel finds a child of the matching type.
		if (getChildFirstLevel(ProgressParserTokenTypes.FINAL) != null) { return true; }
		return false;
	}

	/**
	 * <p>
	 * isAbstract.
	 * </p>
	 * 
	 * @return a boolean.
	 */
	public boolean isAbstract() {
		if (getChildFirstLevel(ProgressParserTokenTypes.ABSTRACT) != null) { return true; }
		return false;
	}

}
