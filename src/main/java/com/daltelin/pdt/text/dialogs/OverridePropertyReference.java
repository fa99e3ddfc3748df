/*
 * Wraps one property's metadata with the inherited override and required flags for the override
 * dialogs tree. equals and hashCode look only at the wrapped property, so references to the same
 * property with different flags are equal and hash alike.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IPropertyInfo;

public class OverridePropertyReference extends OverrideMemberReference {

	private IPropertyInfo property;
	
	public OverridePropertyReference(IPropertyInfo property) {
		// Rejected up front because equals and hashCode call methods on the property.
		if(property == null) {
			throw new IllegalArgumentException("property reference may not be null");
		}
		setProperty(property);
	}

	public OverridePropertyReference(IPropertyInfo method, boolean override) {
		this(method);
		setOverride(override);
	}
	
	public OverridePropertyReference(IPropertyInfo method, boolean override, boolean required) {
		this(method);
		setOverride(override);
		setRequired(required);
	}

	public boolean equals(Object o) {
		if (o instanceof OverridePropertyReference) {
			OverridePropertyReference other = (OverridePropertyReference) o;
			return other.getProperty().equals(getProperty());
		}
		else if (o instanceof IPropertyInfo) {
			IPropertyInfo other = (IPropertyInfo) o;
			return other.equals(getProperty());
		}
		else {
			return false;
		}
	}

	public int hashCode() {
		return getProperty().hashCode();
	}
	
	/**
	 * @param property the property to set
	 */
	public void setProperty(IPropertyInfo property) {
		this.property = property;
	}

	/**
	 * @return the property
	 */
	public IPropertyInfo getProperty() {
		return property;
	}

	public IMemberInfo getMember() {
		return property;
	}
	
}
