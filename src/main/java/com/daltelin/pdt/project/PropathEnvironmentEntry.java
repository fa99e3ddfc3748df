package com.daltelin.pdt.project;

/**
 * The runtime environment an entry applies to ("all", "gui", "tty" …).
 */
public class PropathEnvironmentEntry
{
	private final String environment;

	public PropathEnvironmentEntry(String environment)
	{
		this.environment = environment;
	}

	public String getEnvironment()
	{
		return environment;
	}

	@Override
	public String toString()
	{
		return environment;
	}
}
