/*
 * Walks the user through several element lists, one page at a time, keeping a selection array for
 * each list that survives paging. setElements must run before create for the lists to show, since
 * create displays the first page. Back and Next save the current page's selection before
 * switching, and computeResult saves the last page and returns every array as one list.
 */
package com.daltelin.pdt.text.dialogs;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.AbstractElementListSelectionDialog;

/**
 * Asks for one choice out of each of several lists, one list per page with Back and Next. The
 * result holds, for each list, the array of the elements chosen on its page (empty when none).
 */
public class MultiElementListSelectionDialog extends AbstractElementListSelectionDialog
{
	/**
	 * The outer index is the page; selections holds one array per page, parallel to elements.
	 */
	private Object[][] elements = new Object[0][];

	private Object[][] selections = new Object[0][];

	private int page;

	private String title = ""; //$NON-NLS-1$

	public MultiElementListSelectionDialog(Shell parent, ILabelProvider renderer)
	{
		super(parent, renderer);
	}

	@Override
	public void setTitle(String title)
	{
		super.setTitle(title);
		this.title = title;
	}

	public void setElements(Object[][] elements)
	{
		this.elements = elements;
		this.selections = new Object[elements.length][];
		for (int i = 0; i < elements.length; i++)
		{
			// Each page starts with its first element preselected, or with nothing when its list
			// is empty.
			selections[i] = elements[i].length > 0 ? new Object[] { elements[i][0] } : new Object[0];
		}
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite contents = (Composite) super.createDialogArea(parent);
		createMessageArea(contents);
		createFilterText(contents);
		createFilteredList(contents);
		return contents;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.BACK_ID, IDialogConstants.BACK_LABEL, false);
		createButton(parent, IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL, true);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	public void create()
	{
		super.create();
		showPage(0);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.BACK_ID || buttonId == IDialogConstants.NEXT_ID)
		{
			// The page being left is saved so that returning to it restores the choice; the
			// buttons' enabled state keeps the new page in range.
			selections[page] = getSelectedElements();
			showPage(buttonId == IDialogConstants.BACK_ID ? page - 1 : page + 1);
		}
		else
		{
			super.buttonPressed(buttonId);
		}
	}

	private void showPage(int newPage)
	{
		// With no lists there is no page to show, so page stays 0 and both navigation buttons stay
		// disabled.
		if (elements.length == 0)
		{
			getButton(IDialogConstants.BACK_ID).setEnabled(false);
			getButton(IDialogConstants.NEXT_ID).setEnabled(false);
			return;
		}
		page = newPage;
		setListElements(elements[page]);
		setSelection(selections[page]);
		// For example, title "Pick" on page index 1 of 3 lists gives "Pick (2/3)".
		getShell().setText(title + " (" + (page + 1) + "/" + elements.length + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		getButton(IDialogConstants.BACK_ID).setEnabled(page > 0);
		getButton(IDialogConstants.NEXT_ID).setEnabled(page < elements.length - 1);
	}

	@Override
	protected void computeResult()
	{
		// With no lists, selections is empty and indexing page 0 would throw.
		if (elements.length > 0)
			selections[page] = getSelectedElements();
		// Each list entry is one page's selection array, in page order.
		setResult(Arrays.asList((Object[]) selections));
	}
}
