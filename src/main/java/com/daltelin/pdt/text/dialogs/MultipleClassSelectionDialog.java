package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.search.ICodeElementProvider;
import com.daltelin.pdt.text.wizards.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Type selection dialog that allows several types and has an Add button: each press hands the
 * current selection to the listeners given with {@link #addButtonListener(Listener)}, while the
 * dialog stays open.
 */
public class MultipleClassSelectionDialog extends ClassesSelectionDialog
{
	/**
	 * The id ClassesSelectionDialog enables and disables with the selection.
	 */
	private static final int ADD_BUTTON_ID = 1044;

	private final List<Listener> buttonListeners = new ArrayList<Listener>();

	public MultipleClassSelectionDialog(Shell parent, ICodeElementProvider elementProvider, String dialogTitle)
	{
		super(parent, elementProvider, dialogTitle);
		setMultipleSelection(true);
	}

	public void addButtonListener(Listener listener)
	{
		buttonListeners.add(listener);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		Button addButton = createButton(parent, ADD_BUTTON_ID, Messages.ClassWizardPage_add_implements_label, false);
		for (Listener listener : buttonListeners)
		{
			addButton.addListener(SWT.Selection, listener);
		}
		super.createButtonsForButtonBar(parent);
	}
}
