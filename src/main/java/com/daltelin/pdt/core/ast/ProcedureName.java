/*
 * The name of an internal procedure in a PROCEDURE statement; quotes around it are dropped.
 */
package com.daltelin.pdt.core.ast;

/**
 * A procedure name node.
 */
public class ProcedureName extends FileName
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getName()
	{
		String name = super.getName();
		if (name != null && name.length() >= 2 && (name.charAt(0) == '"' || name.charAt(0) == '\''))
		{
			return name.substring(1, name.length() - 1);
		}
		return name;
	}
}
