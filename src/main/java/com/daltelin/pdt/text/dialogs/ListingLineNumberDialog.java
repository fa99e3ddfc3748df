package com.daltelin.pdt.text.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a line number of the debug listing; ListingLineNumber then opens the source line it
 * came from. OK is enabled only for a positive number.
 */
public class ListingLineNumberDialog extends TrayDialog
{
	private Text lineText;

	private int debugListingLineNumber;

	public ListingLineNumberDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Go to Source Line"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Debug listing line number:"); //$NON-NLS-1$
		lineText = new Text(composite, SWT.BORDER | SWT.RIGHT);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 80;
		lineText.setLayoutData(gd);
		lineText.addModifyListener(e -> getButton(IDialogConstants.OK_ID).setEnabled(parseLine() > 0));
		return composite;
	}

	@Override
	public void create()
	{
		super.create();
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	private int parseLine()
	{
		try
		{
			return Integer.parseInt(lineText.getText().trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	@Override
	protected void okPressed()
	{
		debugListingLineNumber = parseLine();
		super.okPressed();
	}

	/**
	 * The line number entered, valid after the dialog was closed with OK.
	 */
	public int getDebugListingLineNumber()
	{
		return debugListingLineNumber;
	}
}
