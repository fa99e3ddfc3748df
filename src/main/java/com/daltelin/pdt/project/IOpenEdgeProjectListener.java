package com.daltelin.pdt.project;

/**
 * Told when an ABL project appears in the workspace (created, opened, nature added) or leaves it.
 */
public interface IOpenEdgeProjectListener
{
	public void projectCreated(IOpenEdgeProject project);

	public void projectDeleted(IOpenEdgeProject project);
}
