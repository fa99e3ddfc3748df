/*
 * An IDE event: its numeric type (1 text plug-in started, 2 stopped, 11 breakpoint toggled,
 * 33 resource compiled, ...) and the object it concerns.
 */
package com.daltelin.pdt.core;

/**
 * An event broadcast by OEExternal.
 */
public class OEEvent
{
	private final int eventType;

	private final Object eventSource;

	public OEEvent(int eventType, Object eventSource)
	{
		this.eventType = eventType;
		this.eventSource = eventSource;
	}

	public int getEventType()
	{
		return eventType;
	}

	public Object getEventSource()
	{
		return eventSource;
	}
}
