package com.daltelin.pdt.text.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Summary shown after Organize USING statements ran over several files: lists the files whose
 * ambiguous type names were left for the user to resolve one by one.
 */
public class OrganizeUsingsDialog extends MessageDialog
{
	private final String[] files;

	public OrganizeUsingsDialog(Shell parentShell, String[] files)
	{
		super(parentShell, "Organize USING Statements", null, //$NON-NLS-1$
				"Some types could not be resolved uniquely. Run Organize USING Statements on each of these files to choose the types:", //$NON-NLS-1$
				MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0);
		this.files = files;
	}

	@Override
	protected Control createCustomArea(Composite parent)
	{
		List list = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		list.setItems(files);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 120;
		list.setLayoutData(gd);
		return list;
	}
}
