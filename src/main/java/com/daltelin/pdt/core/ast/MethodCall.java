/*
 * Represents a method call in the syntax tree: its name comes from the first child and its
 * arguments from a parameter-list child, and a visitor enters its children only when visit returns
 * true and the visitor is not done.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * MethodCall node
 */
public class MethodCall extends Expression {
	/** Constant <code>serialVersionUID=1L</code> */
	public static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	@Override
	public void accept(ASTVisitor visitor) {
		if (visitor.done) {
			return;
		}
		boolean children = visitor.visit(this);
		if (!visitor.done && children) {
			acceptChildren(visitor, this);
		}
	}

	/**
	 * <p>
	 * getName.
	 * </p>
	 * 
	 * @return a {@link String} object.
	 */
	@Override
	public String getName() {
		IASTNode node = getFirstChild1();
		return (node != null) ? node.getName() : "";
	}

	/**
	 * <p>
	 * getParameters.
	 * </p>
	 * 
	 * @return an array of {@link Parameter} objects.
	 */
	public Parameter[] getParameters() {
		// Only the child of type PARAMETER__LIST is taken as the argument list; with no such child an empty
		// array is returned, so callers never receive null.
		ParameterList plist = (ParameterList)this.getChild(ProgressParserTokenTypes.PARAMETER__LIST);
		if (plist == null) {
			return new Parameter[0];
		}
		return plist.getParameters();
	}
}
