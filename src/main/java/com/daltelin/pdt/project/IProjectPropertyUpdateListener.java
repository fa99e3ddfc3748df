package com.daltelin.pdt.project;

/**
 * Told after the properties of a project were read again.
 */
public interface IProjectPropertyUpdateListener
{
	public void propertiesUpdated(IOpenEdgeProject project);
}
