package com.daltelin.pdt.project;

/**
 * The exclusions of a source entry: workspace paths separated by "¦"; a path ending in "/" stands
 * for a whole folder.
 */
public class PropathExcludedEntry
{
	private String excludedEntryString;

	public PropathExcludedEntry(String excludedEntryString)
	{
		this.excludedEntryString = excludedEntryString == null ? "" : excludedEntryString; //$NON-NLS-1$
	}

	public String getExcludedEntryString()
	{
		return excludedEntryString;
	}

	/**
	 * Drops a path (a folder ends in "/") from the exclusions.
	 */
	public void removeEntries(String path)
	{
		StringBuilder sb = new StringBuilder();
		for (String excluded : excludedEntryString.split("¦")) //$NON-NLS-1$
		{
			if (excluded.length() == 0 || excluded.equals(path)) continue;
			if (sb.length() > 0) sb.append('¦');
			sb.append(excluded);
		}
		excludedEntryString = sb.toString();
	}

	/**
	 * True when the workspace path is excluded itself or lies in an excluded folder.
	 */
	public boolean isExcluded(String fullPath)
	{
		for (String excluded : excludedEntryString.split("¦")) //$NON-NLS-1$
		{
			if (excluded.length() == 0) continue;
			if (excluded.endsWith("/") ? fullPath.startsWith(excluded) : fullPath.equals(excluded)) return true; //$NON-NLS-1$
		}
		return false;
	}

	@Override
	public String toString()
	{
		return excludedEntryString;
	}
}
