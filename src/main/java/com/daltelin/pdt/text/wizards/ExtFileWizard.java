/*
 * Sets up a new-file wizard page for ABL source files on top of NewFileWizard. It sets the page
 * texts and limits file names to the extensions registered for the ABL content type. It also picks
 * a help context for the page. When Eclipse creates the wizard from an extension,
 * setInitializationData stores the configuration element, and getTemplateID uses that element's id
 * to choose templates.
 */
package com.daltelin.pdt.text.wizards;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public class ExtFileWizard extends NewFileWizard implements
        IExecutableExtension {
    
    public static final int MAX_TEMPLATE_COUNT = 50;
    
    protected IConfigurationElement wizardElement;
    
    public ExtFileWizard() {

    }

    /**
     * Calls super.addPages() first, because the settings below are applied to newFilePage after
     * the parent has added its pages.
     */
    public void addPages() {

        super.addPages();

        setWindowTitle(Messages.NewFile_WindowTitle);

        newFilePage.setTitle(Messages.NewFile_Title);
        newFilePage.setDescription(Messages.NewFileDescription);
        newFilePage.setAuthorMessage(Messages.NewFile_AuthorMessage);
        newFilePage.setContainerMessage(Messages.NewFile_ContainerMessage);
        newFilePage
                .setDescriptionMessage(Messages.NewFile_DescriptionMessage);
        newFilePage.setFileNameMessage(Messages.NewFile_FileNameMessage);
        newFilePage.setPurposeMessage(Messages.NewFile_PurposeMessage);
        newFilePage.setDefaultFileName(Messages.NewFile_DefaultFileName);
        IContentType ablContentType = Platform
                .getContentTypeManager().getContentType(
                        "com.daltelin.pdt.text.abl");
        // The allowed extensions are read from the content type registry, so adding an extension
        // to the ABL content type widens what the page accepts with no change here.
        String[] specs = ablContentType
                .getFileSpecs(IContentType.FILE_EXTENSION_SPEC);

        newFilePage.setRequiredExtension(specs);
        newFilePage
                .setHelpContextId("com.daltelin.pdt.text.TemplatedFileWizard");
    }

    
    protected String getTemplateID() {
        // If there is an extension to contribute to the Template type manager,
        // return it. Otherwise, return the class name of the 'parent' wizard
        // so that only templates of this type are fetched.
        String retValue = wizardElement != null ? wizardElement
                .getAttribute("id") : getClass().getName(); //$NON-NLS-1$
        return retValue;
    }

    /**
     * Returning false reports to the parent wizard that these files have no error-handling
     * support.
     */
    protected boolean isErrorHandleSupported() {
        return false;
    }

    /**
     * Eclipse calls this when it creates the wizard as an executable extension; the stored element
     * is what getTemplateID reads.
     */
    public void setInitializationData(IConfigurationElement config,
            String propertyName, Object data) throws CoreException {
        wizardElement = config;

    }
}
