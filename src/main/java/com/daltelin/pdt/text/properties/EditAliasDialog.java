/*
 * Dialog with two bordered text fields, one for a virtual path and one for the real path it maps
 * to. Every edit is copied straight into a two-element array owned by the caller. That array
 * supplies the initial values in slot 0 and slot 1 and receives each change as it is typed, not
 * only when OK is pressed. The edit flag only picks which localized title the shell gets.
 */
package com.daltelin.pdt.text.properties;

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
 * Dialog for creating or editing an alias, given as a virtual path
 * and the real path it maps to.
 */
public class EditAliasDialog extends Dialog {
	private Text fNameText;
	private Text fDescriptionText;
	/**
	 * Shared with the caller and updated in place; slot 0 holds the virtual path and slot 1 the
	 * real path, so the array needs at least two elements.
	 */
	private String[] data;
	private String title = null;

	public EditAliasDialog(Shell parent, String[] data, boolean edit) {
		super(parent);
		this.data=data;
		// Adds maximize and resize to whatever style the base dialog uses.
		setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
		title = edit ? Messages.getString("EditAliasDialog.editpathtitle") :  //$NON-NLS-1$
			Messages.getString("EditAliasDialog.newpathtitle");  //$NON-NLS-1$
	}


	protected Control createDialogArea(Composite ancestor) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(),IPropertyHelpIDs.HELP_BASE+".EditWebspeedDialog"); //$NON-NLS-1$
		
		Composite parent= new Composite(ancestor, SWT.NULL);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		parent.setLayout(layout);


		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 350;
		parent.setLayoutData(gd);

		parent.setLayoutData(gd);								    
	
		ModifyListener listener= new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doTextWidgetChanged(e.widget);
			}
		};
		 
		createLabel(parent, Messages.getString("EditAliasDialog.virtualpath"));  //$NON-NLS-1$
		fNameText= createText(parent, GridData.FILL_HORIZONTAL);
		fNameText.addModifyListener(listener);
		// The listener is attached before the initial text is set, so this call fires a modify
		// event that writes the same value back into the array.
		fNameText.setText(data[0]);
		
		createLabel(parent, Messages.getString("EditAliasDialog.realpath")); //$NON-NLS-1$
		fDescriptionText= createText(parent, GridData.FILL_HORIZONTAL);
		fDescriptionText.addModifyListener(listener);
		fDescriptionText.setText(data[1]);
		
		
		applyDialogFont(parent);

		getShell().setText(title);

		return ancestor;
	}
    
	protected void doTextWidgetChanged(Widget w) {
		// Any widget other than the name field, including null, is treated as the real-path field.
		if (w!=null&&w.equals(fNameText))
			data[0]=fNameText.getText();
		else
			data[1]=fDescriptionText.getText();
	}
	
	private static Label createLabel(Composite parent, String name) {
		Label label= new Label(parent, SWT.NULL);
		label.setText(name);
		label.setLayoutData(new GridData());
		return label;
	}
	
	private static Text createText(Composite parent, int style) {
		Text text= new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(style));
		return text;
	}

}
