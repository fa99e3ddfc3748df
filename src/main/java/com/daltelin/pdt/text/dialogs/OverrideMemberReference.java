package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.IMemberInfo;

/**
 * Base for the method, property and event references; holds the override and required flags the
 * dialog reads.
 */
public abstract class OverrideMemberReference {

	private boolean override;
	private boolean required;
	
	/**
	 * @param overrideme the override to set
	 */
	public void setOverride(boolean overrideme) {
		override = overrideme;
	}

	/**
	 * @return the override
	 */
	public boolean isOverride() {
		return override;
	}

	/**
	 * @param required the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}
	
	/**
	 * Never null for references made through the subclass constructors, which reject null.
	 */
	public abstract IMemberInfo getMember();
	
}
