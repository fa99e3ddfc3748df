/*
 * Listener of the IDE events that OEExternal broadcasts (plug-in started, resource compiled ...).
 */
package com.daltelin.pdt.core;

/**
 * Receives IDE events.
 */
public interface OEListener
{
	void handleEvent(OEEvent event);
}
