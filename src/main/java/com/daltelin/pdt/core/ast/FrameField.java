package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Frame field node type in the syntax tree.
 */
public class FrameField extends ASTNode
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
		    boolean visitChildren = visitor.visit(this);
			if (!visitor.done && visitChildren) {
				acceptChildren(visitor, this);
			}
		}
	}
	
	public ISymbolDeclaration getDeclaringNode(){
		
		// Throws ClassCastException if the first-level child of this type is not an Identifier.
		Identifier idnode = (Identifier)getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
		if(idnode != null){
			return idnode.getDeclaration();
		}
		return null;
	}

	public int getWidgetType(){
		
		// Throws ClassCastException if the declaration found does not implement IField.
		IField ad = (IField)getDeclaringNode();
		if(ad == null){
			// may be a string literal so it could still have a widget type
			if(this.getFirstChild1().getType() == ProgressParserTokenTypes.QUOTED__STRING){
				return ProgressParserTokenTypes.TEXT;
			}
			
			
		}else{
			return ad.getViewAs();
		}
		// -1 means no widget type could be found.
		return -1;
	}		
}
