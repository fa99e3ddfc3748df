/*
 * Rename input wizard page whose control creation adds nothing to the parent composite.
 */
package com.daltelin.pdt.text.refactor;

import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.widgets.Composite;

public class RenameVariableInputPage extends UserInputWizardPage 
{
	public RenameVariableInputPage(String name) 
	{
		super(name);
	}

	public void createControl(Composite parent) 
	{
		
	}

}
