package com.daltelin.pdt.project.ui;

import org.eclipse.core.resources.IResource;

/**
 * Chooses the resources a resource dialog offers.
 */
public interface IResourceFilter
{
	public boolean include(IResource resource);
}
