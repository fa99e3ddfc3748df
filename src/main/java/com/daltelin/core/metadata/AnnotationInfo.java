/*
 * An annotation of generated code: its name and its attributes.
 */
package com.daltelin.core.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An annotation to generate.
 */
public class AnnotationInfo
{
	private final String name;

	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public AnnotationInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the attributes by name, in the order they were added.
	 */
	public Map<String, String> getProperties()
	{
		return properties;
	}
}
