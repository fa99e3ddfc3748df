/*
 * A parameter of a procedure or function in an r-code signature: mode, name, data type (or
 * class name), extent and option.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.ParameterType;

/**
 * A procedure parameter; the signature reader fills the fields.
 */
public class ProcedureParameter implements IParameter
{
	public String name;

	/**
	 * "INPUT", "OUTPUT", "INPUT-OUTPUT" or "BUFFER".
	 */
	public String mode;

	public String type;

	public String option;

	public int extent;

	public boolean isExtent;

	/**
	 * Set when the type is a class name rather than a built-in data type.
	 */
	public boolean classDataType;

	public String getName()
	{
		return name;
	}

	public String getMode()
	{
		return mode;
	}

	public String getDataType()
	{
		return type;
	}

	public int getExtent()
	{
		return extent;
	}

	public ParameterType getParameterType()
	{
		return "BUFFER".equals(mode) ? ParameterType.BUFFER : ParameterType.VARIABLE;
	}

	@Override
	public String toString()
	{
		return mode + " " + name + " AS " + type;
	}
}
