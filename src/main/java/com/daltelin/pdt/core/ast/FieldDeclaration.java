/*
 * Field declaration node that adds resolved values and serialization details to the inherited
 * variable declaration. A type name or extent set through the protected setters overrides what the
 * declaration states, and toString shows the resolved values. The serialize name comes from the
 * quoted string after a SERIALIZE__NAME child and is cached once found. The hidden flag reflects
 * whether a SERIALIZE__HIDDEN child exists.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Field Declaration node type in the syntax tree.
 */
public class FieldDeclaration extends VariableDeclaration
{
	public static final long serialVersionUID = 1L;
	
	// Cached typeName being looked up on or resolved for this field
	private String resolvedTypeName;
	
	// Cached extent of the field
	private Integer resolvedExtent;
	
	/**
	 * Stays null while no serialize name is found, so each call repeats the lookup until one is.
	 */
	private String serializeName = null;

	private boolean isSerializeHidden = false;
	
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
		return ProgressParserTokenTypes.FIELD;
	}
	
	public int getWidgetType(){
		// The widget type is exactly the inherited view-as value.
		return this.getViewAs();
	}
	
	public SchemaReference getLikeSchemaReference(){
		
		// Casts whatever child has type SCHEMA__REFERENCE, returning it only if the field has one.
		return (SchemaReference)getChild(ProgressParserTokenTypes.SCHEMA__REFERENCE);
	}
	
	protected void setResolvedTypeName(String typeName)
	{
		resolvedTypeName = typeName;
	}

	protected void setResolvedExtent(Integer extent)
	{
		resolvedExtent = extent;
	}

	public String getResolvedTypeName()
	{
		// A type name set through setResolvedTypeName wins. Otherwise the declared data type's
		// name is used, and null results when there is neither.
		if (resolvedTypeName != null)
			return resolvedTypeName;
		TypeName tn = getDataType();
		return tn != null ? tn.getName() : null;		
	}

	/*
	 * Returns the cached extent if one was set, otherwise the declared extent
	 */
	protected int getResolvedExtent()
	{
		// A non-null extent from setResolvedExtent wins over the declared extent.
		if (resolvedExtent != null)
			return resolvedExtent;
		
		return getExtent();
	}
		
	public String toString()
    {
		StringBuilder sb = new StringBuilder();
    	sb.append(getName());
    	String typeName = getResolvedTypeName();
    	if(typeName != null) {
    		sb.append(" - ");
        	sb.append(typeName);
    	}
    	
    	int extent = getResolvedExtent();
		// Zero means no brackets, a negative extent prints "[]" and a positive one prints its
		// size. For example, qty of type integer with extent 3 gives "qty - integer[3]".
		if (extent != 0) {
    		sb.append('[');
    		if (extent > 0) {
    			sb.append(extent);
    		}
    		sb.append(']');
    	}
    	return sb.toString();
    }
    
    public String getSerializeName(){
    
        if(serializeName == null){
     	
            serializeName = retrieveSerializeName();
            if(serializeName != null)
        	    return serializeName;
        }
        return serializeName;	
    }

    private String retrieveSerializeName(){

        IASTNode child = getChild(ProgressParserTokenTypes.SERIALIZE__NAME);
        if(child != null){
        
     	    IASTNode nextSibling1 = child.getNextSibling1();
	        if(nextSibling1 != null && nextSibling1.getType() == ProgressParserTokenTypes.QUOTED__STRING){
	        
		        String value = nextSibling1.getText();
		        if(value != null && value.trim().length() > 0){
		
			        // The first and last characters are removed, so the text "id" in quotes
			        // becomes id.
			        value = value.substring(1, value.length() -1 ); //remove quotes
			        return value;
		        }	
	        }	
        } 
    
        return null;	
    }

    public boolean isSerializeHidden(){
     
       // Only the presence of a SERIALIZE__HIDDEN child decides the result.
       IASTNode child = getChild(ProgressParserTokenTypes.SERIALIZE__HIDDEN);
       if(child != null){
	   	  return true;
       }	
      return false;
    }
}
