/*
 * Shows a resizable dialog with one labelled text field for a profile name, sharing the caller's
 * string array: the field starts with data[0], and every edit writes the current text back into
 * data[0]. The caller reads the chosen name from that same array after the dialog closes.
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

public class NewProfileDialog extends Dialog {

	private Text fNameText;
	/**
	 * Shared with the caller; only element 0 is read or written, so the array needs at least one
	 * element.
	 */
	private String[] data;
	private String title = Messages.getString("NewProfileDialog.exportprofiletitle"); //$NON-NLS-1$

	public NewProfileDialog(Shell parent, String[] data) {
		super(parent);
		this.data = data;
		// Adds maximize and resize to the default shell style so the user can enlarge the dialog.
		setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite ancestor) {
		Composite parent = new Composite(ancestor, SWT.NONE);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getShell(), "com.daltelin.pdt.text.NewProfileDialog"); //$NON-NLS-1$

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 350;
		parent.setLayoutData(gd);

		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				doTextWidgetChanged(e.widget);
			}
		};

		createLabel(parent, Messages.getString("NewProfileDialog.profilenamelabel")); //$NON-NLS-1$

		fNameText = createText(parent, GridData.FILL_HORIZONTAL);
		fNameText.addModifyListener(listener);
		// The listener is attached before the initial text is set, so this call also runs
		// doTextWidgetChanged and writes the same value back into data[0].
		fNameText.setText(data[0]);

		applyDialogFont(parent);
		getShell().setText(title);

		return ancestor;
	}

	protected void doTextWidgetChanged(Widget w) {
		// Only changes to the name field update the shared array; events from any other widget are
		// ignored.
		if (w != null && w.equals(fNameText)) {
			data[0] = fNameText.getText();
		}
	}

	private static Label createLabel(Composite parent, String name) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(name);
		label.setLayoutData(new GridData());
		return label;
	}

	/**
	 * The style argument only sets the GridData fill style; the Text widget itself always uses
	 * SWT.BORDER.
	 */
	private static Text createText(Composite parent, int style) {
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(style));
		return text;
	}
}
