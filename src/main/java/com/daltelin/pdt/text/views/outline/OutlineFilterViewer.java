/*
 * Builds a checkable table listing every contributed outline filter, plus a read-only text area
 * that shows the description of the row last selected. Rows come from the manager's getFilters,
 * and the boxes start checked for the filters it reports enabled. getSelectedFilters returns the
 * checked rows for the dialog to apply. The name filter is not part of this table.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.text.OEPlugin;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The OutlineFilterViewer contains the logic for the outline filter viewer.
 * 
 */
public class OutlineFilterViewer 
{

	private CheckboxTableViewer filterViewer;
	
	private Table filterTable;
	
	private Text filterDescription;
	
	public OutlineFilterViewer(Composite parent) 
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		
		// SWT.CHECK is needed for the CheckboxTableViewer that wraps this table; the height hint
		// requests about 140 pixels.
		filterTable = new Table(comp, SWT.BORDER | SWT.CHECK);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 140;
		filterTable.setLayoutData(gd);
		
		// A single column gives the filter labels a fixed width of 220 pixels.
		TableColumn col = new TableColumn(filterTable, SWT.NONE);
		col.setWidth(220);
		
		filterViewer = new CheckboxTableViewer(filterTable);
		filterViewer.setLabelProvider(new OutlineFilterSelectionLabelProvider());
		filterViewer.setContentProvider(new OutlineFilterSelectionContentProvider());
		// Selecting a row, not checking it, drives the description. The listener reads
		// filterDescription, which is assigned further down, and it only fires on later user
		// selection.
		filterViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				IStructuredSelection sel = (IStructuredSelection)event.getSelection();
				Object element = sel.getFirstElement();
				if(element != null && element instanceof IOutlineFilter) 
				{
					IOutlineFilter filter = (IOutlineFilter)element;
					filterDescription.setText(filter.getDescription());
				}
			}
		});
		
		// The description is created on parent, not comp, so it is laid out as a sibling of the
		// table's composite in the dialog area.
		filterDescription = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 50;
		filterDescription.setLayoutData(gd);
		
		IOutlineFilter filters[] = OEPlugin.getDefault().getFilterManager().getFilters();
		// The input is set before setCheckedElements, since only elements already in the table can
		// be checked.
		filterViewer.setInput(filters);
		
		IOutlineFilter enabledFilters[] = OEPlugin.getDefault().getFilterManager().getEnabledFilters();
		filterViewer.setCheckedElements(enabledFilters);
	}
	
	/**
	 * Retrives all of the selected filters
	 * @return all of the selected filters
	 */
	public IOutlineFilter[] getSelectedFilters() 
	{
		Object checked[] = filterViewer.getCheckedElements();
		IOutlineFilter[] filtersToEnable = new IOutlineFilter[checked.length];
		for(int i = 0; i < checked.length; i++) 
		{
			// Every row comes from getFilters, so each checked element is an IOutlineFilter and
			// the cast holds.
			filtersToEnable[i] = (IOutlineFilter)checked[i];			
		}
		return filtersToEnable;
	}
}
