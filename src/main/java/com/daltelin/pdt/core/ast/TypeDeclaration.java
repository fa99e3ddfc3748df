/*
 * Represents a class or interface declaration node. It reads names, package, modifiers and
 * supertypes from its child nodes and forwards block and scope behavior to a private
 * BlockStatement. The constructor binds that delegate to this node, so statement navigation,
 * nesting level and scopes are worked out on this declaration's tree. Name lookups go through the
 * TYPE__NAME child, whose TypeName methods supply qualified and simple names.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the ProgressAST reference 
 */
public class TypeDeclaration extends AbstractDeclarationStatement implements IBlockStatement
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds the block state; every IBlockStatement method except getLabel forwards to it.
     */
    private BlockStatement blockDelegate = new BlockStatement();
    
    public TypeDeclaration()
    {
        // Binds the delegate to this node before any forwarding call uses it.
        blockDelegate.setNode(this);
    }
    
    /**
     * @see com.daltelin.pdt.core.ast.model.IASTNode#accept(com.daltelin.pdt.core.ast.visitor.ASTVisitor)
     */
    @Override
    public void accept(ASTVisitor visitor)
    {
        // preVisit can veto the node, visit decides whether children are walked, and postVisit
        // runs only after an accepted preVisit.
        if (visitor.done) return;
        if (!visitor.preVisit(this)) return;
        boolean visitChildren = visitor.visit(this);
        if (!visitor.done && visitChildren)
            acceptChildren(visitor, this);
        visitor.postVisit(this);
    }
    
    @Override
    public String getName()
    {
        // Falls back to the inherited name when no child of type TYPE__NAME exists.
        TypeName node = (TypeName)getChild(ProgressParserTokenTypes.TYPE__NAME);
        if (node != null)
            return node.getName();
        else
            return super.getName();
    }
    
    /**
     * Get the class name of this type declaration
     * 
     * @return class name
     */
    public String getClassName() 
    {
        // Returns the simple class name from the TYPE__NAME child, or null when that child is
        // absent.
        TypeName node = (TypeName)getChild(ProgressParserTokenTypes.TYPE__NAME);        
        if ( node != null ) {
            return node.getClassName();
        }
        return null;
    }
    
    public String getPackageName() 
    {
        TypeName node = (TypeName)getChild(ProgressParserTokenTypes.TYPE__NAME);
        if (node != null) {
            // Example: a.b.Widget gives a.b; a name with no dot, or whose only dot is its first
            // character, gives null.
            String pname = node.getQualifiedName();
            int lastdot = pname.lastIndexOf('.');
            if (lastdot > 0 ){
                return pname.substring(0, lastdot);
            }  
        }
        return null;
    }

    /**
     * @return whether the class name is qualified by a package
     */
    public boolean hasNamedPackage()
    {
        // True only when getPackageName finds a dot after the first character.
        return getPackageName() != null;
    }
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getText() + " - " + getName());
        return sb.toString();
    }
    
    public boolean isInterface()
    {
        // Expects at least one child, since the first child's type is read directly.
        if(getFirstChild1().getType() == ProgressParserTokenTypes.INTERFACE){
            return true;
        }
        return false;
    }

    @Override
    public int getDeclarationType()
    {
        // Interfaces report INTERFACE, classes CLASS, matching the first child's type.
        return (isInterface() ? ProgressParserTokenTypes.INTERFACE : ProgressParserTokenTypes.CLASS);
    }
    
    public TypeName[] getImplements()
    {
        List impl = new ArrayList();
        // getChild locates the IMPLEMENTS node, and only its direct children are scanned.
        IASTNode node = getChild(ProgressParserTokenTypes.IMPLEMENTS);
        if (node != null)
        {
            // Fully qualified names
            IASTNode child = node.getFirstChild1();
            while (child != null)
            {
                if (child.getType() == ProgressParserTokenTypes.TYPE__NAME)
                {
                    impl.add(child);
                }
                child = child.getNextSibling1();
            }
        }
        // Only children of type TYPE__NAME are kept; the array is empty when there is no node of type
        // IMPLEMENTS.
        return (TypeName[])impl.toArray(new TypeName[impl.size()]);
    }
    
    public boolean isFinal()
    {
        // Each modifier check looks for a marker two levels down under the child of type CLASS;
        // without that child the answer is false.
        IASTNode child = getChildFirstLevel(ProgressParserTokenTypes.CLASS);
        if (child != null)
        {
            child = child.getChildFirstLevel(ProgressParserTokenTypes.FINAL);
            if (child != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    public boolean isAbstract()
    {
        IASTNode child = getChildFirstLevel(ProgressParserTokenTypes.CLASS);
        if (child != null)
        {
            child = child.getChildFirstLevel(ProgressParserTokenTypes.ABSTRACT);
            if (child != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    public boolean isSerializable()
    {
        IASTNode child = getChildFirstLevel(ProgressParserTokenTypes.CLASS);
        if (child != null)
        {
            child = child.getChildFirstLevel(ProgressParserTokenTypes.SERIALIZABLE);
            if (child != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    public TypeName getInherits()
    {
    	IASTNode classnode = getFirstChild1();
    	if (classnode != null)
    	{
	        // Reads the type of INHERITS from the first child, while getSuperInterfaces searches with
	        // getChild(INHERITS).
	        IASTNode inherits = classnode.getChildFirstLevel(ProgressParserTokenTypes.INHERITS);
	        if (inherits != null)
	        {
	            return (TypeName)inherits.getChild(ProgressParserTokenTypes.TYPE__NAME);
	        }
    	}
    	return null;
    }
    
    public TypeName[] getSuperInterfaces()
    {
        List superInterfaces = new ArrayList();
        // Collects every TYPE__NAME directly under the INHERITS node found by getChild, so a
        // declaration inheriting several types lists them all; the array is empty when there is
        // none.
        IASTNode node = getChild(ProgressParserTokenTypes.INHERITS);
        if (node != null)
        {
            // Fully qualified names
            IASTNode child = node.getFirstChild1();
            while (child != null)
            {
                if (child.getType() == ProgressParserTokenTypes.TYPE__NAME)
                {
                    superInterfaces.add(child);
                }
                child = child.getNextSibling1();
            }
        }
        return (TypeName[])superInterfaces.toArray(new TypeName[superInterfaces.size()]);
    }

    @Override
    public IStatement getFirstChildStatement()
    {
        // The forwarding methods below all act on the delegate bound to this node in the
        // constructor.
        return blockDelegate.getFirstChildStatement();
    }

    @Override
    public IStatement getLastChildStatement()
    {
        return blockDelegate.getLastChildStatement();
    }

    @Override
    public int getNestingLevel()
    {
        return blockDelegate.getNestingLevel();
    }

    @Override
    public int getBlockType()
    {
        return blockDelegate.getBlockType();
    }

    @Override
    public void addScope(IScope scope)
    {
        blockDelegate.addScope(scope);
    }

    @Override
    public IScope getScope()
    {
        return blockDelegate.getScope();
    }

    @Override
    public IScope getScope(int scopeType)
    {
        return blockDelegate.getScope(scopeType);
    }

    @Override
    public String getLabel()
    {
        // Type declarations carry no label.
        return null;
    }

    @Override
    public void clearBindings()
    {
        blockDelegate.clearBindings();
    }

}
