/*
 * Represents a constructor node in the syntax tree. initialize stores a fixed method type, accept
 * drives a visitor through preVisit, visit, children and postVisit, and the name and signature are
 * built from inherited callable data.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class ConstructorDeclaration extends CallableDeclaration
{
	private static final long serialVersionUID = 1L;

	public ConstructorDeclaration()
	{
		super();
	}

	public void initialize(int type, String text)
    {
        super.initialize(type, text);
        setMethodType(74);
    }

	public void accept(ASTVisitor visitor)
	{
		if (visitor.done)
		{
			return;
		}
		
		// visit children
		boolean visitChildren = visitor.preVisit(this);
        if (visitChildren) 
        {
			visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren)
			{
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
        }
	}
	
	public int getDeclarationType()
	{
		return isStatic() ? 177 : 457;
	}
	
	/**
	 * The name is the text of the first-level TYPE__NAME child, as read through getReturnType.
	 */
	public String getName()
	{
		return this.getReturnType();
	}

	public String getSignature()
	{
		StringBuffer sb = new StringBuffer();
		
		// The enclosing type's class name prefixes the argument list, giving for example
		// "Foo(...)"; with no type declaration the signature starts directly at '('.
		TypeDeclaration dType = getCompilationUnit().getTypeDeclaration();
		if (dType != null)
		{
			sb.append(dType.getClassName());
		}		
		sb.append('(');
		sb.append(this.getArguments());
		sb.append(')');
		
		return sb.toString();
	}
}
