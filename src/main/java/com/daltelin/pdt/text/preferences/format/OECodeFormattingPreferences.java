/*
 * Preference page that hosts the formatter tabs in a TabFolder. createContents creates one map of
 * working values, passes it to the control-statements tab, has that tab load its keys from the
 * store, and then builds the tab's widgets. OK saves the working values to the store, and Restore
 * Defaults hands the reset to the tab page.
 */
package com.daltelin.pdt.text.preferences.format;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.preferences.format.OEFormatterTabPage.IModificationListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class OECodeFormattingPreferences extends PreferencePage implements IWorkbenchPreferencePage, IModificationListener 
{
    public final static String CODE_FORMATTER_PAGE_ID = "com.daltelin.pdt.text.preferences.format.OECodeFormattingPreferences"; //$NON-NLS-1$
	/**
	 * Fetched from the plugin once, when the class loads, and set as this page's store in init.
	 */
	private static IPreferenceStore store = OEPlugin.getDefault().getPreferenceStore();

	protected TabFolder tabFolder;
    protected OEFormatterTabPage controlStatementsFormatTabPage;

	public void init(IWorkbench workbench) {
		setPreferenceStore(store);
	}
	/**
	 * Uses the tab page field that createContents fills in, so it depends on the page contents
	 * having been created first.
	 */
	protected void performDefaults() {
		populateDefaults();
		super.performDefaults();
	}

	private void populateDefaults() {
		controlStatementsFormatTabPage.populateDefaults();
	}

	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CODE_FORMATTER_PAGE_ID);

		// This single map is passed to the tab page and, through it, to the checkboxes and the
		// preview. All of them read and write the same values.
		Map<String, String> workingValues = new HashMap<String, String>();
		Composite composite= new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());		
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		tabFolder = new TabFolder(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint=1000;
		tabFolder.setLayoutData(gd);

		// The order matters. The tab must exist before its keys are loaded, and the keys must be
		// in the map before addTabPages calls createContents to build the widgets and preview from
		// it.
		instantiateTabs(workingValues);
		initializeKeysForTabs();
		addTabPages();

		return composite;
	}
	
	private void initializeKeysForTabs(){
		controlStatementsFormatTabPage.initializeKeys();
	}
	
	private void addTabPages() {
		addTabPage(Messages.OECodeFormattingPreferences_controlStatementsPage_label, controlStatementsFormatTabPage);
	}
	
	private void instantiateTabs(Map<String, String> values) {
		controlStatementsFormatTabPage = new ControlStatementsFormatTabPage(this, values);
	}
	
	 private void addTabPage(String title, OEFormatterTabPage tabPage) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(title);
        tabItem.setData(tabPage);
        // A null page still gets a titled tab item, but it has no control.
        if (tabPage != null)
            tabItem.setControl(tabPage.createContents(tabFolder));
    }

    /**
     * Saves the tab's working values before the base class finishes the OK handling.
     */
    public boolean performOk() {
        controlStatementsFormatTabPage.saveToStore();
        return super.performOk();
    }

	public void updateStatus(IStatus status) {}
	public void valuesModified() {}
 }
