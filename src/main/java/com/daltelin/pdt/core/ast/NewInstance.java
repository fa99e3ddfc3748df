/*
 * Treats an instantiation as a method call whose name comes from its type-name child, falling back
 * to the inherited first-child name when that child is absent.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class NewInstance extends MethodCall {
	  /** Constant <code>serialVersionUID=1L</code> */
	  public static final long serialVersionUID = 1L;

	  /** {@inheritDoc} */
	  @Override
	  public void accept(ASTVisitor visitor) {
	    if (visitor.done) return;
	    boolean children = visitor.visit(this);
	    if (!visitor.done && children) acceptChildren(visitor, this);
	  }
	  
	  public TypeName getTypeName(){
		  // Returns null when no child of type TYPE__NAME is found; any such child is cast to TypeName.
		  return (TypeName)getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME);
	  }
	  
	  /**
	   * <p>
	   * getName.
	   * </p>
	   * 
	   * @return a {@link String} object.
	   */
	  @Override
	  public String getName() {
	    TypeName tn = getTypeName();
	    return tn != null ? tn.getName() : super.getName();
	  }
}
