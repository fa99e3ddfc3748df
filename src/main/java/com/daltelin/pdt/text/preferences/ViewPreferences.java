/*
 * Preference page of six checkboxes laid out with GRID. The page itself uses the text plugin's
 * store, but each editor's doLoad sets its own store first: the compile and informational message
 * keys come from the common services plugin's store, the other four from the text plugin's.
 * Because JFace loads, stores and resets a field editor through its current store, that swap
 * decides where each key is read and written.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.OEPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ViewPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	
	/**
	 * Creates the page with the GRID layout style.
	 */
	public ViewPreferences() {
		super(GRID);
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		//Set the context sensitive help id for this page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.ViewPreferences");//$NON-NLS-1$
		// Set before super.createContents, which creates and loads the editors, so each editor
		// begins with this store until its doLoad replaces it.
		setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
		return super.createContents(parent);
	}

	public void createFieldEditors() {		
		BooleanFieldEditor consoleCompile = new BooleanFieldEditor("consoleCompileMsg", PreferenceMessages.getString("BasePreferences.showcompilemessages"), getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
			@Override
			protected void doLoad()
			{
				// Replaces the store the page assigned just before loading, so this key is read
				// from, and later stored to, the common services plugin's store.
				setPreferenceStore(OECommonServicesPlugin.getDefault().getPreferenceStore());
				super.doLoad();
			}
			
		};
        addField(consoleCompile);
		
		BooleanFieldEditor consoleInfo = new BooleanFieldEditor("consoleInfoMsg", PreferenceMessages.getString("BasePreferences.showinformationalmessages"), getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
			@Override
			protected void doLoad()
			{
				// Same store swap as above, for the informational message key.
				setPreferenceStore(OECommonServicesPlugin.getDefault().getPreferenceStore());
				super.doLoad();
			}
		};
		addField(consoleInfo);
		
		BooleanFieldEditor consoleWarning = new BooleanFieldEditor("consoleWarningMsg", PreferenceMessages.getString("BasePreferences.showwarningmessages"), getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
			@Override
			protected void doLoad()
			{
				// This editor and the three below keep the text plugin's store, the same one the
				// page set in createContents.
				setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
				super.doLoad();
			}
		};
		addField(consoleWarning);
		
		BooleanFieldEditor splitOutline = new BooleanFieldEditor("splitOutline", PreferenceMessages.getString("BasePreferences.splutfunctionsprocedures"), getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
			@Override
			protected void doLoad()
			{
				setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
				super.doLoad();
			}
		};
		addField(splitOutline);
		
		BooleanFieldEditor showLibraries = new BooleanFieldEditor("PLInResourceTree", PreferenceMessages.getString("BasePreferences.showprocedurelibraries"), getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
			@Override
			protected void doLoad()
			{
				setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
				super.doLoad();
			}
		};
		addField(showLibraries);
		BooleanFieldEditor warnOnError = new BooleanFieldEditor("warnonerror", PreferenceMessages.getString("BasePreferences.showwarningonerrors"), getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
			@Override
			protected void doLoad()
			{
				setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
				super.doLoad();
			}
		};
		addField(warnOnError);
	}
	
	/**
	 * Nothing is taken from the workbench; the store is set in createContents instead.
	 */
	public void init(IWorkbench workbench) {	
	}

}
