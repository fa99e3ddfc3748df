/*
 * Function declaration node. Its name comes from the PROCEDURE__NAME child, with a fixed
 * placeholder when that child is missing. Its extent is decoded from an EXTENT child and its
 * NUMBER__LITERAL child.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Function Declaration node type in the syntax tree.
 */

public class FunctionDeclaration extends CallableDeclaration
{
	private static final long serialVersionUID = 1L;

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

	public String getName()
	{
		IASTNode idNode = getChildFirstLevel(ProgressParserTokenTypes.PROCEDURE__NAME);
		if (idNode == null)
			return "<Non-standard name>";
		
		return idNode.getName();
	}

	
	@Override
	public int getDeclarationType()
	{
		return ProgressParserTokenTypes.FUNCTION;
	}

	public int getExtent() {
		
		IASTNode extent = getChildFirstLevel(ProgressParserTokenTypes.EXTENT);
		// No EXTENT child gives 0. An EXTENT child without a number gives -1. Otherwise the
		// literal is parsed, so EXTENT 5 gives 5.
		if(extent == null){
			return 0;
		}
	  //	-1 indefinite extent
		IASTNode number = extent.getChild(ProgressParserTokenTypes.NUMBER__LITERAL);	
		if(number == null){
			return -1;
		}else{
			// Starts at -1 so that a literal that fails to parse as an int also yields -1.
			int i = -1;
			try{
				i = Integer.parseInt(number.getName());
			}catch (NumberFormatException ex){
				
			}
			return i;
		}
	  
	}
}
