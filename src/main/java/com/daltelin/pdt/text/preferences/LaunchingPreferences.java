/*
 * Preference page with two check boxes that choose defaults for new launch configurations.
 * createContents loads both boxes from OEPreferences under the launch keys, performOk writes them
 * back, and performDefaults only clears the boxes, so nothing is stored until OK or Apply.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.text.OEPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class LaunchingPreferences extends PreferencePage implements IWorkbenchPreferencePage {

  /**
   * Created in createContents; the other methods dereference these fields and so rely on it having
   * run.
   */
  private Button useProjectAVM;
  private Button useSelection;
  
	/**
	 * Controls creation method.  Called by Eclipse when the dialog is
	 * created to lay out the user interface of the dialog.  In this
	 * method we will create the UI elements to manipulate some of
	 * the plugin's preferences. 
	 */
	protected Control createContents(Composite parent){

		//set the help context id for this page
		PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, 
				"com.daltelin.pdt.text.LaunchingPreferences" ) ;
		
		// Create a new composite widget that is a child of the supplied
		// parent.  This composite is going to contain all the UI elements
		// of our preference page.
		Composite comp = new Composite( parent, SWT.NONE );

		// Set the layout of the composite.  In this case, we are going 
		// to use a GridLayout, which will align all the children (in 
		// this case, the children are going to be widgets) into a grid
		comp.setLayout( new GridLayout() );
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		useProjectAVM = new Button(comp,SWT.CHECK);
		useProjectAVM.setText("Use project AVM for new launch configurations ");
	
		useSelection = new Button(comp, SWT.CHECK);
		useSelection.setText("Use selection in workspace for new launch configurations");
	
		// The boxes start from the stored values, so reopening the page shows what was last saved.
		useProjectAVM.setSelection(OEPreferences.getBoolean(IOEPreferences.LAUNCH_USE_AVM_DEFAULT));
		useSelection.setSelection(OEPreferences.getBoolean(IOEPreferences.LAUNCH_USE_SELECTION));
		
		return comp;
	}
	
	protected void performApply()
	{
		// The base implementation calls performOk, so Apply stores the selections the same way OK
		// does.
		super.performApply();
	}
	
	protected void performDefaults()
	{
		// Both defaults are unchecked; the stored values change only when performOk runs
		// afterwards.
		this.useProjectAVM.setSelection(false);
		this.useSelection.setSelection(false);
		
		super.performDefaults();
	}
	
	public boolean performOk() {
		// Values go through OEPreferences rather than through the store set in init.
		OEPreferences.setValue(IOEPreferences.LAUNCH_USE_AVM_DEFAULT, useProjectAVM.getSelection());
		OEPreferences.setValue(IOEPreferences.LAUNCH_USE_SELECTION, useSelection.getSelection());
		return super.performOk();
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// Attaches the plug-in's preference store to the page before its contents are created.
		this.setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
	}
}
