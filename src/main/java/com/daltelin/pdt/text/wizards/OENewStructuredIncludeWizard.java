/*
 * Sets up the base file wizard's page for a new structured include file, giving it titles,
 * messages, a default name, the required extension "i" and a help id, and declines the
 * error-handling options.
 */
package com.daltelin.pdt.text.wizards;

public class OENewStructuredIncludeWizard extends NewFileWizard
{
	protected String getTemplateID()
	{
		return OEWizardTemplateIds.NEW_STRUCTURED_INCLUDE;
	}

	public void addPages()
	{
		// newFilePage comes from the base class and is configured right after, so this call stays
		// first.
		super.addPages();

		setWindowTitle(Messages.NewStructuredInclude_WindowTitle);

		newFilePage.setTitle(Messages.NewStructuredInclude_Title);
		newFilePage.setDescription(Messages.NewStructuredInclude_Description);
		newFilePage.setAuthorMessage(Messages.NewStructuredInclude_AuthorMessage);
		newFilePage.setContainerMessage(Messages.NewStructuredInclude_ContainerMessage);
		newFilePage.setDescriptionMessage(Messages.NewStructuredInclude_DescriptionMessage);
		newFilePage.setFileNameMessage(Messages.NewStructuredInclude_FileNameMessage);
		newFilePage.setPurposeMessage(Messages.NewStructuredInclude_PurposeMessage);
		newFilePage.setDefaultFileName(Messages.NewStructuredInclude_DefaultFileName);
		newFilePage.setRequiredExtension("i"); //$NON-NLS-1$
		newFilePage.setHelpContextId(OEWizardHelpIds.NEW_STRUCTURED_INCLUDE);
	}

	@Override
	protected boolean isErrorHandleSupported()
	{
		// No error-handling options for include files, the same as the custom include wizard.
		return false;
	}
}
