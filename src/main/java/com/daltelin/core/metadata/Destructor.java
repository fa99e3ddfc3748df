/*
 * The destructor of a generated class, named after the class.
 */
package com.daltelin.core.metadata;

/**
 * A destructor to generate.
 */
public class Destructor
{
	private final String name;

	public Destructor(String className)
	{
		this.name = className;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the code of the body; the template adds the rest.
	 */
	public String getMethodCode()
	{
		return "";
	}
}
