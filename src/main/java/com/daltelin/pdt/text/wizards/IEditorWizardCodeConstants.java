/*
 * Shared constant for editor wizards: the maximum extent size.
 */
package com.daltelin.pdt.text.wizards;

public interface IEditorWizardCodeConstants {

	public final int MAX_EXTENT_SIZE = 28000;
	
}
