/*
 * Models a statement that opens a block. accept runs preVisit, visit, the children and postVisit
 * in that order, and helper methods find the first and last child statements, the nesting depth
 * and an optional label from this node's children.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class BlockStatement extends Statement
	implements IBlockStatement
{
	private static final long serialVersionUID = 1L;

	public BlockStatement()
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
        if (visitChildren) 
        {
			// postVisit runs whenever preVisit returned true, even when visit returns false and
			// the children are skipped.
			visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren)
			{
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
        }
	}
	
	public int getBlockType()
	{
		return getType();
	}

	public IStatement getFirstChildStatement()
	{
		// Direct children are scanned in sibling order, and nodes that are not statements are
		// passed over.
		for (IASTNode child = thisNode.getFirstChild1(); child != null; child = child.getNextSibling1())
		{
			if (child instanceof IStatement)
			{
				return (IStatement)child;
			}
		}
		return null;
	}
	
	public IStatement getLastChildStatement()
	{
		IStatement stmt = getFirstChildStatement();
		// Follows the getNextStatement chain from the first statement child and returns null when
		// the block has no statement children.
		while (stmt != null)
		{
			IStatement next = stmt.getNextStatement();
			if (next == null)
			{
				return stmt;
			}
			
			stmt = next;
		}
		
		return null;
	}
	
	public int getNestingLevel()
	{
		// The depth is one more than that of the enclosing block, found recursively through
		// getParentBlock.
		return getParentBlock().getNestingLevel() + 1;
	}

	public String getLabel()
	{
		IASTNode label = thisNode.getFirstChild1();
		// A first child of type BLOCK__LABEL holds the block label; its child of type IDENTIFIER carries the name.
		if (label != null && label.getType() == ProgressParserTokenTypes.BLOCK__LABEL)
		{
			IASTNode name = label.getChild(ProgressParserTokenTypes.IDENTIFIER);
			if (name != null)
				return name.getName();
		}
		
		return null;
	}

	public void clearBindings()
	{
		super.clearBindings();
	}

}
