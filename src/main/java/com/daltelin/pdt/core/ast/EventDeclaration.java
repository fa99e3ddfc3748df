/*
 * Represents an event declaration. Its abstract, signature and delegate forms are detected by
 * marker children at the first level, and the delegate type name is read lazily from the TypeName
 * under the delegate child.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Event declaration
 * 
 */
public class EventDeclaration extends CallableDeclaration
{

    private static final long serialVersionUID = 1L;

    /**
     * The empty string means not yet found, so getDelegateName keeps searching on each call until
     * it sets a name.
     */
    private String delegateName = "";

    public void accept( ASTVisitor visitor )
    {
        if (visitor.done)
            return;

        if (!visitor.preVisit(this))
            return;

        boolean visitChildren = visitor.visit(this);
        if (!visitor.done && visitChildren)
            acceptChildren(visitor, this);

        visitor.postVisit(this);
    }

    @Override
    public int getDeclarationType()
    {
        return ProgressParserTokenTypes.EVENT;
    }

    public String toString()
    {
        if (isDelegate())
        {
            // A delegate event shows as "name - delegate", for example "E - D". Other events use
            // the inherited form.
            return new StringBuilder(String.valueOf(getName())).append(" - ").append(getDelegateName()).toString();
        }
        return super.toString();
    }

    public boolean isAbstract()
    {
        if (getChildFirstLevel(ProgressParserTokenTypes.ABSTRACT) != null)
        {
            return true;
        }
        return false;
    }

    public boolean isSignature()
    {
        if (getChildFirstLevel(ProgressParserTokenTypes.EVENT__SIGNATURE) != null)
        {
            return true;
        }
        return false;
    }

    public boolean isDelegate()
    {
        if (getChildFirstLevel(ProgressParserTokenTypes.EVENT__DELEGATE) != null)
        {
            return true;
        }
        return false;
    }

    public String getDelegateName()
    {
        IASTNode eventDelegateNode = getChildFirstLevel(ProgressParserTokenTypes.EVENT__DELEGATE);
        // The search runs only while no name is cached. Once set, the value is returned without
        // reading the tree again.
        if (eventDelegateNode != null && delegateName.equals(""))
        {
            for (IASTNode arg = (IASTNode) eventDelegateNode.getFirstChild1(); arg != null; arg = (IASTNode) arg
                    .getNextSibling1())
            {
                // Every TypeName child overwrites the last one, so the final TypeName under the
                // delegate node wins.
                if (arg instanceof TypeName)
                {
                    delegateName = ((TypeName) arg).getName();
                }
            }
        }
        return delegateName;
    }

}
