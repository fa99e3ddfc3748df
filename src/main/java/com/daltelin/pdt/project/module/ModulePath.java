package com.daltelin.pdt.project.module;

/**
 * A resource path of a module and whether it is published with the module.
 */
public class ModulePath
{
	private final String path;

	private final boolean publish;

	public ModulePath(String path, boolean publish)
	{
		this.path = path;
		this.publish = publish;
	}

	public String getPath()
	{
		return path;
	}

	public boolean shouldPublish()
	{
		return publish;
	}
}
