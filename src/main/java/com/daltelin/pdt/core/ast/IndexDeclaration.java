/*
 * An INDEX phrase of a temp-table definition: INDEX name [IS] [UNIQUE] [PRIMARY] [WORD-INDEX]
 * field [ASCENDING|DESCENDING] ... Shape: #(INDEX__DECLARATION INDEX #(IDENTIFIER name) options
 * #(INDEX__FIELD field [DESCENDING]) ...).
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IIndex;
import com.daltelin.pdt.core.ast.model.ITable;

import java.util.ArrayList;
import java.util.List;

/**
 * An index declaration.
 */
public class IndexDeclaration extends AbstractDeclaration implements IIndex
{
	private static final long serialVersionUID = 1L;

	/**
	 * One field of an index.
	 */
	public static class IndexColumn
	{
		private String name;

		private boolean descending;

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public boolean isDescending()
		{
			return descending;
		}

		public void setDescending(boolean descending)
		{
			this.descending = descending;
		}
	}

	@Override
	public int getDeclarationType()
	{
		return ProgressParserTokenTypes.INDEX;
	}

	public boolean isPrimary()
	{
		return getChildFirstLevel(ProgressParserTokenTypes.PRIMARY) != null;
	}

	public boolean isUnique()
	{
		return getChildFirstLevel(ProgressParserTokenTypes.UNIQUE) != null;
	}

	public boolean isWordIndex()
	{
		return getChildFirstLevel(ProgressParserTokenTypes.WORD__INDEX) != null;
	}

	public boolean isAbbreviated()
	{
		return false;
	}

	public boolean isAscending()
	{
		return true;
	}

	public boolean isActive()
	{
		return true;
	}

	/** @return the IndexColumn of each INDEX__FIELD child, in order */
	public List getColumnList()
	{
		List<IndexColumn> columns = new ArrayList<IndexColumn>();
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			if (c.getType() == ProgressParserTokenTypes.INDEX__FIELD && c.getFirstChild1() != null)
			{
				IndexColumn column = new IndexColumn();
				column.setName(c.getFirstChild1().getName());
				column.setDescending(c.getChildFirstLevel(ProgressParserTokenTypes.DESCENDING) != null);
				columns.add(column);
			}
		}
		return columns;
	}

	/** @return the table declaration the index is part of */
	public ITable getTable()
	{
		return getParent() instanceof ITable ? (ITable)getParent() : null;
	}
}
