package com.daltelin.pdt.project;

/**
 * The operating system an entry applies to ("All", "Windows", "Unix").
 */
public class PropathPlatformEntry
{
	private final String platform;

	public PropathPlatformEntry(String platform)
	{
		this.platform = platform;
	}

	public String getPlatform()
	{
		return platform;
	}

	@Override
	public String toString()
	{
		return platform;
	}
}
