/*
 * Builds a one-page import wizard whose page is created together with the wizard and registered in
 * addPages. performFinish hands the whole import to that page's finish, so the wizard closes only
 * when finish returns true. init only sets the window title.
 */
package com.daltelin.pdt.text.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportDataDefinitionWizard extends Wizard implements IImportWizard {
	
	ImportDataDefinitionPage page = new ImportDataDefinitionPage(Messages.ImportDataDefinitionWizard_message1); 
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		return page.finish();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.ImportDataDefinitionWizard_message2);
	}	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();
		addPage(page);
	}
}
