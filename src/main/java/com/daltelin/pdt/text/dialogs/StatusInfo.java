package com.daltelin.pdt.text.dialogs;

import org.eclipse.core.runtime.Status;

/**
 * Status of a selection in the wizards' selection viewers, reported for this plug-in.
 */
public class StatusInfo extends Status
{
	public StatusInfo(int severity, String message)
	{
		super(severity, "com.daltelin.pdt.text", message); //$NON-NLS-1$
	}
}
