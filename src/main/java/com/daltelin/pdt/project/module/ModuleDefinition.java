package com.daltelin.pdt.project.module;

import java.util.ArrayList;
import java.util.List;

/**
 * A module of a web project: its id, name and the resource paths it holds.
 */
public class ModuleDefinition
{
	private final String id;

	private final String moduleName;

	private final List<ModulePath> modulePaths = new ArrayList<ModulePath>();

	public ModuleDefinition(String id, String moduleName)
	{
		this.id = id;
		this.moduleName = moduleName;
	}

	public String getId()
	{
		return id;
	}

	public String getModuleName()
	{
		return moduleName;
	}

	public List<ModulePath> getModulePaths()
	{
		return modulePaths;
	}
}
