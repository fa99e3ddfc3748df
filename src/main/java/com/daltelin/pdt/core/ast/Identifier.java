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
	
	@Override
	public void accept(ASTVisitor visitor) {
		// done is checked again after visit, so a visitor can stop the traversal before children
		// are visited.
		if (!visitor.done)  {
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren)
				acceptChildren(visitor, this);
		}
	}
	
	@Override
	public String getName() {
		// The name is computed once and cached. With no child it caches "", so children added
		// later are not seen. A nested Identifier child supplies its own name recursively.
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
	 * The index expression is child 130 of child 100; if either is absent, null is returned.
	 */
	public Expression getIndex() {
		IASTNode index = this.getChild(100);
		if (index != null) {
			return (Expression)index.getChild(130);
		}
		return null;
	}
	
	public int[] getReferenceType() {
		// Subclass checks come first, so a TypeName or ProgramName never reaches the sibling or
		// qualifier tests.
		if (this instanceof TypeName) {
			// A new array is returned on every call, so callers may modify it.
			return new int[] {374, 599};
		} else if (this instanceof ProgramName) {
			return new int[] {488};
		} else {
			IASTNode sib = this.getNextSibling1();
			if (sib != null && sib.getType() == 50) {
				return new int[] {
						597,
						598,
						533};
			}
		}
		// -1 when there is no previous sibling; it matches no case and yields the empty array.
		int idQualifier = this.getReferenceQualifier();
		
		switch (idQualifier) {
		
		case 474:
		case 682:
		case 683:
		case 684:
			return new int[] {313};
		
		case 490:
			return new int[] {347};
		}
		return new int[] {};
	}
	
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
