/*
 * Base for wizards that create a file from one form page. addDefaultPage builds a
 * NewFileWizardPage bound to this wizard's FileWizardData and FileContainerData, and
 * getTagProperties later copies what the page stored there into template arguments. Each subclass
 * answers isErrorHandleSupported, which decides both whether the page is told the error-handling
 * options apply and whether those flags are passed on.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.template.ITemplateArgs;

public abstract class NewFileWizard extends AbstractFileWizard {

    protected NewFileWizardPage newFilePage;
    private FileContainerData containerData = new FileContainerData();
    private FileWizardData fileWizardData = new FileWizardData();
    
    @Override
    public void addPages() {
        addDefaultPage();
    }
    
    @Override
    protected FileContainerData getContainerData() {
        return containerData;
    }
    
    protected void addDefaultPage() {
        newFilePage = new NewFileWizardPage(selection, getWizardData(), getContainerData());
        // This is the same check that getTagProperties uses, so the page and the template
        // arguments agree on whether the error-handling flags exist.
        newFilePage.setErrorHandleSupported(this.isErrorHandleSupported());
        addPage(newFilePage);
    }
    
    /**
     * copy values from "description, purpose, author, newfilename" fields to the tags
     */
    @Override
    protected void getTagProperties(ITemplateArgs args) {

        String fileName         = getContainerData().getFileName();
        String fileDesc         = getWizardData().getDescription();
        String filePurp         = getWizardData().getPurpose();
        String fileAuth         = getWizardData().getAuthor();
        String fileContainer    = getContainerData().getContainerName();

        args.set(Messages.NEWFILE_FILENAME, fileName);
        args.set(Messages.NEWFILE_DESCRIPTION, fileDesc);
        args.set(Messages.NEWFILE_PURPOSE, filePurp);
        args.set(Messages.NEWFILE_AUTHOR, fileAuth);
        args.set(Messages.NEWFILE_CONTAINER, fileContainer);
        // When unsupported, the three error-handling keys are left out of args entirely instead of
        // being set to false.
        if (this.isErrorHandleSupported()) {
            args.set("addRoutineLevelStmt", getWizardData().isRoutineLevel());
            args.set("addBlockLevelStmt", getWizardData().isBlockLevel());
            args.set("addErrorhandling", getWizardData().isErrorHandle());
        }
    }
    
    protected abstract boolean isErrorHandleSupported();
    
    /**
     * Both the page and getTagProperties obtain the data through this method, so a subclass
     * override changes both together.
     */
    protected FileWizardData getWizardData() {
        return fileWizardData;
    }
    
}
