/*
 * AST node for a property declaration that works out its access modifier and other declaration
 * modifiers from its first-level keyword children. When no access keyword is present and the
 * parent is a TypeDeclaration, PUBLIC is reported as the default, both by getAccessModifier and in
 * the getAllModifiers array. Outside a class no default applies. isAbstract and isOverride each
 * test for a single keyword child.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * Represents a property declaration in ABL.
 */
public class PropertyDeclaration extends VariableDeclarationStatement
{
  private static final long serialVersionUID = 1L;

  @Override
  public void accept(ASTVisitor visitor)
  {
    if (visitor.done)
    {
      return;
    }
    boolean visitChildren = false;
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
    return ProgressParserTokenTypes.PROPERTY;
  }

  @Override
  public int getAccessModifier()
  {
    // The keywords are checked in a fixed order, so when several are present the first match wins,
    // e.g. with both PUBLIC and PROTECTED children the result is PUBLIC. A result of -1 means no access
    // keyword and no class parent.
    if (getChildFirstLevel(ProgressParserTokenTypes.PRIVATE) != null)
      return ProgressParserTokenTypes.PRIVATE;
    else if (getChildFirstLevel(ProgressParserTokenTypes.PUBLIC) != null)
      return ProgressParserTokenTypes.PUBLIC;
    else if (getChildFirstLevel(ProgressParserTokenTypes.PROTECTED) != null)
      return ProgressParserTokenTypes.PROTECTED;
    else if (getChildFirstLevel(ProgressParserTokenTypes.PACKAGE__PRIVATE) != null)
      return ProgressParserTokenTypes.PACKAGE__PRIVATE;
    else if (getChildFirstLevel(ProgressParserTokenTypes.PACKAGE__PROTECTED) != null)
      return ProgressParserTokenTypes.PACKAGE__PROTECTED;
    // Apply default ABL access modifier if defined in a class
    else if (getParent() instanceof TypeDeclaration)
      return ProgressParserTokenTypes.PUBLIC;

    return -1;
  }

  @Override
  public int[] getAllModifiers()
  {
    // Setup the array with all of the possible modifiers for a property declaration
    int[] mods = new int[IASTKeywordGroups.DECLARATION_MODIFIERS.length];

    // Determine if there is explicitly an access modifier defined for the declaration
    boolean hasAccessModifier = false;

    // An explicit access keyword suppresses the default, so a class property that has one leaves
    // the PUBLIC slot at 0 unless PUBLIC itself is present.
    if (getParent() instanceof TypeDeclaration &&
        (getChildFirstLevel(ProgressParserTokenTypes.PUBLIC) != null ||
            getChildFirstLevel(ProgressParserTokenTypes.PROTECTED) != null ||
            getChildFirstLevel(ProgressParserTokenTypes.PRIVATE) != null ||
            getChildFirstLevel(ProgressParserTokenTypes.PACKAGE__PRIVATE) != null ||
            getChildFirstLevel(ProgressParserTokenTypes.PACKAGE__PROTECTED) != null))
    {
      hasAccessModifier = true;
    }

    for (int i = 0; i < IASTKeywordGroups.DECLARATION_MODIFIERS.length; i++)
    {
      if (getChildFirstLevel(IASTKeywordGroups.DECLARATION_MODIFIERS[i]) != null)
      {
        // if the TOKEN type was declared at this level, set it
        mods[i] = IASTKeywordGroups.DECLARATION_MODIFIERS[i];
      }
      else if (hasAccessModifier == false &&
          IASTKeywordGroups.DECLARATION_MODIFIERS[i] == ProgressParserTokenTypes.PUBLIC &&
          getParent() instanceof TypeDeclaration)
      {
        // if the TOKEN was not explicitly defined, but is the default and has not been overrridden explicitly,
        // use the default ABL access modifier if defined in a class
        mods[i] = IASTKeywordGroups.DECLARATION_MODIFIERS[i];
      }
    }

    return mods;
  }

  /**
   * Determines whether this declaration statement has the abstract modifier.
   *
   * @return true if the abstract modifier is present
   */
  public boolean isAbstract()
  {
    // Only the presence of a first-level child of type ABSTRACT is tested.
    if (getChildFirstLevel(ProgressParserTokenTypes.ABSTRACT) != null)
      return true;
    return false;
  }

  /**
   * Determines whether this declaration statement has the override modifier.
   *
   * @return true if the override modifier is present
   */
  public boolean isOverride()
  {
    // Only the presence of a first-level child of type OVERRIDE is tested.
    if (getChildFirstLevel(ProgressParserTokenTypes.OVERRIDE) != null)
      return true;
    return false;
  }
}
