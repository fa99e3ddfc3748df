/*
 * Import wizard with one page: addPages creates it, and performFinish delegates to that page's
 * finish().
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.pdt.text.wizards.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that allows user to import selected items from a zip file.
 */
public class ImportWorkspacePreferencesWizard extends Wizard implements IImportWizard {

    ImportWorkspacePreferencesPage page;

    IStructuredSelection            selection;

    public ImportWorkspacePreferencesWizard() {
        setWindowTitle(Messages.ImportWizard_Setings);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
    }

    @Override
    public boolean performFinish() {
        // The import page always returns true, so the dialog closes after Finish whether or not
        // the import worked.
        return page.finish();
    }

    @Override
    public void addPages() {
        page = createWizardPage();
        addPage(page);
    }

    private ImportWorkspacePreferencesPage createWizardPage() {
        return new ImportWorkspacePreferencesPage(Messages.ImportWizard_SettingsPage);
    }
}
