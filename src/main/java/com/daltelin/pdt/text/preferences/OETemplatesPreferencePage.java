/*
 * A template preference page that the constructor connects to the plug-in preference store, the
 * shared template store and the context-type registry. The page also shows the formatter option,
 * stored under a fixed key. When the user presses OK, the superclass commits the templates first
 * and then the plug-in preferences are saved.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.template.OETemplateSettings;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

public class OETemplatesPreferencePage extends TemplatePreferencePage implements
	IWorkbenchPreferencePage {

    public OETemplatesPreferencePage() {
        super();
        setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
        setTemplateStore(OETemplateSettings.getTemplateStore());
        setContextTypeRegistry(OETemplateSettings.getContextTypeRegistry());
    }
	
	protected boolean isShowFormatterSetting() {
		return true;
	}
	
	/*
	 * @see TemplatePreferencePage#getFormatterPreferenceKey()
	 */
	protected String getFormatterPreferenceKey() {
		return "com.daltelin.pdt.text.templates.preferences.format_templates";
	}
	
 
    
	/*
	 * @see PreferencePage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.OETemplatesPreferencePage");
	}
	
	/*
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		boolean ok= super.performOk();
		// The save runs even if the superclass reports failure, and the superclass result is what
		// gets returned.
		OEPlugin.getDefault().savePluginPreferences();

		return ok;
	}
}
