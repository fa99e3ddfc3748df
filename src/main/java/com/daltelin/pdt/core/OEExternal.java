/*
 * The broadcaster of IDE events: parts of the IDE send numbered events here and listeners
 * (views, external tools) receive them.
 */
package com.daltelin.pdt.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcasts {@link OEEvent}s to the registered {@link OEListener}s.
 */
public class OEExternal
{
	private static final OEExternal DEFAULT = new OEExternal();

	private final CopyOnWriteArrayList<OEListener> listeners = new CopyOnWriteArrayList<OEListener>();

	public static OEExternal getDefault()
	{
		return DEFAULT;
	}

	public void addOEListener(OEListener listener)
	{
		listeners.addIfAbsent(listener);
	}

	public void removeOEListener(OEListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Sends an event of the given type about the source to every listener.
	 */
	public void sendOEEvent(int eventType, Object source)
	{
		OEEvent event = new OEEvent(eventType, source);
		for (OEListener listener : listeners)
			listener.handleEvent(event);
	}
}
