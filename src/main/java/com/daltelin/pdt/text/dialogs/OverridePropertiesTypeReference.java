/*
 * Holds the property references listed under a Properties node. When none are set, getProperties
 * returns a fresh empty list on each call rather than null, so items added to it are lost.
 */
package com.daltelin.pdt.text.dialogs;

import java.util.ArrayList;
import java.util.List;

public class OverridePropertiesTypeReference {
	
	private List<OverridePropertyReference> properties;

	public OverridePropertiesTypeReference() {
		super();
	}

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(List<OverridePropertyReference> properties) {
		this.properties = properties;
	}

	/**
	 * @return the properties
	 */
	public List<OverridePropertyReference> getProperties() {
		return properties != null ? properties : new ArrayList<OverridePropertyReference>(0);
	}
	
}
