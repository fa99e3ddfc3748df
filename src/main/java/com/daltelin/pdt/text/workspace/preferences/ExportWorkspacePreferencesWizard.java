/*
 * Export wizard with one page: addPages creates it, and performFinish hands the Finish action to
 * that page.
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.pdt.text.wizards.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that allows user to export selected items to a zip file.
 */
public class ExportWorkspacePreferencesWizard extends Wizard implements IExportWizard {

    private ExportWorkspacePreferencesPage page;

    private IStructuredSelection selection;

    public ExportWorkspacePreferencesWizard() {
        setWindowTitle(Messages.ExportWizard_Settings);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
    }

    @Override
    public boolean performFinish() {
        // The page's result decides whether the dialog closes; false keeps it open, for example
        // when the overwrite is declined or the export fails.
        return page.finish();
    }

    @Override
    public void addPages() {
        page = createWizardPage();
        addPage(page);
    }

    private ExportWorkspacePreferencesPage createWizardPage() {
        return new ExportWorkspacePreferencesPage(Messages.ExportWizard_SettingsPage);

    }
}
