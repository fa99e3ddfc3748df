/*
 * Dialog with a single bordered text field for one path entry. Its value comes from slot 0 of the
 * caller's array and goes straight back there on every edit. The edit flag only chooses between
 * the edit and new titles.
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

public class EditPropathDialog extends Dialog {
	private Text fNameText;
	/**
	 * Shared with the caller; only slot 0 is read or written.
	 */
	private String[] data;
	private String title;

	public EditPropathDialog(Shell parent, String[] data, boolean edit) {
		super(parent);
		this.data = data;
		setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
		title = edit 
			? Messages.getString("EditPropathDialog.edittitle") //$NON-NLS-1$
			: Messages.getString("EditPropathDialog.newtitle"); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite ancestor) {
		Composite parent = new Composite(ancestor, SWT.NULL);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), IPropertyHelpIDs.HELP_BASE + ".EditPropathDialog"); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		parent.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData gd = new GridData();
		gd.widthHint = 350;
		// Replaces the fill-both layout data set just above, so the composite gets a
		// default-aligned cell with a 350-pixel width hint.
		parent.setLayoutData(gd);

		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doTextWidgetChanged(e.widget);
			}
		};

		createLabel(parent, Messages.getString("EditPropathDialog.pathlabel")); //$NON-NLS-1$
		fNameText = createText(parent, GridData.FILL_HORIZONTAL);
		fNameText.addModifyListener(listener);
		// Set after the listener is attached, so the initial value triggers one modify event that
		// copies it back unchanged.
		fNameText.setText(data[0]);

		applyDialogFont(parent);

		getShell().setText(title);

		return ancestor;
	}

	protected void doTextWidgetChanged(Widget w) {
		// Events from any other widget, or a null widget, leave the array untouched.
		if (w != null && w.equals(fNameText)) {
			data[0] = fNameText.getText();
		}
	}

	private static Label createLabel(Composite parent, String name) {
		Label label = new Label(parent, SWT.NULL);
		label.setText(name);
		label.setLayoutData(new GridData());
		return label;
	}

	private static Text createText(Composite parent, int style) {
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(style));
		return text;
	}

}
