/*
 * AST node for a procedure that takes visitors through the preVisit/visit/postVisit protocol. It
 * supplies procedure-specific answers for the name, return type, access modifier and declaration
 * kind.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents a procedure in the AST parse tree.
 */
public class ProcedureDeclaration extends CallableDeclaration
{
  private static final long serialVersionUID = 1L;

  @Override
  public void accept(ASTVisitor visitor)
  {
    // nothing to do once the visitor is done
    if (visitor.done)
    {
      return;
    }

    boolean visitChildren = false;
    // If preVisit refuses, neither visit nor postVisit runs and children are skipped. postVisit
    // runs even when visit declined the children or the visitor finished meanwhile.
    if (visitor.preVisit(this))
    {
      visitChildren = visitor.visit(this);
      if (!visitor.done && visitChildren)
      {
        acceptChildren(visitor, this);
      }
      visitor.postVisit(this);
    }
  }

  @Override
  public String getName()
  {
    // calculate the name dynamically.
    ProcedureName fName = (ProcedureName) getChild(ProgressParserTokenTypes.PROCEDURE__NAME);
    if (null != fName)
      return fName.getName();
    return "<Non-standard name>";
  }

  @Override
  public String getReturnType()
  {
    // procedures don't have a return type, just pass back null.
    return null;
  }

  @Override
  public int getAccessModifier()
  {
    int value = super.getAccessModifier();

    // A value of -1 from the superclass means no modifier was found, and PUBLIC is reported in its
    // place.
    if (value == -1)
    {
      value = ProgressParserTokenTypes.PUBLIC;
    }

    return value;
  }

  @Override
  public int getDeclarationType()
  {
    return ProgressParserTokenTypes.PROCEDURE;
  }
}
