/*
 * Base class of the declaration nodes. The declared name is the name of the node's IDENTIFIER
 * child (or the text of its IDENT child); the access modifier and the other modifiers are read
 * from the keywords among the children; the declaration keeps the nodes bound to it.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.util.ArrayList;
import java.util.List;

/**
 * A declaration node.
 */
public abstract class AbstractDeclaration extends ASTNode implements ISymbolDeclaration
{
	private static final long serialVersionUID = 1L;

	/** PRIVATE, PUBLIC, PROTECTED, PACKAGE-PRIVATE, PACKAGE-PROTECTED */
	private static final int[] ACCESS_MODIFIERS = { ProgressParserTokenTypes.PRIVATE, ProgressParserTokenTypes.PUBLIC, ProgressParserTokenTypes.PROTECTED, ProgressParserTokenTypes.PACKAGE__PRIVATE, ProgressParserTokenTypes.PACKAGE__PROTECTED };

	private List<IASTNode> references;

	public abstract int getDeclarationType();

	@Override
	public String getName()
	{
		return declaredName(this);
	}

	public void addReferencingNode(IASTNode node)
	{
		if (references == null)
		{
			references = new ArrayList<IASTNode>();
		}
		references.add(node);
	}

	/** @return the access modifier token type among the children, -1 when none */
	public int getAccessModifier()
	{
		for (int modifier : ACCESS_MODIFIERS)
		{
			if (getChildFirstLevel(modifier) != null)
			{
				return modifier;
			}
		}
		return -1;
	}

	/**
	 * @return for each of IASTKeywordGroups.DECLARATION_MODIFIERS the modifier when the
	 *         declaration has it, else 0
	 */
	public int[] getAllModifiers()
	{
		int[] mods = new int[IASTKeywordGroups.DECLARATION_MODIFIERS.length];
		for (int i = 0; i < mods.length; i++)
		{
			if (getChildFirstLevel(IASTKeywordGroups.DECLARATION_MODIFIERS[i]) != null)
			{
				mods[i] = IASTKeywordGroups.DECLARATION_MODIFIERS[i];
			}
		}
		return mods;
	}

	/**
	 * The name a declaration node declares: the name of its IDENTIFIER child, else the text of its
	 * first IDENT child, else its own text.
	 */
	static String declaredName(IASTNode node)
	{
		IASTNode id = node.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
		if (id != null)
		{
			return id.getName();
		}
		id = node.getChildFirstLevel(ProgressParserTokenTypes.IDENT);
		if (id != null)
		{
			return id.getText();
		}
		return node.getText();
	}
}
