/*
 * Represents an enumerator declaration node with a fixed declaration type and the standard visitor
 * sequence of preVisit, visit, children and postVisit.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class EnumeratorDeclaration extends AbstractDeclarationStatement
{

    private static final long serialVersionUID = 1L;

    public void accept( ASTVisitor visitor )
    {
        if (visitor.done)
            return;
        if (!visitor.preVisit(this))
            return;
        boolean visitChildren = visitor.visit(this);
        // done is checked again after visit, so a visit that ends traversal skips the children but
        // still gets postVisit.
        if (!visitor.done && visitChildren)
            acceptChildren(visitor, this);
        visitor.postVisit(this);
    }

    @Override
    public int getDeclarationType()
    {
        return ProgressParserTokenTypes.ENUMERATOR__DEFINITION;
    }

}
