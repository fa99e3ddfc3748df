/*
 * Sets up the base file wizard's page for a new structured procedure file with the required
 * extension "p", with error-handling options enabled. After the base finish step it saves the
 * page's routine-level, block-level and error-handling flags to the preference keys the page reads
 * when it builds those controls. The next run then starts with this run's choices.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.preferences.OEPreferences;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a structured procedure; its page shows the block level/error handling controls.
 */
public class OENewStructuredProcedureWizard extends NewFileWizard
{
	protected String getTemplateID()
	{
		return OEWizardTemplateIds.NEW_STRUCTURED_PROCEDURE;
	}

	protected boolean isErrorHandleSupported()
	{
		return true;
	}

	public void addPages()
	{
		// Comes first, because newFilePage, set up by the base class, is configured below.
		super.addPages();

		setWindowTitle(Messages.NewStructuredProcedure_WindowTitle);

		newFilePage.setTitle(Messages.NewStructuredProcedure_Title);
		newFilePage.setDescription(Messages.NewStructuredProcedure_Description);
		newFilePage.setAuthorMessage(Messages.NewStructuredProcedure_AuthorMessage);
		newFilePage.setContainerMessage(Messages.NewStructuredProcedure_ContainerMessage);
		newFilePage.setDescriptionMessage(Messages.NewStructuredProcedure_DescriptionMessage);
		newFilePage.setFileNameMessage(Messages.NewStructuredProcedure_FileNameMessage);
		newFilePage.setPurposeMessage(Messages.NewStructuredProcedure_PurposeMessage);
		newFilePage.setDefaultFileName(Messages.NewStructuredProcedure_DefaultFileName);
		newFilePage.setRequiredExtension("p"); //$NON-NLS-1$
		newFilePage.setHelpContextId(OEWizardHelpIds.NEW_STRUCTURED_PROCEDURE);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.wizards.NewFileWizard#doFinish(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		// Preferences change only if the base finish returns normally.
		super.doFinish(monitor);

		//Update RoutineLevel/BlockLevel/ErrorHandling checkboxes
		OEPreferences.setValue("addRoutineLevelStmt", newFilePage.isAddRountineLevel()); //$NON-NLS-1$
		OEPreferences.setValue("addBlockLevelStmt", newFilePage.isAddBlockLevel()); //$NON-NLS-1$
		OEPreferences.setValue("addErrorhandling", newFilePage.isErrorHandle()); //$NON-NLS-1$
	}

}
