/*
 * Models a type reference with type arguments as an AST node and builds its display name from its
 * children. The first-level child of type TYPE__NAME gives the base name. The child of type TYPE__ARGUMENTS holds
 * argument nodes of type TYPE__ARGUMENT, and each argument resolves to a plain name or, recursively, to a
 * nested parameterized name. The joined string is cached in fTypeName on first use, so later
 * changes to the children are not reflected. getName and getQualifiedName prefer these derived
 * names and fall back to the superclass when they are null or empty.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

/**
 * ParameterizedType represents a parameterized type reference in the AST:
 * a base type name followed by its type arguments.
 */
public class ParameterizedType extends TypeName
{
  private static final long serialVersionUID = 1L;

  private static final String EMPTY_STRING = "";

  private static final String CHR_LESS = "<";

  private static final String CHR_GRT = ">";

  private static final String ARG_SEPERATOR = ", ";

  /**
   * Cache for the built name, where null means it has not been computed yet. Once set it is
   * returned as is, even when it is the empty string.
   */
  private String fTypeName = null;

  /**
   * Get the base type name node (the part before &lt;...&gt;).
   */
  public TypeName getTypeNameNode()
  {
    TypeName typeNameNode = null;
    IASTNode child = getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME);
    if (child instanceof TypeName)
    {
      typeNameNode = (TypeName) child;
    }
    return typeNameNode;
  }

  /**
   * Get the base type name string (the part before &lt;...&gt;).
   */
  public String getTypeName()
  {
    String name = null;
    TypeName typeNameNode = getTypeNameNode();
    if (typeNameNode != null)
    {
      name = typeNameNode.getName();
    }
    return name;
  }

  /**
   * Get the full parameterized type name, including the type arguments.
   */
  public String getFullTypeName()
  {
    return getParameterizedTypeName();
  }

  private String getParameterizedTypeName()
  {
    if (fTypeName != null)
      return fTypeName;

    StringBuilder sb = new StringBuilder();

    // Get the base type name
    IASTNode child = getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME);
    if (child instanceof TypeName)
    {
      sb.append(((TypeName) child).getName());
    }

    // Get the type arguments
    child = getChildFirstLevel(ProgressParserTokenTypes.TYPE__ARGUMENTS);
    // Without an arguments child no angle brackets are written at all, so a node with only a base
    // name yields e.g. "List" rather than "List<>".
    if (child != null)
    {
      sb.append(CHR_LESS);

      // Get all typeArgument children
      IASTNode[] typeArgs = child.getChildren().stream()
          .filter(n -> n.getType() == ProgressParserTokenTypes.TYPE__ARGUMENT)
          .toArray(IASTNode[]::new);

      for (int i = 0; i < typeArgs.length; i++)
      {
        sb.append(resolveTypeArgumentName(typeArgs[i]));
        if (i != typeArgs.length - 1)
        {
          sb.append(ARG_SEPERATOR);
        }
      }

      sb.append(CHR_GRT);
    }

    fTypeName = sb.toString();
    return fTypeName;
  }

  /**
   * Returns the empty string for null or for an argument with neither child kind, so such an
   * argument still takes a slot and a separator, e.g. "X<, B>".
   */
  private String resolveTypeArgumentName(IASTNode typeArgument)
  {
    if (typeArgument == null)
    {
      return EMPTY_STRING;
    }

    // Try to get typeName child
    IASTNode typeNameNode = typeArgument.getChildFirstLevel(ProgressParserTokenTypes.TYPE__NAME);
    if (typeNameNode instanceof TypeName)
    {
      return ((TypeName) typeNameNode).getName();
    }

    // Try to get nested parameterizedType child
    typeNameNode = typeArgument.getChildFirstLevel(ProgressParserTokenTypes.PARAMETERIZED__TYPE);
    // The nested node builds and caches its own full name, so deeper nesting is handled by this
    // recursion.
    if (typeNameNode instanceof ParameterizedType)
    {
      return ((ParameterizedType) typeNameNode).getFullTypeName();
    }

    return EMPTY_STRING;
  }

  @Override
  public String getQualifiedName()
  {
    // Uses only the base name without the argument list, e.g. "Map" for "Map<A, B>".
    String name = getTypeName();
    if (name != null && !name.isEmpty())
    {
      return name;
    }
    return super.getQualifiedName();
  }

  @Override
  public String getName()
  {
    String name = getFullTypeName();
    if (name != null && !name.isEmpty())
    {
      return name;
    }
    return super.getName();
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getText());
    sb.append(" - ");
    // getName triggers the cached name build if it has not happened yet.
    sb.append(getName());

    return sb.toString();
  }
}
