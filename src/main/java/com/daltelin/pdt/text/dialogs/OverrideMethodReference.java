/*
 * Pairs one method's metadata with the inherited override and required flags for display in the
 * override dialogs. Equality and hashing use only the wrapped method, so a reference's flags never
 * affect whether it matches another reference.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;

public class OverrideMethodReference extends OverrideMemberReference {

	private IMethodInfo method;
	
	public OverrideMethodReference(IMethodInfo method) {
		// Null is rejected because equals and hashCode call methods on the wrapped method.
		if(method == null) {
			throw new IllegalArgumentException("method reference may not be null");
		}
		setMethod(method);
	}

	public OverrideMethodReference(IMethodInfo method, boolean override) {
		this(method);
		setOverride(override);
	}
	
	public OverrideMethodReference(IMethodInfo method, boolean override, boolean required) {
		this(method);
		setOverride(override);
		setRequired(required);
	}

	public boolean equals(Object o) {
		if (o instanceof OverrideMethodReference) {
			OverrideMethodReference other = (OverrideMethodReference) o;
			return other.getMethod().equals(getMethod());
		}
		else if (o instanceof IMethodInfo) {
			IMethodInfo other = (IMethodInfo) o;
			return other.equals(getMethod());
		}
		else {
			return false;
		}
	}

	public int hashCode() {
		return getMethod().hashCode();
	}
	
	/**
	 * @param method the method to set
	 */
	public void setMethod(IMethodInfo method) {
		this.method = method;
	}

	/**
	 * @return the method
	 */
	public IMethodInfo getMethod() {
		return method;
	}
	
	public IMemberInfo getMember() {
		return method;
	}
	
}
