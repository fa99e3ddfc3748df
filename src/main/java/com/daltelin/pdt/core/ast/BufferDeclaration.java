/*
 * Models a buffer declaration as a tree node. accept drives a visitor through preVisit, visit, the
 * children and postVisit, and toString renders the node as "name FOR table" from its first
 * table-name child.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class BufferDeclaration extends AbstractDeclarationStatement
{
	private static final long serialVersionUID = 1L;

	public BufferDeclaration()
	{
		super();
	}

	public void accept(ASTVisitor visitor)
	{
		if (visitor.done)
		{
			return;
		}
		
		// visit children
		boolean visitChildren = visitor.preVisit(this);
        // When preVisit returns false, visit, the children and postVisit are all skipped.
        if (visitChildren) 
        {
			visitChildren = visitor.visit(this);
			// Children are skipped if the visitor has finished or visit declined them, but
			// postVisit still runs.
			if (!visitor.done && visitChildren)
			{
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
        }
	}
	
	public int getDeclarationType()
	{
		return ProgressParserTokenTypes.BUFFER;
	}
	
	public TableName getTableName()
	{
		// toString prints "null" after FOR when there is no child of type TABLE__NAME.
		return (TableName)getChildFirstLevel(ProgressParserTokenTypes.TABLE__NAME);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		sb.append(" FOR ");
		sb.append(getTableName());
		return sb.toString();
	}

}
