/*
 * Holds the ids of the actions extension point and of the user action set.
 */
package com.daltelin.pdt.text.actions;

public interface IExtensibilityActionConstants {
	public static final String PDT_ACTIONS_EXT  = "com.daltelin.pdt.text.actions";
	public static final String USER_ACTION_SET_ID = "com.daltelin.pdt.extensibility.user.actionset"; //$NON-NLS-1$
}
