/*
 * Groups the override candidates of one type into three holders for methods, properties and
 * events, which the content provider shows as child nodes of the type. The list setters and
 * getters here delegate to those holders. The holders are created with each instance and not
 * reassigned by this class, so the delegating calls never meet a null holder. getMembers flattens
 * all three into one list.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.ITypeInfo;

import java.util.ArrayList;
import java.util.List;

public class OverrideMembersTypeReference {
	
	protected ITypeInfo type;
	
	protected OverrideMethodsTypeReference methodsTypeReference = new OverrideMethodsTypeReference();
	protected OverridePropertiesTypeReference propertiesTypeReference = new OverridePropertiesTypeReference();
	protected OverrideEventsTypeReference eventsTypeReference = new OverrideEventsTypeReference();
	
	public OverrideMembersTypeReference(ITypeInfo type) {
		// Only this constructor enforces a provider; the no-argument one leaves the type null.
		if(type == null) {
			throw new IllegalArgumentException("type reference may not be null");
		}
		this.type = type;
	}
	
	public OverrideMembersTypeReference(){}

	/**
	 * @param methods the methods to set
	 */
	public void setMethods(List<OverrideMethodReference> methods) {
		this.methodsTypeReference.setMethods(methods);
	}

	/**
	 * @return the methods
	 */
	public List<OverrideMethodReference> getMethods() {
		return methodsTypeReference.getMethods();
	}

	/**
	 * @return the properties
	 */
	public List<OverridePropertyReference> getProperties() {
		return propertiesTypeReference.getProperties();
	}

	/**
	 * @return the events
	 */
	public List<OverrideEventReference> getEvents() {
		return eventsTypeReference.getEvents();
	}
	
	/**
	 * @return the type
	 */
	public ITypeInfo getProvider() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setProvider(ITypeInfo type) {
		this.type = type;
	}

	
	/**
	 * Builds a new list on each call, in the order methods, properties, events. For example, two
	 * methods and one event give three entries with the event last. Removing entries from the
	 * result does not change the holders.
	 */
	public List<OverrideMemberReference> getMembers() {
		List<OverrideMemberReference> members = new ArrayList<OverrideMemberReference>();
		members.addAll(methodsTypeReference.getMethods());
		members.addAll(propertiesTypeReference.getProperties());
		members.addAll(eventsTypeReference.getEvents());
		return members;
	}
	
	/**
	 * @param events the events to set
	 */
	public void setEvents(List<OverrideEventReference> events) {
		this.eventsTypeReference.setEvents(events);
	}

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(List<OverridePropertyReference> properties) {
		this.propertiesTypeReference.setProperties(properties);
	}
	
	/**
	 * @return the methodsTypeReference
	 */
	public OverrideMethodsTypeReference getMethodsTypeReference() {
		return methodsTypeReference;
	}

	/**
	 * @return the eventsTypeReference
	 */
	public OverrideEventsTypeReference getEventsTypeReference() {
		return eventsTypeReference;
	}

	/**
	 * @return the propertiesTypeReference
	 */
	public OverridePropertiesTypeReference getPropertiesTypeReference() {
		return propertiesTypeReference;
	}
}
