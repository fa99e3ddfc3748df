/*
 * Represents a data-source declaration with a fixed declaration type and a visitor entry that
 * calls only visit, never preVisit or postVisit.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class DatasourceDeclaration extends AbstractDeclarationStatement
{

    private static final long serialVersionUID = 1L;

    public void accept( ASTVisitor visitor )
    {
        if (!visitor.done)
        {
            // The children are visited only when the visitor is not done after visit and visit
            // returned true.
            boolean visitChildren = visitor.visit(this);
            if (!visitor.done && visitChildren)
                acceptChildren(visitor, this);
        }
    }

    @Override
    public int getDeclarationType()
    {
        return ProgressParserTokenTypes.DATA__SOURCE;
    }

}
