/*
 * Builds a preference page with five extension text fields (keys buildableext, visualext,
 * includeext, speedscript, staticfilter), a compile-on-save checkbox, three syntax-check
 * checkboxes and a build failure limit. init switches the page to the project preference store, so
 * the text fields and the limit live there. The checkboxes swap in the OEPreferences store when
 * they load, and because an editor keeps the store it was given, they also save there. On OK,
 * performOk compares the buildable and include extensions with the stored ones. Only when they
 * differ and the user confirms does it register them with the ABL content type before saving.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.project.ui.OEMessageDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Encapsulates the preferences about the file extensions to indicate the files that are relevant for build and that
 * should open in the ABL editors.
 * 
 *
 */
public class OEExtensionPreferences extends OEFieldEditorPreferencePage {
	
	/**
	 * Kept as a field, unlike the other text editors, because performOk reads its unsaved text to
	 * detect extension changes.
	 */
	private StringFieldEditor bldEd;

	
	/**
	 * Read in performOk together with bldEd; the change check compares their combined extensions.
	 */
	private StringFieldEditor incEd;
	@Override
	public void createFieldEditors() {
		
		// All groups stack in a one-column grid inside this composite, which sits in the page's
		// own field editor parent.
		Composite parent = new Composite(getFieldEditorParent(), SWT.NONE);
		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Group g1 = new Group(parent, SWT.NONE);
		g1.setText(PreferenceMessages.getString("ExtensionPreferences.extensiongrouptitle"));
		g1.setLayout(new GridLayout(1, false));
		g1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite comp1 = new Composite(g1, SWT.NONE);
		comp1.setLayout(new GridLayout(1, false));
		comp1.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		
		// addText registers each editor with the page, so its value is loaded from and stored to
		// the page's store, the project store set in init.
		bldEd = addText("buildableext", PreferenceMessages.getString("ExtensionPreferences.sourceextensions"), comp1);
		
		StringFieldEditor visEd = addText("visualext", PreferenceMessages.getString("ExtensionPreferences.visualextensions"), comp1);
		incEd = addText("includeext", PreferenceMessages.getString("ExtensionPreferences.includeextensions"), comp1);
		
		StringFieldEditor ssEd = addText("speedscript", PreferenceMessages.getString("ExtensionPreferences.speedscriptextensions"), comp1);
		StringFieldEditor staticed = addText("staticfilter", PreferenceMessages.getString("ExtensionPreferences.staticfilter"), comp1);
		
		Group g2 = new Group(parent, SWT.NONE);
		g2.setText(PreferenceMessages.getString("ExtensionPreferences.actiongrouptitle"));
		g2.setLayout(new GridLayout(1, false));
		g2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite comp2 = new Composite(g2, SWT.NONE);
		comp2.setLayout(new GridLayout(1, false));
		comp2.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		BooleanFieldEditor compileOnSave = new BooleanFieldEditor("compileonsave", PreferenceMessages.getString("ExtensionPreferences.compileonsave"), comp2) {
			// The page assigns its own store just before loading; re-pointing the store here
			// overrides that. Because the editor keeps this store, later storing and default
			// loading use it too.
			protected void doLoad() {
				setPreferenceStore(OEPreferences.getPreferenceStore());
				super.doLoad();
			};
		};
		addField(compileOnSave);
		
		// Syntax check
		Group g3 = new Group(parent, SWT.NONE);
		g3.setText("Syntax check");
		g3.setLayout(new GridLayout(1, false));
		g3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite comp3 = new Composite(g3, SWT.NONE);
		comp3.setLayout(new GridLayout(1, false));
		comp3.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		BooleanFieldEditor backgroundCheck = new BooleanFieldEditor("syntax.check.background", PreferenceMessages.getString("OEExtensionPreferences.auto_check_syntax_label"), comp3) {
			protected void doLoad() {
				setPreferenceStore(OEPreferences.getPreferenceStore());
				super.doLoad();
			};
		};
		addField(backgroundCheck);

		BooleanFieldEditor overlayMessages = new BooleanFieldEditor("syntax.check.useoverlay", PreferenceMessages.getString("OEExtensionPreferences.show_all_messages_label"), comp3) {
			protected void doLoad() {
				setPreferenceStore(OEPreferences.getPreferenceStore());
				super.doLoad();
			};
		};
		addField(overlayMessages);

		BooleanFieldEditor detailedMessages = new BooleanFieldEditor("syntax.check.details", PreferenceMessages.getString("OEExtensionPreferences.show_message_details_label"), comp3) {
			protected void doLoad() {
				setPreferenceStore(OEPreferences.getPreferenceStore());
				super.doLoad();
			};
		};
		addField(detailedMessages);

		Composite comp4 = new Composite(parent, SWT.NONE);
		comp4.setLayout(new GridLayout());
		comp4.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		OEIntegerFieldEditor maxFailures = new OEIntegerFieldEditor("build.max_failure_count", PreferenceMessages.getString("OEExtensionPreferences.max_errors_label"), comp4) {
			// Sets the same project store the page already uses, so this field stays on that store
			// whatever store the page holds.
			protected void doLoad() {
				setPreferenceStore(OEProjectPreferences.getPreferenceStore());
				super.doLoad();
			};
		};
		addField(maxFailures);
		// Passes the range 0 to Integer.MAX_VALUE, ruling out negative counts.
		maxFailures.setValidRange(0, Integer.MAX_VALUE);
		

		// getTextControl with the same parent returns the text that addText already created, so
		// these calls only fetch the controls for resizing.
		Text bldT = bldEd.getTextControl(comp1);
		Text visT = visEd.getTextControl(comp1);
		Text incT = incEd.getTextControl(comp1);
		Text ssT = ssEd.getTextControl(comp1);
		Text staticT = staticed.getTextControl(comp1);
		// Each text box gets its own GridData object with the same width hint.
		GridData gd = new GridData();
	    // A 200-pixel width hint gives all five fields the same width whatever their stored
	    // contents.
	    gd.widthHint = 200;
	    bldT.setLayoutData(gd);
	    incT.setLayoutData(new GridData(200, SWT.DEFAULT));
	    visT.setLayoutData(new GridData(200, SWT.DEFAULT));
	    ssT.setLayoutData(new GridData(200, SWT.DEFAULT));
	    staticT.setLayoutData(new GridData(200, SWT.DEFAULT));
	   
	}
	
	@Override
	protected Control createContents(Composite parent)
	{
		// Attaches the context help id to the parent before the base class builds the controls.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.OEExtensionPreferences");
		return super.createContents(parent);
	}

	@Override
	public void init(IWorkbench workbench) {
		// The base init does nothing, and the base constructor set the plugin store. This runs
		// before the field editors are initialised, so they pick up the project store instead.
		super.init(workbench);
		this.setPreferenceStore(OEProjectPreferences.getPreferenceStore());
	}
	
   /**
     * add ABL file spec at run time 
     * @param ext
     */
    private void addFileSpec(String ext) { 
        // Each comma-separated part is registered after trimming, without lower-casing; an
        // empty input gives one empty part.
        String[] exts = ext.split(",");
        // Looks up the content type by id. The loop then adds each extension as a file-extension
        // spec, so files with that extension match the type.
        IContentTypeManager contentTypeManager = Platform.getContentTypeManager();
        IContentType  contentType = contentTypeManager.getContentType("com.daltelin.pdt.text.abl");

		for (int i = 0; i < exts.length; ++i) {
			try {
				contentType.addFileSpec(exts[i].trim(), IContentType.FILE_EXTENSION_SPEC);
			}
			catch (CoreException e) {
				// A failed addition is logged, and the loop goes on with the remaining extensions.
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
		}
	}
	
	@Override
	public boolean performOk()
	{
	    // Reads the unsaved text from the fields. The stored values are read from the project
	    // preferences below, before super.performOk overwrites them.
	    String buildableExtns = bldEd.getStringValue();
	    String includeExtns = incEd.getStringValue();

	    Set<String> newExtensions = getFileExtensionSet(buildableExtns);
        newExtensions.addAll(getFileExtensionSet(includeExtns));
		
        Set<String> oldExtensions = getFileExtensionSet(OEProjectPreferences.getPreference("buildableext"));
        oldExtensions.addAll(getFileExtensionSet(OEProjectPreferences.getPreference("includeext")));
        
        boolean isSame = ((newExtensions.size() == oldExtensions.size()) && newExtensions.containsAll(oldExtensions));  
        if (!isSame) {
	        // Display.getCurrent gives a display only on the UI thread, where the preference
	        // dialog invokes performOk.
	        boolean openConfirm = OEMessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "Information!",  
	                "Initialize OpenEdge Tooling process will trigger for every project on any file extension change. Do you want to continue?");
	        if (openConfirm) {
	            // Extensions are registered with the content type before the preferences are
	            // saved, and both happen only after the user agrees.
	            addFileSpec(buildableExtns);
	            addFileSpec(includeExtns);
	            return super.performOk();
	        }
	        
	        // Declining returns true without calling super.performOk, so the dialog may close
	        // while none of this page's fields are stored, including the checkboxes and the limit.
	        return true;
        }
        else {
            return super.performOk();
        }
	}
	
	/**
	 * Converts the extensions string passed from preferences page of type comma separated values to Set<String>
	 * 
	 * @param extensions
	 * @return
	 */
	private Set<String> getFileExtensionSet(String extensions) {
	    // Null or blank input gives an empty mutable HashSet, which performOk then extends with
	    // addAll.
	    if (extensions == null || extensions.isBlank()) {
	        return new HashSet<>();
	    }
	    else {
	        // Splits on commas and lower-cases each part without trimming, so duplicates collapse.
	        // Example: "p,W,w" becomes {p, w}, "p, w" keeps " w" with its space, and a trailing
	        // comma as in "p," adds nothing because split drops trailing empty parts.
	        return Stream.of(extensions.split(","))
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet());                            
	    }
	}
}
