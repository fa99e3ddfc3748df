/*
 * Generic expression node with the standard visitor protocol and structural tests. An expression
 * is an assignment when its first child is CHR__EQUAL and a literal when its first child is
 * SYSTEM__VALUE. It is negative when its CHR__MINUS parent has exactly one child with children of
 * its own. getExpressionType and getValue return null at this level.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class Expression extends ASTNode
{
	private static final long serialVersionUID = 1L;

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
	
	/**
	 * Test if this expression is an assignment statement
	 * @return boolean is assignment	
	 */
	public boolean isAssignment() {
		if (this.getFirstChild1().getType() == ProgressParserTokenTypes.CHR__EQUAL) {
			return true;
		}
		return false;
	}

	
	 /**
	  * True when the parent has type CHR__MINUS and exactly one of its children has children of its own.
	  */
	 public boolean isNegative(){
	
	   IASTNode par = getParent();
	   if(par != null && par.getType() == ProgressParserTokenTypes.CHR__MINUS) {
		// For a unary minus over one subtree the count is 1, giving true. A binary minus whose two
		// operands both have children gives 2, and two leaf operands give 0, both false.
		int expnodes = 0;
		IASTNode child = par.getFirstChild1();
	        while(child != null) {
		    if(child.getNumberOfChildren() > 0)
	    	    expnodes++;
		    child = child.getNextSibling1();	
	        }
	        if (expnodes == 1) {
	          return true;
		}
		return false;
	   } 
	   return false;
	 }
	
	 public boolean isLiteral() {
	   IASTNode pnodeType = this.getFirstChild1();
	   // An expression without children is never treated as a literal.
	   if(pnodeType != null) {
		if(pnodeType.getType() == ProgressParserTokenTypes.SYSTEM__VALUE){
		     return true;
		}  else {
	 	     return false;
		}
	  }
	  return false;
        }
        
	public String getExpressionType(){
        	return null;
	}

	public Object getValue(){
	  return null;                                                                                                                                                
	}
}
