/*
 * A parameter of a method, event, procedure or function signature, as read from r-code or built
 * for code generation: its name, mode, data type, extent and kind.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.ParameterType;

/**
 * A parameter of a signature.
 */
public interface IParameter
{
	public String getName();

	/**
	 * @return the mode keyword: "INPUT", "OUTPUT", "INPUT-OUTPUT" …
	 */
	public String getMode();

	/**
	 * @return the data type name.
	 */
	public String getDataType();

	/**
	 * @return the extent: 0 for none, -1 for an undetermined extent.
	 */
	public int getExtent();

	/**
	 * @return the kind of parameter: variable, buffer, table or dataset.
	 */
	public ParameterType getParameterType();
}
