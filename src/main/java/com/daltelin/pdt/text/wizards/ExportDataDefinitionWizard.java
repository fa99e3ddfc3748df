/*
 * Export wizard with a single data-definition page; init sets the window title, and Finish returns
 * whatever the page's finish reports, so a false result keeps the wizard open.
 */
package com.daltelin.pdt.text.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportDataDefinitionWizard extends Wizard implements IExportWizard {
	
	ExportDataDefinitionPage page = new ExportDataDefinitionPage(Messages.ExportDataDefinitionWizard_message1); //$NON-NLS-1$
	
	@Override
	public boolean performFinish() { 
		return page.finish();
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) { 
		setWindowTitle(Messages.ExportDataDefinitionWizard_message2); 
	}
	
	@Override
	public void addPages() {
		super.addPages();
		addPage(page);
	}
}
