/*
 * Two-column JFace table of configuration variables, showing each variable's name and location.
 * createContents or createTableComposite must run before getSelection, getTable, setInput or
 * getConfigurationVariables, because those methods use the viewer these calls create. Rows come
 * from an array set through setInput. They can be read back as a name-to-location map in table
 * order.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ConfigVarTableComposite
{
	protected TableViewer viewer;

	public Control createContents(Composite composite)
	{
		Composite parentComposite = new Composite(composite, SWT.NONE);
		// The grid has two columns, but the table fills only the first cell.
		parentComposite.setLayout(new GridLayout(2, false));
		parentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createTableComposite(parentComposite);
		return parentComposite;
	}

	public Object[] getSelection()
	{
		return viewer.getTable().getSelection();
	}

	public Table getTable()
	{
		return viewer.getTable();
	}

	
	public void createTableComposite(Composite pageComposite)
	{
		// The style has no SWT.MULTI, so at most one row can be selected at a time.
		viewer = new TableViewer(pageComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = viewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addColumns(table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		viewer.setLabelProvider(new ConfigVariablesLabelProvider());
		// The array content provider turns each element of the input array into a row; the label
		// provider then treats every element as a ConfigurationVariable.
		viewer.setContentProvider(new ArrayContentProvider());
	}

	
	/**
	 * Add columns to the table.
	 * 
	 * @param table
	 */
	private void addColumns(Table table)
	{
		TableColumn tc = new TableColumn(table, SWT.LEFT);
		tc.setText(com.daltelin.pdt.project.Messages.getString("Name"));
		tc.setWidth(180);

		tc = new TableColumn(table, SWT.LEFT);
		tc.setText(com.daltelin.pdt.project.Messages.getString("Value"));
		tc.setWidth(250);
	}

	private class ConfigVariablesLabelProvider extends LabelProvider implements
			ITableLabelProvider
	{
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			// Column 0 shows the name and column 1 the location; any other index gets an empty
			// string.
			if (columnIndex == 0)
				return ((ConfigurationVariable) element).getName();
			else if (columnIndex == 1)
				return ((ConfigurationVariable) element).getLocation();
			else
				return "";
		}
	}

	public Map<String, String> getConfigurationVariables()
	{
		TableItem[] items = viewer.getTable().getItems();
		// The linked map keeps row order. If two rows share a name, the later location replaces
		// the earlier one, but the key keeps its first position.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < items.length; i++)
		{
			map.put(((ConfigurationVariable) (items[i]).getData()).getName(),
					((ConfigurationVariable) (items[i]).getData()).getLocation());
		}
		return map;
	}

	public void setInput(Object[] elements)
	{
		viewer.setInput(elements);
	}
}
