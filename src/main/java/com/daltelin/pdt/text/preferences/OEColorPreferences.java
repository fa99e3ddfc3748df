/*
 * Preference page for the editor's syntax colors. For each color key, createFieldEditors adds one
 * OEColorFieldEditor that edits the color under that key and a bold flag under the key plus Bold.
 * It then adds a group of links to the HTML, CSS and JavaScript style pages, each shown only when
 * its bundle is installed. performOk lets the field editors store their values first and then
 * notifies the plug-in's color manager so that listeners can restyle.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.text.OEPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.framework.Bundle;

/**
 * Page for color preferences
 */
public class OEColorPreferences extends OEFieldEditorPreferencePage {
    
    /**
     * Binds the page to the plug-in's preference store at construction, before any field editor is
     * created.
     */
    public OEColorPreferences() {
        setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
    }
    
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, 
				"com.daltelin.pdt.text.OEColorPreferences" ) ;
		// The base class creates the field editor parent and calls createFieldEditors, and the
		// result is returned unchanged.
		Composite fparent = (Composite) super.createContents(parent);
		
		return fparent;
	}
	
    protected void createFieldEditors() {
    	OEPreferences.setDefaultColors();

        // Editors appear in this order, which differs from the order of COLOR_PREFERENCE_NAMES.
        addColor(IOEPreferences.COMMENT_COLOR, PreferenceMessages.getString("ColorPreferences.commentcolor"));//$NON-NLS-1$
        addColor(IOEPreferences.TYPE_COLOR, PreferenceMessages.getString("ColorPreferences.datatypecolor"));//$NON-NLS-1$
        addColor(IOEPreferences.DEFAULT_COLOR, PreferenceMessages.getString("ColorPreferences.defaultcolor"));//$NON-NLS-1$
        addColor(IOEPreferences.INCLUDE_COLOR, PreferenceMessages.getString("ColorPreferences.includecolor"));//$NON-NLS-1$
        addColor(IOEPreferences.KEYWORD_COLOR, PreferenceMessages.getString("ColorPreferences.keywordcolor"));//$NON-NLS-1$
        addColor(IOEPreferences.LITERAL_COLOR, PreferenceMessages.getString("ColorPreferences.literalcolor"));//$NON-NLS-1$
        addColor(IOEPreferences.PREPROCESSOR_COLOR, PreferenceMessages.getString("ColorPreferences.preprocessorcolor"));//$NON-NLS-1$
        addColor(IOEPreferences.PREPROCESSOR_INACTIVE_COLOR, PreferenceMessages.getString("ColorPreferences.preprocessorcolorinactive"));//$NON-NLS-1$
        addColor(IOEPreferences.DATABASE_COLOR, PreferenceMessages.getString("ColorPreferences.schemacolor"));//$NON-NLS-1$
        addColor(IOEPreferences.SPEEDSCRIPT_TAG_COLOR, PreferenceMessages.getString("ColorPreferences.speedscripttagcolor"));//$NON-NLS-1$

		
		//add link to HTML and CSS styles
		Group g = new Group(getFieldEditorParent(),SWT.NONE);
		g.setText("Color preference page"); 
		g.setLayout( new GridLayout(1,false) );
		GridData layoutData = new GridData( GridData.FILL_HORIZONTAL ) ;
        // Spans three columns of the field editor parent's grid without taking extra width.
        layoutData.horizontalSpan = 3 ;
        layoutData.grabExcessHorizontalSpace = false ;
        g.setLayoutData( layoutData ) ;
		// Each link takes the owning bundle's id, used to test whether it is present, and the
		// target page's id, used for the dialog.
		addPreferenceLink(
				"org.eclipse.wst.html.ui",
				"org.eclipse.wst.html.ui.preferences.styles",
                "<A>HTML</A>",
				g);//$NON-NLS-1$
		
		addPreferenceLink(
				"org.eclipse.wst.css.ui",
				"org.eclipse.wst.sse.ui.preferences.css.styles",
		 		"<A>CSS</A>",
		 		g);//$NON-NLS-1$
		
		//add link to js editor color pref page
        addPreferenceLink(
                "org.eclipse.wst.jsdt.ui",
                "org.eclipse.wst.jsdt.ui.preferences.JavaEditorColoringPreferencePage",
                "<A>JavaScript</A>",
                g);
    }

    private void addColor(String color, String label) {
    	// For key commentColor, the editor stores its color under commentColor and its bold flag
    	// under commentColorBold, and every editor shares the same bold label.
    	addField(new OEColorFieldEditor(color, label, 
    			color + IOEPreferences.BOLD_SUFFIX, 
                PreferenceMessages.getString("ColorPreferences.bold"), getFieldEditorParent()));//$NON-NLS-1$
    }
    
    /*
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#performOk()
     */
    public boolean performOk() {
        // Saving first means the listeners notified below read the new values; the base result is
        // returned unchanged, and listeners are notified either way.
        boolean b = super.performOk();
        OEPlugin.getDefault().getColorPreferences().fireColorChanged();
        return b;
    }
    
    /**
     * If the plugin (bundle) matching the id supplied is defined,
     * adds a link to the preference page with the supplied id to the supplied composite.
     * 
     * @param pluginId - the id of the plugin to test for existence
     * @param preferenceId - the preference page id
     * @param description - the link text
     * @param parent - the parent composite
     */
    private void addPreferenceLink(String pluginId, final String preferenceId, String description, Composite parent){
    	Bundle b = Platform.getBundle(pluginId);
    	// When the bundle is absent no link is created, so the group can end up empty.
    	if(b != null){
    		Link l = new Link(parent,SWT.NONE);
    		l.setText(description);
    		
    		l.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// The dialog is created on the current shell for this one page id, with no
					// filter list and no data.
					PreferencesUtil.createPreferenceDialogOn(getShell(), 
							preferenceId, null, null);
				}
    		});
    	}
    }
}
