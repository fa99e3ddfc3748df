package com.daltelin.pdt.project.builder;

import org.eclipse.core.resources.IResource;

/**
 * Told when the compile problems of resources change.
 */
public interface ProblemListener
{
	public void problemsChanged(IResource[] changedResources);
}
