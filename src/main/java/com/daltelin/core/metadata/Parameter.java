/*
 * A parameter of generated code, made from a parameter of the code model.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.reflect.IParameter;

/**
 * A parameter: name, data type, mode keyword, extent and kind.
 */
public class Parameter extends AbstractParameter implements IParameter
{
	private final String name;

	private final String dataType;

	private final String mode;

	private final int extent;

	private ParameterType parameterType = ParameterType.VARIABLE;

	public Parameter(String name, String dataType, String mode, int extent)
	{
		this.name = name;
		this.dataType = dataType;
		this.mode = mode;
		this.extent = extent;
	}

	public String getName()
	{
		return name;
	}

	public String getDataType()
	{
		return dataType;
	}

	public String getMode()
	{
		return mode;
	}

	public int getExtent()
	{
		return extent;
	}

	public ParameterType getParameterType()
	{
		return parameterType;
	}

	public void setParameterType(ParameterType parameterType)
	{
		this.parameterType = parameterType;
	}
}
