package com.daltelin.pdt.project.properties;

import com.daltelin.pdt.project.IPropathEntryChangedEvent;

/**
 * A change in a {@link PropathContainer}: of one entry, or of the whole list when the source is
 * the container.
 */
public class PropathEntryChangedEvent implements IPropathEntryChangedEvent
{
	private final Object source;

	/**
	 * @param source the changed entry or the container
	 */
	public PropathEntryChangedEvent(Object source)
	{
		this.source = source;
	}

	public Object getPropathEntry()
	{
		return source;
	}
}
