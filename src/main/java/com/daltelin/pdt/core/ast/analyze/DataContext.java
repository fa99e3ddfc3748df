/*
 * One thing the data-context walker found in scope at the cursor: a table, a field, a buffer, a
 * query, a procedure scope, a BREAK BY range ... identified by a type and subtype code, the kind of
 * source it came from, and its text (a name, or several names separated by commas).
 */
package com.daltelin.pdt.core.ast.analyze;

/**
 * A data context found by the walker.
 */
public class DataContext
{
	private final int type;

	private final int subType;

	private final int sourceType;

	private String data;

	private boolean statementScope;

	private int startOffset = -1;

	private int offsetLength;

	public DataContext(int type)
	{
		this(type, 0, -1, null);
	}

	public DataContext(int type, int subType, String data)
	{
		this(type, subType, -1, data);
	}

	public DataContext(int type, int subType, int sourceType, String data)
	{
		this.type = type;
		this.subType = subType;
		this.sourceType = sourceType;
		this.data = data;
	}

	public int getType()
	{
		return type;
	}

	public int getSubType()
	{
		return subType;
	}

	/** @return the kind of source the context came from, -1 when not given */
	public int getSourceType()
	{
		return sourceType;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	/** @return the comma-separated parts of the text, or null when there is no text */
	public String[] getValues()
	{
		if (data == null)
		{
			return null;
		}
		String[] values = data.split(",");
		for (int i = 0; i < values.length; i++)
		{
			values[i] = values[i].trim();
		}
		return values;
	}

	public boolean isStatementScope()
	{
		return statementScope;
	}

	public void setStatementScope(boolean statementScope)
	{
		this.statementScope = statementScope;
	}

	public int getStartOffset()
	{
		return startOffset;
	}

	public void setStartOffset(int startOffset)
	{
		this.startOffset = startOffset;
	}

	public int getOffsetLength()
	{
		return offsetLength;
	}

	public void setOffsetLength(int offsetLength)
	{
		this.offsetLength = offsetLength;
	}

	@Override
	public String toString()
	{
		return type + "/" + subType + ":" + data;
	}
}
