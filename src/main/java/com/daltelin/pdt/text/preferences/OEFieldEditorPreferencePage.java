package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Base class for preference pages. 
 * 
 *
 */
public class OEFieldEditorPreferencePage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage
{

    /**
     * Creates a grid layout page backed by the plugin preference store
     */
    public OEFieldEditorPreferencePage()
    {
        // GRID style lays field editors out in a grid and adjusts their columns to fit.
        super(FieldEditorPreferencePage.GRID);
        // Subclasses may replace this default store in init or in a field's doLoad.
        setPreferenceStore(OEPlugin.getDefault().getPreferenceStore());
    }

    /**
     * Subclasses can override this to add fields to the page
     */
    protected void createFieldEditors()
    {
    }

    /**
     * Create a full width label
     * @param text
     */
    protected void addLabel(String text)
    {
        Label label;

        // The label is assigned inside the call so fillLine receives the new widget.
        fillLine(label = new Label(getFieldEditorParent(), SWT.WRAP));
        label.setText(text);
        label.setForeground(OEPlugin.getDefault().getSharedTextColors().getColor(
                SharedTextColors.SINGLE_LINE_COMMENT));
    }

    /**
     * Add a separator to the page
     */
    protected void addSeparator()
    {
        // useLine gives the separator its own composite, so it does not take part in the field
        // editors' column layout.
        Label label = new Label(useLine(), SWT.SEPARATOR | SWT.HORIZONTAL);     
        fillLine(label);
    }
    
    /**
     * Make a control fill the full width 
     * @param obj
     */
    protected void fillLine(Object obj)
    {
    	((Control) obj).setLayoutData(getGrid());
    }
    
    /**
     * Get a default GridData for fields/label/separator
     * @return
     */
    protected GridData getGrid()
    {
    	GridData gridData = new GridData();
    	gridData.horizontalAlignment = GridData.FILL;
    	gridData.grabExcessHorizontalSpace = true;
    	// Spans three columns so a label or separator covers the full row of field editors.
    	gridData.horizontalSpan = 3;
    	gridData.widthHint = 150;
    	return gridData;
    }
    
    /**
     * Add a line of controls filling the full width
     * @return
     */
    protected Composite useLine()
    {
    	Composite composite = getFieldEditorParent();
    	// This also changes the shared field-editor parent's layout data each time it is called.
    	composite.setLayoutData(getGrid());
    	Composite comp = new Composite(composite,SWT.NONE);
    	comp.setLayout(new GridLayout());
    	comp.setLayoutData(getGrid());
        return comp;
    }

    @Override
    public void init(IWorkbench workbench)
    {
    }
    /**
     * Delegates directly; subclasses override this to add checks before the values are stored.
     */
    public boolean performOk()
    {
        boolean ret = super.performOk();

        return ret;
    }

    /**
     * Implementation of addCheckbox
     * @param key
     * @param label
     * @return
     */
    protected BooleanFieldEditor addCheckbox(String key, String label)
    {
        BooleanFieldEditor bf = new BooleanFieldEditor(key, label, getFieldEditorParent());

        addField(bf);
        return bf;
    }
    /**
     * Implementation of addCheckbox
     * @param key
     * @param label
     * @return
     */
    protected BooleanFieldEditor addCheckbox(String key, String label, Composite parent)
    {
        BooleanFieldEditor bf = new BooleanFieldEditor(key, label, parent);

        addField(bf);
        return bf;
    }
    /**
     * Implementation of addCheckbox
     * @param key
     * @param label
     * @return
     */
    protected BooleanFieldEditor addCheckbox(String key, String label, String toolTip , Composite parent)
    {
        // The subclass is needed so the button can be reached and given its tooltip before the
        // field is added.
        BooleanFieldEditorExtn bf = new BooleanFieldEditorExtn(key, label, parent);

        Button changeControl = bf.getChangeControl(parent);
        if(changeControl != null)
        	changeControl.setToolTipText(toolTip);
        
        addField(bf);
        return bf;
    }
    /**
     * Add a textbox field
     * @param key The tag within the preferences file: PDT properties
     * @param label The text to display to the user
     * @return
     */
    protected StringFieldEditor addText(String key, String label)
    {
        StringFieldEditor ed = new StringFieldEditor(key, label, getFieldEditorParent());

        addField(ed);
        return ed;
    }    
    /**
     * Add a textbox field
     * @param key
     * @param label
     * @param parent
     * @return
     */
    protected StringFieldEditor addText(String key, String label, Composite parent)
    {
        StringFieldEditor ed = new StringFieldEditor(key, label, parent);

        addField(ed);
        return ed;
    }
    /**
     * Add an integer field
     * @param key
     * @param label
     * @return
     */
    protected IntegerFieldEditor addInteger(String key, String label)
    {

        // Integer fields are created as OEIntegerFieldEditor, even though the declared return type
        // is the JFace class.
        return addInteger(key, label, getFieldEditorParent());
    }
    
    /**
     * Add an integer field
     * @param key
     * @param label
     * @param parent
     * @return
     */
    protected IntegerFieldEditor addInteger(String key, String label, Composite parent)
    {
        OEIntegerFieldEditor ed = new OEIntegerFieldEditor(key, label, parent);

        addField(ed);
        return ed;
    }
    
    /**
     * Add radio buttons
     * @param key
     * @param label
     * @param columns
     * @param labelandValues
     * @return
     */
    protected RadioGroupFieldEditor addRadio(String key, String label, int columns,
            String[][] labelandValues)
    {
        return addRadio(key, label, columns, labelandValues, getFieldEditorParent());
    }
    
    /**
     * Add radio buttons
     * @param key
     * @param label
     * @param columns
     * @param labelandValues
     * @param parent
     * @return
     */
    protected RadioGroupFieldEditor addRadio(String key, String label, int columns,
            String[][] labelandValues,Composite parent)
    {
        RadioGroupFieldEditor ed = new RadioGroupFieldEditor(key, label, columns, labelandValues,
                parent);
        addField(ed);
        return ed;
    }
    
    /**
     * class to improve its visibility out of the package
     */
    private class BooleanFieldEditorExtn extends BooleanFieldEditor {

		public BooleanFieldEditorExtn(String name, String label, Composite parent) {
			super(name, label, SWT.NONE, parent);
		}

		public Button getChangeControl(Composite parent) {
			return super.getChangeControl(parent);
		}
    	
    }
}
