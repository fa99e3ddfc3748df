package com.daltelin.pdt.project;

/**
 * A saved PROPATH change.
 */
public interface IPropathChangedEvent
{
	/**
	 * @return the project whose PROPATH changed, null for the shared AVM
	 */
	public IOpenEdgeProject getOEProject();
}
