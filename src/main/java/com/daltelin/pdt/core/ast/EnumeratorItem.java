/*
 * Represents a single enumerator item with a fixed declaration type. Its string form is just its
 * name.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class EnumeratorItem extends AbstractDeclaration
{

    private static final long serialVersionUID = 1L;

    public void accept( ASTVisitor visitor )
    {
        if (visitor.done)
            return;
        // If preVisit returns false, visit, the children and postVisit are all skipped.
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
        return ProgressParserTokenTypes.ENUMERATOR__ITEM;
    }

    public String toString()
    {
        // Gives the bare name so that the item shows as written.
        return getName();
    }

}
