package com.daltelin.pdt.project;

/**
 * Whether include files of a source entry take part in the include tooling (dependency
 * tracking).
 */
public class PropathIncludeToolingEntry
{
	private boolean enabled;

	public PropathIncludeToolingEntry(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	public String toString()
	{
		return String.valueOf(enabled);
	}
}
