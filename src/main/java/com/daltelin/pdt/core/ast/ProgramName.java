/*
 * AST node for a program name that takes its name from a child file-name node when one exists and
 * takes part in visitor traversal.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the program name in the AST parse tree.
 */
public class ProgramName extends FileName
{
  public static final long serialVersionUID = 1;

  @Override
  public void accept(ASTVisitor visitor)
  {
    // nothing to do once the visitor is done
    if (visitor.done)
    {
      return;
    }

    boolean visitChildren = false;
    // Unlike the declaration nodes there is no preVisit/postVisit pair here, so visit alone
    // decides whether children are walked.
    visitChildren = visitor.visit(this);
    if (!visitor.done && visitChildren)
    {
      acceptChildren(visitor, this);
    }
  }

  @Override
  public String getName()
  {
    String name = "";

    // Return the file name child's name when present.
    FileName fname = (FileName) getChild(ProgressParserTokenTypes.FILE__NAME__NODE);
    if (null != fname)
    {
      name = fname.getName();
    }
    else
    {
      name = super.getName();
    }

    return name;
  }
}
