package com.daltelin.pdt.project;

import com.daltelin.core.runtime.IAssemblyReference;

/**
 * A change of a project's assemblies.
 */
public interface IAssemblyChangedEvent
{
	/**
	 * @return the project, null for the shared AVM
	 */
	public IOpenEdgeProject getOEProject();

	/**
	 * @return the assemblies after the change
	 */
	public IAssemblyReference[] getAssembles();
}
