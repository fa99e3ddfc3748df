/*
 * Represents a symbol reference in the tree. Its name is derived once from the first child, and it
 * can look up an optional index expression. It lists the declaration node types it may refer to,
 * judged by its subclass and its neighbouring siblings, and keeps the declaration passed to
 * setDeclaration.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ISymbol;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class Identifier extends ASTNode implements ISymbol {
	
	private static final long serialVersionUID = 1L;
	
	private ISymbolDeclaration declaringNode = null;
	private String name = null;
	
	public Identifier() {
		super();
	}
	
	/**
	 * visitor.done is checked before the visit and again after it, so a visitor can stop the walk
	 * from inside visit; children are visited only when visit returns true.
	 */
	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done)  {
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren)
				acceptChildren(visitor, this);
		}
	}
	
	/**
	 * Computed once and cached: a nested Identifier child gives its own name, any other child its
	 * text, and no child the empty string.
	 */
	@Override
	public String getName() {
		if (name == null) {
			IASTNode child = this.getFirstChild1();
			if (child != null) {
				if (child instanceof Identifier)
					name = child.getName();
				else
					name = child.getText();
			} else name = "";
		}
		return name;
	}
	
	/**
	 * The index expression is child EXPRESSION of child ARRAY__INDEX; if either is absent, null is returned.
	 */
	public Expression getIndex() {
		IASTNode index = this.getChild(ProgressParserTokenTypes.ARRAY__INDEX);
		if (index != null) {
			return (Expression)index.getChild(ProgressParserTokenTypes.EXPRESSION);
		}
		return null;
	}
	
	/**
	 * The TypeName and ProgramName subclasses, then a following CHR__LPAREN sibling, decide first.
	 * Otherwise the previous sibling's type chooses, so NEXT just before the identifier yields
	 * QUERY, and no match yields an empty array.
	 */
	public int[] getReferenceType() {
		if (this instanceof TypeName) {
			return new int[] {ProgressParserTokenTypes.CLASS, ProgressParserTokenTypes.INTERFACE};
		} else if (this instanceof ProgramName) {
			return new int[] {ProgressParserTokenTypes.PROCEDURE};
		} else {
			IASTNode sib = this.getNextSibling1();
			if (sib != null && sib.getType() == ProgressParserTokenTypes.CHR__LPAREN) {
				return new int[] {
						ProgressParserTokenTypes.FUNCTION,
						ProgressParserTokenTypes.METHOD,
						ProgressParserTokenTypes.VARIABLE};
			}
		}
		int idQualifier = this.getReferenceQualifier();
		
		switch (idQualifier) {
		
		case ProgressParserTokenTypes.NEXT:
		case ProgressParserTokenTypes.PREV:
		case ProgressParserTokenTypes.FIRST:
		case ProgressParserTokenTypes.LAST:
			return new int[] {ProgressParserTokenTypes.QUERY};
		
		case ProgressParserTokenTypes.RELEASE:
			return new int[] {ProgressParserTokenTypes.BUFFER};
		}
		return new int[] {};
	}
	
	/**
	 * The type of the node just before this one, or -1 when there is none.
	 */
	public int getReferenceQualifier() {
		IASTNode qnode = getPrevSibling();
		if (qnode == null)
			return -1;
		return qnode.getType();
	}
	
	@Override
	public ISymbolDeclaration getDeclaration() {
		return declaringNode;
	}

	@Override
	public void setDeclaration(ISymbolDeclaration declaration) {
		this.declaringNode = declaration;
	}

}
