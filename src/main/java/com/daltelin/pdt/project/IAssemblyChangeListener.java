package com.daltelin.pdt.project;

/**
 * Told when the assemblies of a project change.
 */
public interface IAssemblyChangeListener
{
	public void assembliesChanged(IAssemblyChangedEvent event);
}
