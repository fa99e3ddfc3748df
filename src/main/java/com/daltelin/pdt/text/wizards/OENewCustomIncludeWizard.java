/*
 * Sets up the base file wizard's page for a new custom include file, giving it titles, messages, a
 * default name, the required extension "i" and a help id, and declares no error-handling options.
 */
package com.daltelin.pdt.text.wizards;

public class OENewCustomIncludeWizard extends NewFileWizard
{
	protected String getTemplateID()
	{
		return OEWizardTemplateIds.NEW_CUSTOM_INCLUDE;
	}

	public void addPages()
	{
		// Must run first, because the setters below use newFilePage, which this class never
		// assigns.
		super.addPages();

		setWindowTitle(Messages.NewCustomInclude_WindowTitle);

		newFilePage.setTitle(Messages.NewCustomInclude_Title);
		newFilePage.setDescription(Messages.NewCustomInclude_Description);
		newFilePage.setAuthorMessage(Messages.NewCustomInclude_AuthorMessage);
		newFilePage.setContainerMessage(Messages.NewCustomInclude_ContainerMessage);
		newFilePage.setDescriptionMessage(Messages.NewCustomInclude_DescriptionMessage);
		newFilePage.setFileNameMessage(Messages.NewCustomInclude_FileNameMessage);
		newFilePage.setPurposeMessage(Messages.NewCustomInclude_PurposeMessage);
		newFilePage.setDefaultFileName(Messages.NewCustomInclude_DefaultFileName);
		newFilePage.setRequiredExtension("i"); //$NON-NLS-1$
		newFilePage.setHelpContextId(OEWizardHelpIds.NEW_CUSTOM_INCLUDE);
	}

	@Override
	protected boolean isErrorHandleSupported()
	{
		// Include files take no error-handling options.
		return false;
	}
}
