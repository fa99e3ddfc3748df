/*
 * Wraps one event's metadata together with the inherited override and required flags, so the event
 * can be listed and selected in the override dialogs tree. Equality and hashing depend only on the
 * wrapped event, so two references to the same event match whatever their flags are.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IMemberInfo;

public class OverrideEventReference extends OverrideMemberReference {

	private IEventInfo event;
	
	public OverrideEventReference(IEventInfo event) {
		// A null event is rejected because equals and hashCode call methods on it.
		if(event == null) {
			throw new IllegalArgumentException("property reference may not be null");
		}
		setEvent(event);
	}

	public OverrideEventReference(IEventInfo method, boolean override) {
		this(method);
		setOverride(override);
	}
	
	public OverrideEventReference(IEventInfo method, boolean override, boolean required) {
		this(method);
		setOverride(override);
		setRequired(required);
	}

	public boolean equals(Object o) {
		if (o instanceof OverrideEventReference) {
			OverrideEventReference other = (OverrideEventReference) o;
			return other.getEvent().equals(getEvent());
		}
		else if (o instanceof IEventInfo) {
			IEventInfo other = (IEventInfo) o;
			return other.equals(getEvent());
		}
		else {
			return false;
		}
	}

	public int hashCode() {
		return getEvent().hashCode();
	}
	
	/**
	 * @param event the event to set
	 */
	public void setEvent(IEventInfo event) {
		this.event = event;
	}

	/**
	 * @return the event
	 */
	public IEventInfo getEvent() {
		return event;
	}

	/**
	 * Exposes the event as a generic member so the label provider can treat events, methods and
	 * properties alike.
	 */
	public IMemberInfo getMember() {
		return event;
	}
	
}
