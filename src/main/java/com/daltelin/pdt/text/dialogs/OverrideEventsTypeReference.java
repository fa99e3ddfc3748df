/*
 * Holds the event references shown under an Events node. getEvents never returns null: when no
 * list has been set, it builds a fresh empty one on each call, so items added to that result are
 * not kept.
 */
package com.daltelin.pdt.text.dialogs;

import java.util.ArrayList;
import java.util.List;

public class OverrideEventsTypeReference {
	
	private List<OverrideEventReference> events;

	public OverrideEventsTypeReference() {
		super();
	}

	/**
	 * @param events the events to set
	 */
	public void setEvents(List<OverrideEventReference> events) {
		this.events = events;
	}

	/**
	 * @return the events
	 */
	public List<OverrideEventReference> getEvents() {
		return events != null ? events : new ArrayList<OverrideEventReference>(0);
	}
	
	
}
