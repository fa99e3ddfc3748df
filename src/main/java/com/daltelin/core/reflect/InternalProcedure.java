/*
 * The main block, an internal procedure or a user-defined function of an r-code signature: its
 * name, kind, access, return type and extent, and parameters.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.IDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * A callable entry; the signature reader fills the fields.
 */
public class InternalProcedure implements IInternalProcedure
{
	/**
	 * The kinds of entry.
	 */
	public static enum PROCEDURE_KIND
	{
		PROCEDURE,
		FUNCTION
	}

	public String name;

	public PROCEDURE_KIND kind = PROCEDURE_KIND.PROCEDURE;

	public boolean isMain;

	public String accessModifier;

	/**
	 * The return type of a function, <code>null</code> for a procedure.
	 */
	public IDataType returnType;

	public int extent;

	private final List<ProcedureParameter> parameters = new ArrayList<ProcedureParameter>();

	public String getName()
	{
		return name;
	}

	public void addParameter(ProcedureParameter parameter)
	{
		parameters.add(parameter);
	}

	public IParameter[] getParameters()
	{
		return parameters.toArray(new IParameter[parameters.size()]);
	}

	@Override
	public String toString()
	{
		return kind + " " + name + parameters;
	}
}
