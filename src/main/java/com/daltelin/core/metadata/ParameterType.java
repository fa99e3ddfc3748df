/*
 * The kind of a parameter: a variable, a buffer, a temp-table or a dataset.
 */
package com.daltelin.core.metadata;

/**
 * The kind of a parameter.
 */
public enum ParameterType
{
	VARIABLE,
	BUFFER,
	TABLE,
	DATASET;

	/**
	 * @return the ABL keyword of the kind, e.g. "TABLE".
	 */
	public String getName()
	{
		return name();
	}
}
