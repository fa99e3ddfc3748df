/*
 * Holds the method references listed under a Methods node. When none are set, getMethods returns a
 * fresh empty list on each call instead of null, so items added to it are not stored.
 */
package com.daltelin.pdt.text.dialogs;

import java.util.ArrayList;
import java.util.List;

public class OverrideMethodsTypeReference {
	
	private List<OverrideMethodReference> methods;

	public OverrideMethodsTypeReference() {
		super();
	}

	/**
	 * @param methods the methods to set
	 */
	public void setMethods(List<OverrideMethodReference> methods) {
		this.methods = methods;
	}

	/**
	 * @return the methods
	 */
	public List<OverrideMethodReference> getMethods() {
		return methods != null ? methods : new ArrayList<OverrideMethodReference>(1);
	}
	
}
