package com.daltelin.pdt.core.ast;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ScalarDataType;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Type reference that yields either a qualified class name or the keyword of a built-in type.
 */
public class TypeName extends FileName
{
	public static final long serialVersionUID = 1L;
	
	// Cached qualified type name
	private String fTypeName = null;

    /**
     * @see com.daltelin.pdt.core.ast.model.IASTNode#accept(com.daltelin.pdt.core.ast.visitor.ASTVisitor)
     */
    @Override
    public void accept(ASTVisitor visitor)
    {
        if (visitor.done) return;
        // Unlike the other nodes here, no preVisit or postVisit call is made.
        boolean visitChildren = visitor.visit(this);
        if (!visitor.done && visitChildren)
            acceptChildren(visitor, this);
    }
    
	/**
	 * Get the package qualified class name of this class declaration
	 * - if fully qualified name then return the name
     * - if build in data type then return the name
	 * 
	 * @return TypeName name
	 */
	public String getQualifiedName()
	{
        if (this.getTypeKind() == ProgressParserTokenTypes.CLASS)
        {
        	// The name is cached only for class kinds; if no text is collected it stays null and
        	// is rebuilt on each call.
        	if (fTypeName == null)
        	{
	        	StringBuffer sb = new StringBuffer();
	            IASTNode node = getFirstChild1();
	            while (node != null)
	            {
	                // Child tokens of types ARRAY__INDEX and COLON__X__OPTION are left out while the rest are joined, e.g.
	                // a.b.C.
	                if(node.getType() != ProgressParserTokenTypes.ARRAY__INDEX && node.getType() != ProgressParserTokenTypes.COLON__X__OPTION) {
	                    sb.append(node.getText());
	                }
	                node = node.getNextSibling1();
	            }
	            if (sb.length() > 0)
	            {
	            	// Cast type name to string value by removing the quotes
	            	if ((sb.charAt(0) == '"' && sb.charAt(sb.length() - 1) == '"')
	            			|| (sb.charAt(0) == '\'' && sb.charAt(sb.length() - 1) == '\''))
	            		fTypeName = sb.substring(1, sb.length() - 1);
	            	else
	            		fTypeName = sb.toString();
	            }
        	}
            return fTypeName;
        }
        else
        {
        	// Suppose that class name doesn't have class keyword
            IASTNode firstChild = getFirstChild1();
            // For a built-in type the first child's text is used, unless it is the type token
            // itself, in which case the keyword is returned.
            if (firstChild != null && firstChild.getType() != this.getTypeKind())
            {
                return firstChild.getText();
            }
            else
            {
                // handle the case for simplename
            	return Keywords.getKeyword(this.getTypeKind());
            }
        }
	}

    @Override
	public String getName()
	{
		return this.getQualifiedName();
	}
	
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getText());
        sb.append(" - ");
        sb.append(getName());
        return sb.toString();
    }
    
    /**
     * get TokenType of qualified name
     * 
     * @return the token type of a built-in data type, or CLASS for a class type
     */
    public int getTypeKind()
    {
        // More than one child, a class context in the parent, or a preceding keyword of type CLASS
        // all mean a class type.
        if (this.getNumberOfChildren() > 1 || isClassKindFromParent() || hasClassKeyword())
        {
            return ProgressParserTokenTypes.CLASS;
        }
        
        IASTNode firstChild = this.getFirstChild1();
        if (firstChild != null)
        {
        	for (int abltype : IASTKeywordGroups.BUILT_IN_SCALER_DATATYPES) {
                if (abltype == firstChild.getType()) {                    
                    return abltype;
                }
            }
            
            for (int paramtype : ParameterDeclaration.BUILT_IN_PARAMETER_TYPES) {
                if (paramtype == firstChild.getType()) {
                    return paramtype;
                }
        	}
            
            // Falls back to a lookup by text for scalar types that are not among the known token
            // lists.
            IDataType dt = DataTypes.getDataType(firstChild.getText());
            if (dt instanceof ScalarDataType) {
                return ((ScalarDataType) dt).getAstTokenID();
            }
            
            // Use this for CLASS
            return ProgressParserTokenTypes.CLASS;
        }
       
        return ProgressParserTokenTypes.CLASS;
    }

    //This method is added to determine if TypeName is just name
    //OR it has class keyword
    public boolean hasClassKeyword() {
        if((getPrevSibling() != null) && (getPrevSibling().getType() == ProgressParserTokenTypes.CLASS)){
            return true;
        }
        return false;
    }
    
    private boolean isClassKindFromParent(){
        if(((getParent() != null) && ((getParent().getType() == ProgressParserTokenTypes.CLASS)
            || getParent().getType() == ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION
            || getParent().getType() == ProgressParserTokenTypes.DESTRUCTOR__DECLARATION
            || getParent().getType() == ProgressParserTokenTypes.INHERITS)) 
          || ((getPrevSibling() != null) && (getPrevSibling().getType() == ProgressParserTokenTypes.INTERFACE))){
            return true;
        }
        return false;
    }
    
    public String getClassName() {
        // The last dot-separated part is the simple name; a null qualified name would throw here.
        String[] name = getQualifiedName().split("\\.");
        return name[name.length - 1];
    }
    
}
