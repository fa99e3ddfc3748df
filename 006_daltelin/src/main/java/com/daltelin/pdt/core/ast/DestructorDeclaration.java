/*
 * Destructor node whose method type is fixed on every initialize call and whose name is always
 * empty. Its signature combines the class name of the compilation unit's type declaration with the
 * arguments, for example Order(...).
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Destructor Declaration node type in the syntax tree.
 */

public class DestructorDeclaration extends CallableDeclaration
{
	private static final long serialVersionUID = 1L;

	@Override
	public void initialize(int type, String name)
	{
		super.initialize(type, name);
		// Set after the base initialization, so the destructor method type is the value in place
		// once initialize returns.
		setMethodType(75);
	}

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

	@Override
	public int getDeclarationType()
	{
		return 532;
	}

	public String getName()
	{
		return "";
	}

	public String getSignature()
	{
	    StringBuffer sb = new StringBuffer();
	    
	    TypeDeclaration td = getCompilationUnit().getTypeDeclaration();
	    // Without a type declaration the signature is an empty string.
	    if(td != null){
	        String dType = td.getClassName();
	        sb.append(dType);
	        sb.append('(');
	        sb.append(this.getArguments());
	        sb.append(')');
	    }

	    return sb.toString();
	}
}
