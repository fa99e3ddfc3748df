/*
 * Lets the user edit a Macro in place. One ModifyListener routes every change in the name,
 * description and template fields to doTextWidgetChanged, which writes it straight back into the
 * Macro passed to the constructor, so the caller reads the result from that same object.
 * createDialogArea builds a two-column grid of labels and fields, fills the fields from the macro
 * and picks the title from the edit flag. The name row exists only when the name is modifiable,
 * and names are always stored upper-cased.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.text.editor.Macro;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 *  Dialog for editing a macro template
 */
public class EditMacroDialog extends Dialog {

	/**
	 * The macro being edited; it changes on every keystroke, not only when the dialog is
	 * confirmed.
	 */
	private final Macro fAbbreviation;
	
	private Text fNameText;
	private Text fDescriptionText;
	private Text fTemplateText;
	
	/**
	 * When false, no name field is created and fNameText stays null, so the name is never written
	 * back.
	 */
	private boolean fIsNameModifiable;
	
	/**
	 * True when editing an existing macro: it selects the edit title and gives the template field
	 * focus, while false selects the new-macro title.
	 */
	boolean edit = false;
	
	public EditMacroDialog(Shell parent, Macro Abbreviation, boolean edit, boolean isNameModifiable) {
        super(parent);
        this.edit = edit;
        // Adds resize and maximize to the default shell style so the multi-line template field can
        // be enlarged.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        fAbbreviation= Abbreviation;
        fIsNameModifiable= isNameModifiable;
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite ancestor) {
		Composite parent = new Composite(ancestor, SWT.NONE);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		PlatformUI.getWorkbench().getHelpSystem().setHelp( getShell(), 
				"com.daltelin.pdt.text.EditMacroDialog" ) ;
		
		GridLayout layout = new GridLayout();
		layout.numColumns= 2;
		parent.setLayout(layout);
		
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doTextWidgetChanged(e.widget);
			}
		};
		
		if (fIsNameModifiable) {
			createLabel(parent, PreferenceMessages.getString("EditMacromacroname"));			 //$NON-NLS-1$
			fNameText= createText(parent, GridData.FILL_HORIZONTAL);
			// The listener is attached before the text is set, so setText already fires it and the
			// initial name is stored back upper-cased; for example, myMacro becomes MYMACRO as
			// soon as the dialog opens.
			fNameText.addModifyListener(listener);
			fNameText.setText(fAbbreviation.getName());
		}
	
		
		// Description Text
		createLabel(parent, PreferenceMessages.getString("EditMacromacrodescription"));			 //$NON-NLS-1$
		fDescriptionText = new Text(parent, SWT.BORDER);
		fDescriptionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDescriptionText.addModifyListener(listener);
		
		// Pattern Text
		Label patternLabel= createLabel(parent, PreferenceMessages.getString("EditMacromacropattern"));//$NON-NLS-1$
		patternLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		fTemplateText= new Text(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gdt = new GridData(GridData.FILL_BOTH);
		// Preferred size is 450 by 200 pixels, and FILL_BOTH lets the field grow beyond that when
		// the shell is resized.
		gdt.widthHint  = 450;
		gdt.heightHint = 200;
		
		fTemplateText.setLayoutData(gdt);
		fTemplateText.addModifyListener(listener);
		
		Label filler= new Label(parent, SWT.NONE);
		filler.setLayoutData(new GridData());
		
		// As with the name, setting the text fires the listener and writes the same template back
		// into the macro, and the description below does the same.
		fTemplateText.setText(fAbbreviation.getTemplate());
		
		if(edit)
		    fTemplateText.setFocus();
		
		fDescriptionText.setText(fAbbreviation.getDescription());
		applyDialogFont(parent);
		
		
		String title = (edit) ? PreferenceMessages.getString("EditMacroedittemplatetitle") : PreferenceMessages.getString("EditMacronewtemplatetitle"); //$NON-NLS-1$ //$NON-NLS-2$
		getShell().setText(title);
		
		return ancestor;
	}
		
    /**
     * Copies the text of the changed widget into the macro being edited.
     */
    protected void doTextWidgetChanged(Widget w) {
		// A null widget or one that isn't among these fields changes nothing; without a name
		// field, fNameText is null and the name branch never matches.
		if(w != null) {
		  if(w.equals(fNameText)) {
		      // Forced to upper case before storing, so the stored name can differ from what the
		      // field shows.
		      String name = fNameText.getText().toUpperCase();
		      fAbbreviation.setName(name);
		      updateButtons();
		  }
		  else if(w.equals(fDescriptionText)) {
			  String desc = fDescriptionText.getText();
			  fAbbreviation.setDescription(desc);
		  }
		  else if(w.equals(fTemplateText)) {
		      String template = fTemplateText.getText();
			  fAbbreviation.setTemplate(template);
		  }
		}
	}
	
	private static Label createLabel(Composite parent, String name) {
		Label label= new Label(parent, SWT.NONE);
		label.setText(name);
		label.setLayoutData(new GridData());
		return label;
	}

	private static Text createText(Composite parent, int style) {
		Text text= new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(style));
		return text;
	}
	
	private void updateButtons() {
	}
}
