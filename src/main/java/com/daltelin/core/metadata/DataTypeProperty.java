/*
 * A property of a scalar data type in generated code, with an optional INITIAL value. The wizards
 * hold every property as a ReferenceProperty and switch to this kind for scalar types.
 */
package com.daltelin.core.metadata;

/**
 * A scalar property to generate.
 */
public class DataTypeProperty extends ReferenceProperty
{
	private boolean initial;

	private String initialValue;

	public DataTypeProperty()
	{
	}

	/**
	 * @return <code>true</code> when an INITIAL value is generated.
	 */
	public boolean isInitial()
	{
		return initial;
	}

	public void setInitial(boolean initial)
	{
		this.initial = initial;
	}

	public String getInitialValue()
	{
		return initialValue;
	}

	public void setInitialValue(String initialValue)
	{
		this.initialValue = initialValue;
	}
}
