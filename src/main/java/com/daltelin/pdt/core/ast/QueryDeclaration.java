/*
 * Declaration node for a query that takes part in the visitor protocol and reports declaration
 * type QUERY.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Represents a query declaration in ABL.
 */
public class QueryDeclaration extends AbstractDeclarationStatement
{
  private static final long serialVersionUID = 1L;

  @Override
  public void accept(ASTVisitor visitor)
  {
    // A visitor that is already done reaches neither preVisit nor any child of this node.
    if (visitor.done)
      return;

    boolean visitChildren = false;
    if (visitor.preVisit(this))
    {
      visitChildren = visitor.visit(this);
      if (!visitor.done && visitChildren)
        acceptChildren(visitor, this);
      visitor.postVisit(this);
    }
  }

  @Override
  public int getDeclarationType()
  {
    return ProgressParserTokenTypes.QUERY;
  }
}
