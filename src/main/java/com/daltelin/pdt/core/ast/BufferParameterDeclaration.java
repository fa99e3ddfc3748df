/*
 * A buffer parameter: DEFINE PARAMETER BUFFER name FOR table.
 */
package com.daltelin.pdt.core.ast;

/**
 * A buffer parameter declaration.
 */
public class BufferParameterDeclaration extends ParameterDeclaration
{
	private static final long serialVersionUID = 1L;

	/** @return the table the buffer is for */
	public TableName getTableName()
	{
		return (TableName)getChildFirstLevel(ProgressParserTokenTypes.TABLE__NAME);
	}
}
