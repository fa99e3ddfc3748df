/*
 * Preference page for the class cache. It offers a two-way radio choice stored under propathscope
 * (workspace or PROPATH), a checkbox stored under cachedlcproceduresstartup, and a refresh group.
 * All field editors read and write the store from OEProjectPreferences, which init installs. The
 * refresh group adds two more stored checkboxes and a Refresh Now button that runs a RefreshCache
 * at once, using the state those boxes show at that moment.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.text.actions.resource.RefreshCache;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 *  Class cache page
 * 
 */
public class ClassCachePreferences extends OEFieldEditorPreferencePage
{
	/**
	 * Value passed for the PROPATH radio option; the workspace option passes "@{WORK}" instead.
	 */
	private static final String	PROPATH_VALUE		= "PROPATH";
	private static final String	SCAN_PROCS_MSG		= "ClassCachePreferences.scandlcproceduresstartup";
	
	/**
	 * Resolved once, when the class is initialised.
	 */
	private static final String PROPATH_LABEL = PreferenceMessages.getString(
			"ClassCachePreferences.propath");

	/** {@inheritDoc} */
	@Override
	public void createFieldEditors()
	{		
		// Each row holds a display label followed by the value it stands for.
		String[][] propathOptions = {
				  {PreferenceMessages.getString("ClassCachePreferences.workspace"), "@{WORK}"}, 
				  {PROPATH_LABEL, PROPATH_VALUE},};

		// Created inside the field-editor parent so these groups sit in the page body.
		Composite parent = new Composite(getFieldEditorParent(), SWT.NONE);
		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					
		Group classGroup = new Group(parent, SWT.NONE);
		classGroup.setText(PreferenceMessages.getString("ClassCachePreferences.groupclass")); //$NON-NLS-1$
		classGroup.setLayout(new GridLayout(1, false));
		classGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite classOptionsComp = new Composite(classGroup, SWT.NONE);
		classOptionsComp.setLayout(new GridLayout(1, false));
		classOptionsComp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		
		// The propathscope and cachedlcproceduresstartup keys live in the store set in init.
		addRadio("propathscope", 
				 PreferenceMessages.getString("ClassCachePreferences.propathscope"), 
				 2,
				 propathOptions,
				 classOptionsComp);

		addCheckbox("cachedlcproceduresstartup",
				 PreferenceMessages.getString("ClassCachePreferences.scandlcproceduresstartup"),
				 classOptionsComp);
		
		createRefreshCacheUI(parent);
	}



	private void createRefreshCacheUI(Composite parent) 
	{
		//Refresh Cache Group
		Group refreshGroup = new Group(parent, SWT.NONE);
		refreshGroup.setText(PreferenceMessages.getString("ClassCachePreferences.grouprefresh")); //$NON-NLS-1$
		refreshGroup.setLayout(new GridLayout(1, false));
		refreshGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	
		Label refreshLabel = new Label(refreshGroup, SWT.NONE);
		refreshLabel
				.setText(PreferenceMessages.getString("ClassCachePreferences.grouprefreshlabel")); //$NON-NLS-1$
		
		//Options checkbox	
		Composite refreshComp = new Composite(refreshGroup, SWT.NONE);
	
		refreshComp.setLayout(new GridLayout(1,false));
		refreshComp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
			
		Composite checkboxComp = new Composite(refreshComp, SWT.NONE);
			
		// Declared final so the button listener below can read them.
		final BooleanFieldEditor checkDBCache
		= addCheckbox("refreshoedatabasecache",
				 PreferenceMessages.getString("ClassCachePreferences.refreshdbcache"),
				 checkboxComp);
					
		final BooleanFieldEditor checkSuperCache
		= addCheckbox("refreshoesuperprocs",
				 PreferenceMessages.getString("ClassCachePreferences.refreshsuperprocscache"),
				 checkboxComp);
		
			
		// Placed directly in refreshGroup, below the checkbox composite.
		final Button refreshButton = new Button(refreshGroup, SWT.PUSH);
		refreshButton.setText("Refresh Now"); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.CENTER;
		gd.minimumWidth = 80;
		// Pushes the button 200 pixels right within the space it grabs; minimumWidth keeps it at
		// least 80 wide.
		gd.horizontalIndent = 200;
	
		refreshButton.setLayoutData(gd);
		refreshButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			// Reads the checkboxes' current state rather than the stored values, so a refresh
			// works before Apply is pressed. The first argument is passed as null and the two
			// middle flags as false.
			public void widgetSelected(SelectionEvent e) {
				RefreshCache refreshCache = new RefreshCache();
				refreshCache.refreshAllCache(null, checkDBCache.getBooleanValue(), false, false, checkSuperCache.getBooleanValue());
			}				
		});
	}
	



	@Override
	protected Control createContents(Composite parent)
	{
		// Registers the help context before the superclass builds the page body.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				parent,
				"com.daltelin.pdt.text.ClassCachePreferences");
							
		return super.createContents(parent);
	}
	

	/**
	 * @see IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) 
	{		
		// super.init runs first, so the store set next is the one the field editors use.
		super.init(workbench);
		setPreferenceStore(OEProjectPreferences.getPreferenceStore());
	}	
}
