/*
 * Event declaration node whose abstract, signature and delegate tests each check for a direct
 * child of type 369, 130 or 128. For delegate events, the delegate name is taken from the TypeName
 * children of the type-128 child and cached. toString shows that name after the event name, and
 * other events use the inherited form.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Event Declaration node type in the syntax tree.
 */

public class EventDeclaration extends CallableDeclaration
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty means not yet found; getDelegateName keeps retrying the lookup until a TypeName yields
	 * a non-empty name.
	 */
	private String delegateName = ""; 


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
		return 508;
	}

	public String toString() {
		if(this.isDelegate()){
			// An event "Changed" with delegate type "Handler" prints as "Changed - Handler".
			return this.getName() + " - " + this.getDelegateName();
		}else{
			return super.toString();
		}
	}
	
	
	public boolean isAbstract(){
			
		// find the ABSTRACT child
		IASTNode abstractNode = getChildFirstLevel(369);		
		if (abstractNode != null) {
			return true;
		}
		
		return false;
	}
	
	public boolean isSignature(){
		// find the SIGNATURE child
		IASTNode signatureNode = getChildFirstLevel(130);
		if(signatureNode != null ){
			return true;
		}
		return false;
	}

	public boolean isDelegate(){
		// find the DELEGATE child
		IASTNode delegateNode = getChildFirstLevel(128);		
		if(delegateNode != null){
			return true;
		}
		return false;		
	}
	
	public String getDelegateName(){

		IASTNode eventDelegateNode = getChildFirstLevel(128);
		if(eventDelegateNode != null && delegateName.equals("")){

			IASTNode arg = eventDelegateNode.getFirstChild1();
			// Every TypeName child is visited, so when there are several, the last one's name is
			// kept.
			while(arg != null){			
				if(arg instanceof TypeName){
					delegateName = ((TypeName)arg).getName();				
				}	
				arg = arg.getNextSibling1();
			}
		}
		return delegateName;		
	}

}
