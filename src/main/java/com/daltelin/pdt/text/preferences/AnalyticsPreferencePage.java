/*
 * Workbench preference page that shows the analytics explanation in its non-dialog variant,
 * followed by a checkbox field editor bound to "enable.Analytics". The page's store is created in
 * init over configuration-scope node "analyticsConfig", the same node AnalyticsDialog writes. init
 * must therefore run before createContents, which reads that store. The editor loads when created,
 * resets on Defaults and stores on OK.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.preference.Messages;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class AnalyticsPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	private BooleanFieldEditor enableAnalyticsField;
	private Composite container;
	
	@Override
	protected Control createContents(Composite parent) {
				
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchHelpSystem help = workbench.getHelpSystem();
        // Attaches this help context to the page so the help system shows the matching topic.
        String helpId = "com.daltelin.pdt.text.CustomerExperienceImprovement";
        help.setHelp(parent,helpId);
		
		container = new Composite(parent, SWT.LEFT);  
		container.setLayout(new GridLayout(1, true));  
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));  

		AnalyticsComposite inner = new AnalyticsComposite(container, SWT.NONE, false);
		
		GridData localGridData = new GridData(GridData.FILL_HORIZONTAL);
		// Keeps the explanation block from taking extra vertical space, so the checkbox sits
		// directly under it.
		localGridData.grabExcessVerticalSpace = false;
		inner.setLayoutData(localGridData);

		// The field editor gets its own container, indented by 10 pixels, because
		// BooleanFieldEditor lays itself out within its parent's grid.
		Composite fieldContainer = new Composite(container, SWT.NONE);
		fieldContainer.setLayout(new GridLayout(1, true));
		localGridData = new GridData(GridData.FILL_HORIZONTAL);
		localGridData.horizontalIndent = 10;
		localGridData.verticalIndent = 10;
		fieldContainer.setLayoutData(localGridData);
		
		enableAnalyticsField = new BooleanFieldEditor(
				"enable.Analytics", Messages.ENABLE_ANALYTICS_CHECK_TEXT,
				fieldContainer);
		enableAnalyticsField.setPage(this);
		IPreferenceStore store = getPreferenceStore();
		enableAnalyticsField.setPreferenceStore(store);
		enableAnalyticsField.load();

		return container;
	}
    
	public void init(IWorkbench workbench) {
		// Because this page and the dialog use the same node and key, a value saved from either
		// one is what the other loads.
		setPreferenceStore(new ScopedPreferenceStore(ConfigurationScope.INSTANCE, "analyticsConfig"));
	}
	
	@Override
	protected void performDefaults() {
		// Resets only the editor's checkbox; the store is unchanged until performOk calls store.
		enableAnalyticsField.loadDefault(); // resets the field  
		super.performDefaults();
	}  
	  
	@Override
	public boolean performOk() {
		// Writes the checkbox state into the scoped store under "enable.Analytics".
		enableAnalyticsField.store(); // Store this field in the preference store
		return super.performOk();
	}
}
