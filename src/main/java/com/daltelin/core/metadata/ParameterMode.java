/*
 * The direction of a parameter: INPUT, OUTPUT or INPUT-OUTPUT, or the BUFFER and RETURN kinds
 * that the outline tells apart.
 */
package com.daltelin.core.metadata;

/**
 * The direction of a parameter. The string form is the ABL keyword.
 */
public enum ParameterMode
{
	INPUT("INPUT"),
	OUTPUT("OUTPUT"),
	INPUT_OUTPUT("INPUT-OUTPUT"),
	BUFFER("BUFFER"),
	RETURN("RETURN");

	private final String keyword;

	ParameterMode(String keyword)
	{
		this.keyword = keyword;
	}

	/**
	 * @return the ABL keyword of the mode.
	 */
	public String getName()
	{
		return keyword;
	}

	@Override
	public String toString()
	{
		return keyword;
	}
}
