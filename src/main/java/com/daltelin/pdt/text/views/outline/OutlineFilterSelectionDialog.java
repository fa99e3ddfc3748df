/*
 * Shows a dialog with a name-pattern checkbox and text field above a checkable table of
 * contributed outline filters, all filled from the plug-in's OutlineFilterManager when the dialog
 * area is built. Nothing changes while the dialog is open. Only pressing OK pushes the checked
 * filters, the pattern text and the checkbox state back to the manager, which updates every
 * tracked outline and saves the preferences.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.text.OEPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for filtering the outline.  Allows users to decide what content will and will not
 * appear in the outline.
 * 
 */
public class OutlineFilterSelectionDialog extends Dialog 
{

	/**
	 * Pattern text field, editable only while useName is checked.
	 */
	private Text nameFilter;
	private Button useName;
	private OutlineFilterViewer filterViewer;
	
	/**
	 * Constructor for the OutlineFilterSelectionDialog
	 * @param parentShell the parent shell for the dialog
	 */
	public OutlineFilterSelectionDialog(Shell parentShell) 
	{
		super(parentShell);		
	}
	
	protected void configureShell(Shell newShell)
	{
		newShell.setText("Outline Filter Preferences");
		super.configureShell(newShell);
		
	}
	
	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) 
	{
		Control control = super.createDialogArea(parent);
		
		// Ties the dialog area to its help context so the workbench help can show the page for
		// this dialog.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, "com.daltelin.pdt.text.OutlineFilterDialog");
		
		Composite body = (Composite)control;
		
		// The call order fixes the layout, with the name controls placed before the filter table.
		createNameFilter(body);
		createFilterTable(body);
		
		return control;
	}

	/**
	 * Creates the filter table
	 * @param parent parent for the filter table
	 */
	private void createFilterTable(Composite parent)
	{
		filterViewer = new OutlineFilterViewer(parent);
	}

	/**
	 * Creates the name filter
	 * @param parent the parent for the name filter 
	 */
	private void createNameFilter(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		useName = new Button(comp, SWT.CHECK);
		useName.setText("Name filter patterns");
		useName.addSelectionListener(new SelectionListener() 
		{
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
			public void widgetSelected(SelectionEvent e)
			{
				toggleNameEnabled();
			}
		});
		
		nameFilter = new Text(comp, SWT.BORDER);
		nameFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		OutlineFilterManager filterManager = OEPlugin.getDefault().getFilterManager();
        // The text and checkbox start from the manager's saved text and current name-filter state.
        nameFilter.setText(filterManager.getNameFilterText());
		
		boolean enableNameFilter = filterManager.getNameFilterEnabled();
		useName.setSelection(enableNameFilter);
		// Called directly because setSelection does not fire the selection listener, so the text
		// field's enabled state would otherwise not match the checkbox.
		toggleNameEnabled();
	}
	
	/**
	 * @see Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId)
	{
		switch(buttonId)
		{
		// Only OK applies changes; other buttons go straight to the default handling, which leaves
		// the manager untouched.
		case IDialogConstants.OK_ID:
			updateFilters();
		}
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Updates the filters based upon the selection in the table
	 */
	private void updateFilters()
	{
		// The filter set is applied before the name text and flag. The text is saved and the
		// viewers refreshed even when the checkbox ends up cleared.
		IOutlineFilter enabledFilters[] = filterViewer.getSelectedFilters();
		OutlineFilterManager filterManager = OEPlugin.getDefault().getFilterManager();
		filterManager.setEnabledFilters(enabledFilters);
		filterManager.setNameFilterText(nameFilter.getText());
		filterManager.setNameFilterEnabled(useName.getSelection());
	}

	/**
	 * Toggles the nameEnabling.
	 */
	private void toggleNameEnabled()
	{
		nameFilter.setEnabled(useName.getSelection());
	}
}
