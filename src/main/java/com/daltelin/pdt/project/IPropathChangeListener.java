package com.daltelin.pdt.project;

/**
 * Told when a project's PROPATH was saved.
 */
public interface IPropathChangeListener
{
	public void propathChanged(IPropathChangedEvent event);
}
