package com.daltelin.pdt.project;

import java.util.ArrayList;
import java.util.List;

/**
 * One PROPATH entry of a project: its kind ("src" source folder, "dir" directory, "lib"
 * procedure library, "proj" another project, "con" container, "var" variable …), its path and the
 * details shown beneath it in the PROPATH tree (environment, platform, build destination,
 * exclusions, include tooling).
 */
public class PropathEntry
{
	private final String kind;

	private String path = ""; //$NON-NLS-1$

	private String name;

	private boolean modifiable = true;

	private PropathExcludedEntry excludedEntry;

	private PropathEnvironmentEntry environment;

	private PropathPlatformEntry platformEntry;

	private PropathBuildEntry buildEntry;

	private PropathIncludeToolingEntry includeToolingEntry;

	public PropathEntry(String kind)
	{
		this.kind = kind;
		if ("src".equals(kind)) //$NON-NLS-1$
		{
			setBuildEntry(new PropathBuildEntry(this, "")); //$NON-NLS-1$
			setExcludedEntry(new PropathExcludedEntry("")); //$NON-NLS-1$
		}
	}

	public String getKind()
	{
		return kind;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path == null ? "" : path; //$NON-NLS-1$
	}

	/**
	 * The display name, the path when no name was set.
	 */
	public String getName()
	{
		return name != null ? name : path;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isModifiable()
	{
		return modifiable;
	}

	public void setModifiable(boolean modifiable)
	{
		this.modifiable = modifiable;
	}

	/**
	 * True for an entry that a container ("con") entry brings in; containers are kept as one
	 * entry and not expanded, so no entry is one.
	 */
	public boolean isContainerChild()
	{
		return false;
	}

	public PropathExcludedEntry getExcludedEntry()
	{
		return excludedEntry;
	}

	public void setExcludedEntry(PropathExcludedEntry excludedEntry)
	{
		this.excludedEntry = excludedEntry;
	}

	public PropathEnvironmentEntry getEnvironment()
	{
		return environment;
	}

	public void setEnvironment(PropathEnvironmentEntry environment)
	{
		this.environment = environment;
	}

	public PropathPlatformEntry getPlatformEntry()
	{
		return platformEntry;
	}

	public void setPlatformEntry(PropathPlatformEntry platformEntry)
	{
		this.platformEntry = platformEntry;
	}

	public PropathBuildEntry getBuildEntry()
	{
		return buildEntry;
	}

	public void setBuildEntry(PropathBuildEntry buildEntry)
	{
		this.buildEntry = buildEntry;
	}

	public PropathIncludeToolingEntry getIncludeToolingEntry()
	{
		return includeToolingEntry;
	}

	public void setIncludeToolingEntry(PropathIncludeToolingEntry includeToolingEntry)
	{
		this.includeToolingEntry = includeToolingEntry;
	}

	/**
	 * The details present (environment, platform, build destination, exclusions, include
	 * tooling), in that order.
	 */
	public Object[] getChildren()
	{
		List<Object> result = new ArrayList<Object>();
		if (environment != null) result.add(environment);
		if (platformEntry != null) result.add(platformEntry);
		if (buildEntry != null) result.add(buildEntry);
		if (excludedEntry != null) result.add(excludedEntry);
		if (includeToolingEntry != null) result.add(includeToolingEntry);
		return result.toArray();
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
