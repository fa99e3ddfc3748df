/*
 * A reference to a field or table of the schema (a LIKE target, a field in a FIND or FOR):
 * its name is the joined text of its tokens, for example db.table.field.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

/**
 * A schema reference node.
 */
public class SchemaReference extends ASTNode
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getName()
	{
		StringBuilder sb = new StringBuilder();
		appendText(this, sb);
		return sb.length() > 0 ? sb.toString() : getText();
	}

	private static void appendText(IASTNode node, StringBuilder sb)
	{
		for (IASTNode c = node.getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			if (c.getFirstChild1() == null)
			{
				sb.append(c.getText());
			}
			else
			{
				appendText(c, sb);
			}
		}
	}

	/** @return the database qualifier of a three-part name, or null */
	public String getDatabaseName()
	{
		String[] parts = getName().split("\\.");
		return parts.length == 3 ? parts[0] : null;
	}
}
