package com.daltelin.pdt.project;

/**
 * A named path variable (DLC, APP, DB …) that paths use as @{NAME}.
 */
public class ConfigurationVariable
{
	private String name;

	private String location;

	public ConfigurationVariable(String name, String location)
	{
		this.name = name;
		this.location = location;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}
}
