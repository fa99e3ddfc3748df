package com.daltelin.pdt.project.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The IDE's message dialog; its static openError, openWarning, openInformation and openConfirm
 * are those of {@link MessageDialog}. The dialog can be resized, so that long messages can be
 * read.
 */
public class OEMessageDialog extends MessageDialog
{
	public OEMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
	{
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}
}
