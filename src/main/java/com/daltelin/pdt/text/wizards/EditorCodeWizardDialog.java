package com.daltelin.pdt.text.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that shows an {@link EditorCodeWizard} over the editor it generates code into.
 */
public class EditorCodeWizardDialog extends WizardDialog
{
	public EditorCodeWizardDialog(Shell parentShell, IWizard newWizard)
	{
		super(parentShell, newWizard);
	}
}
