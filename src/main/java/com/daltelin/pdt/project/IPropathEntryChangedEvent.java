package com.daltelin.pdt.project;

/**
 * A change of PROPATH entries being edited.
 */
public interface IPropathEntryChangedEvent
{
	/**
	 * @return the entry that changed, the container when its whole list changed, or null when
	 *         nothing but the selection state may have changed
	 */
	public Object getPropathEntry();
}
