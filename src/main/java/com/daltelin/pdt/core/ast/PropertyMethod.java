/*
 * Method declaration node for a property accessor. It marks itself with method type 5 at
 * initialization, reports declaration type PROPERTY__METHOD and follows the usual visitor protocol.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class PropertyMethod extends MethodDeclaration
{

  private static final long serialVersionUID = 1L;

  @Override
  public void initialize(int type, String text)
  {
    super.initialize(type, text);
    // Set after the superclass initialization, so it replaces any method type assigned there.
    setMethodType(5);
  }

  @Override
  public void accept(ASTVisitor visitor)
  {
    // nothing to do once the visitor is done
    if (visitor.done)
    {
      return;
    }

    boolean visitChildren = false;
    // postVisit follows whenever preVisit accepted the node, even if visit declined the children.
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
  public int getDeclarationType()
  {
    return ProgressParserTokenTypes.PROPERTY__METHOD;
  }

}
