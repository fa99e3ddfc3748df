/*
 * Sets up the base file wizard's page for a new custom procedure file with the required extension
 * "p", with error-handling options enabled. After the base finish step it stores the chosen
 * routine-level, block-level and error-handling flags under the same preference keys that
 * NewFileWizardPage reads to seed those controls. The next run therefore starts from this run's
 * choices.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.preferences.OEPreferences;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a custom procedure; its page shows the block level/error handling controls.
 */
public class OENewCustomProcedureWizard extends NewFileWizard
{
	protected String getTemplateID()
	{
		return OEWizardTemplateIds.NEW_CUSTOM_PROCEDURE;
	}

	protected boolean isErrorHandleSupported()
	{
		// Unlike the include wizards, this file type offers the error-handling options.
		return true;
	}

	public void addPages()
	{
		// Must come first: newFilePage is used below but never assigned in this class.
		super.addPages();

		setWindowTitle(Messages.NewCustomProcedure_WindowTitle);

		newFilePage.setTitle(Messages.NewCustomProcedure_Title);
		newFilePage.setDescription(Messages.NewCustomProcedure_Description);
		newFilePage.setAuthorMessage(Messages.NewCustomProcedure_AuthorMessage);
		newFilePage.setContainerMessage(Messages.NewCustomProcedure_ContainerMessage);
		newFilePage.setDescriptionMessage(Messages.NewCustomProcedure_DescriptionMessage);
		newFilePage.setFileNameMessage(Messages.NewCustomProcedure_FileNameMessage);
		newFilePage.setPurposeMessage(Messages.NewCustomProcedure_PurposeMessage);
		newFilePage.setDefaultFileName(Messages.NewCustomProcedure_DefaultFileName);
		newFilePage.setRequiredExtension("p"); //$NON-NLS-1$
		newFilePage.setHelpContextId(OEWizardHelpIds.NEW_CUSTOM_PROCEDURE);
	}
	
	/* (non-Javadoc)
     * @see com.daltelin.pdt.text.wizards.NewFileWizard#doFinish(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
    {
        // Preferences are written only after the base finish returns; if it throws, the stored
        // choices stay as they were.
        super.doFinish(monitor);
        
        //Update RoutineLevel/BlockLevel/ErrorHandling checkboxes
        OEPreferences.setValue("addRoutineLevelStmt", //$NON-NLS-1$
                                           getWizardData().isRoutineLevel());
        OEPreferences.setValue("addBlockLevelStmt", //$NON-NLS-1$
                                           getWizardData().isBlockLevel());
        OEPreferences.setValue("addErrorhandling", //$NON-NLS-1$
                                           getWizardData().isErrorHandle());
    }

}
