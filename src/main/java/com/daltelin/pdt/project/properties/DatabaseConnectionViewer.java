package com.daltelin.pdt.project.properties;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.daltelin.pdt.project.connection.DatabaseConnectionReference;

/**
 * A table of connection profiles: name, connection parameters and description, after a column
 * of check boxes when the profiles can be checked. Ticking a box checks its reference; the check
 * boxes and the references' checked state are also copied into each other by
 * {@link #storeCheckedItems()} and {@link #setCheckedItems()}.
 */
public class DatabaseConnectionViewer extends TableViewer
{
	public DatabaseConnectionViewer(Composite parent, int style)
	{
		this(parent, style, false);
	}

	public DatabaseConnectionViewer(Composite parent, int style, boolean checkable)
	{
		super(parent, style);
		getTable().setHeaderVisible(true);
		getTable().setLinesVisible(true);
		getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		if (checkable) column("", 24); //$NON-NLS-1$
		column("Name", 140); //$NON-NLS-1$
		column("Connection", 260); //$NON-NLS-1$
		column("Description", 160); //$NON-NLS-1$
		getTable().addListener(SWT.Selection, event -> {
			if (event.detail == SWT.CHECK && event.item.getData() instanceof DatabaseConnectionReference)
				((DatabaseConnectionReference) event.item.getData()).setChecked(((TableItem) event.item).getChecked());
		});
	}

	private void column(String text, int width)
	{
		TableColumn column = new TableColumn(getTable(), SWT.LEFT);
		column.setText(text);
		column.setWidth(width);
	}

	/**
	 * True when at least one row is checked.
	 */
	public boolean isChecked()
	{
		for (TableItem item : getTable().getItems())
		{
			if (item.getChecked()) return true;
		}
		return false;
	}

	public void setAllChecked(boolean checked)
	{
		for (TableItem item : getTable().getItems())
		{
			item.setChecked(checked);
			if (item.getData() instanceof DatabaseConnectionReference) ((DatabaseConnectionReference) item.getData()).setChecked(checked);
		}
	}

	/**
	 * Copies the check boxes into the references.
	 */
	public void storeCheckedItems()
	{
		for (TableItem item : getTable().getItems())
		{
			if (item.getData() instanceof DatabaseConnectionReference) ((DatabaseConnectionReference) item.getData()).setChecked(item.getChecked());
		}
	}

	/**
	 * Sets the check boxes from the references.
	 */
	public void setCheckedItems()
	{
		for (TableItem item : getTable().getItems())
		{
			if (item.getData() instanceof DatabaseConnectionReference) item.setChecked(((DatabaseConnectionReference) item.getData()).isChecked());
		}
	}

	@Override
	protected void inputChanged(Object input, Object oldInput)
	{
		super.inputChanged(input, oldInput);
		setCheckedItems();
	}

	@Override
	public void refresh()
	{
		super.refresh();
		setCheckedItems();
	}
}
