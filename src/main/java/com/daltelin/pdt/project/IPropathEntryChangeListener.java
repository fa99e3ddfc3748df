package com.daltelin.pdt.project;

/**
 * Told when PROPATH entries being edited change.
 */
public interface IPropathEntryChangeListener
{
	public void entryChanged(IPropathEntryChangedEvent event);
}
