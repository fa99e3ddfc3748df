package com.daltelin.pdt.project.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialogs shown from any thread: the dialog opens on the display thread and the call
 * waits for it. Without a title the dialog is titled after the kind of message.
 */
public class OEMessageUtil
{
	private static final String TITLE = "ABL Development"; //$NON-NLS-1$

	private static boolean open(final int kind, final String title, final String message)
	{
		final boolean[] result = new boolean[1];
		Display display = Display.getDefault();
		Runnable dialog = new Runnable()
		{
			public void run()
			{
				Shell shell = Display.getDefault().getActiveShell();
				result[0] = MessageDialog.open(kind, shell, title, message == null ? "" : message, SWT.NONE); //$NON-NLS-1$
			}
		};
		if (Display.getCurrent() == display) dialog.run();
		else display.syncExec(dialog);
		return result[0];
	}

	public static void message(String message)
	{
		message(TITLE, message);
	}

	public static void message(String title, String message)
	{
		open(MessageDialog.INFORMATION, title, message);
	}

	public static void messageInfo(String message)
	{
		messageInfo(TITLE, message);
	}

	public static void messageInfo(String title, String message)
	{
		open(MessageDialog.INFORMATION, title, message);
	}

	public static void messageError(String message)
	{
		messageError(TITLE, message);
	}

	public static void messageError(String title, String message)
	{
		open(MessageDialog.ERROR, title, message);
	}

	public static void messageWarning(String message)
	{
		messageWarning(TITLE, message);
	}

	public static void messageWarning(String title, String message)
	{
		open(MessageDialog.WARNING, title, message);
	}

	/**
	 * @return true when the user answers yes
	 */
	public static boolean messageQuestion(String title, String message)
	{
		return open(MessageDialog.QUESTION, title, message);
	}

	/**
	 * A yes/no question shown as a warning.
	 *
	 * @return true when the user confirms
	 */
	public static boolean messageQuestionWarning(String title, String message)
	{
		return open(MessageDialog.CONFIRM, title, message);
	}
}
