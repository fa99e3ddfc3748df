/*
 * Adds a trigger to the editor's file by showing one AddTriggerWizardPage over a shared
 * AddTriggerWizardData and, on finish, passing that data to a TriggerCodeGenerator together with
 * the progress monitor.
 */
package com.daltelin.pdt.text.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.TextUtilities;

public class AddTriggerWizard extends EditorCodeWizard {

	private AddTriggerWizardData wizardData = null;
	private AddTriggerWizardPage wizardPage = null;
	
	public AddTriggerWizard (AddTriggerWizardData wizardData) {
		this.wizardData = wizardData;
		wizardPage = new AddTriggerWizardPage(wizardData);
		// doFinish receives a monitor and passes it on to the generator.
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.AddTriggerWizardPage_Title);
		
	}
	public void addPages() {
		super.addPages();
		addPage(wizardPage);
	}

	protected void doFinish(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException 
	{
		IABTriggerCodeGenerator codeGenerator;

		codeGenerator = new TriggerCodeGenerator(wizardData, true);
		codeGenerator.generateOrLocate(monitor);
		
	}

	public boolean performFinish() 
	{
		// When the base finish reports failure, the page is revalidated to show why, and that
		// validation result becomes the return value.
		boolean ok = super.performFinish();
		if(!ok)
		{
			// something must have gone wrong, re-validate to show user why
			return wizardPage.revalidate();
		}
		return ok;
	}

    /**
     * Returns the text type specific line delimiter
     * 
     * @return the text type specific line delimiter
     */
	protected String getLineDelimiter() 
	{
		// Takes the delimiter of the editor's current document, so generated lines match the
		// file's existing line endings; this needs the editor to be set in the data.
		return TextUtilities.getDefaultLineDelimiter(wizardData.getEditor().getDocument());
	}

	
}
