/*
 * An annotation statement: @Name(attribute = "value", ...). Its tokens are its children: the
 * ATNAME token (@Name, possibly dotted), the scope keyword if any, and the attribute tokens between
 * the parentheses. Its scope type says what it applies to: the FILE, the UNIT, or the next
 * STATEMENT (the default).
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An annotation node.
 */
public class Annotation extends Statement
{
	private static final long serialVersionUID = 1L;

	/** Scope types: UNIT, FILE, STATEMENT */
	private static final int UNIT = 250, FILE = 251, STATEMENT = 252;

	/** The attributes, read once, so that a change to them is kept with the annotation */
	private Map<String, String> attributes;

	/** The visitors' Annotation methods see it, so that the bindings attach it to its scope */
	@Override
	public void accept(ASTVisitor visitor)
	{
		if (visitor.done)
		{
			return;
		}
		if (visitor.preVisit(this))
		{
			if (visitor.visit(this) && !visitor.done)
			{
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
		}
	}

	@Override
	public String getName()
	{
		IASTNode first = getFirstChild1();
		String text = first != null ? first.getText() : getText();
		return text != null && text.startsWith("@") ? text.substring(1) : text;
	}

	/**
	 * @return the scope type: FILE or UNIT when that keyword stands before "(", else STATEMENT
	 */
	public int getScopeType()
	{
		for (IASTNode c = getFirstChild1() != null ? getFirstChild1().getNextSibling1() : null; c != null && c.getType() != ProgressParserTokenTypes.CHR__LPAREN; c = c.getNextSibling1())
		{
			if (c.getType() == FILE || c.getType() == UNIT)
			{
				return c.getType();
			}
		}
		return STATEMENT;
	}

	/** @return the attributes by name, values without quotes, in order; the same map on each call */
	public Map<String, String> getAttributes()
	{
		if (attributes != null)
		{
			return attributes;
		}
		attributes = new LinkedHashMap<String, String>();
		IASTNode c = getFirstChild1();
		while (c != null && c.getType() != ProgressParserTokenTypes.CHR__LPAREN)
		{
			c = c.getNextSibling1();
		}
		String name = null;
		for (c = c != null ? c.getNextSibling1() : null; c != null && c.getType() != ProgressParserTokenTypes.CHR__RPAREN; c = c.getNextSibling1())
		{
			// a full parse makes a name #(IDENTIFIER name)
			String text = c.getType() == ProgressParserTokenTypes.IDENTIFIER && c.getFirstChild1() != null ? c.getFirstChild1().getText() : c.getText();
			if (c.getType() == ProgressParserTokenTypes.CHR__EQUAL || c.getType() == ProgressParserTokenTypes.CHR__COMMA)
			{
				continue;
			}
			if (name == null)
			{
				name = text;
			}
			else
			{
				if (c.getType() == ProgressParserTokenTypes.QUOTED__STRING && text.length() >= 2)
				{
					text = text.substring(1, text.length() - 1);
				}
				attributes.put(name, text);
				name = null;
			}
		}
		return attributes;
	}

	/** @return the value of the attribute, or null */
	public String getAttribute(String name)
	{
		for (Map.Entry<String, String> e : getAttributes().entrySet())
		{
			if (e.getKey().equalsIgnoreCase(name))
			{
				return e.getValue();
			}
		}
		return null;
	}
}
