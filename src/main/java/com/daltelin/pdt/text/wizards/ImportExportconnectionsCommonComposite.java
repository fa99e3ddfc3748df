/*
 * Builds a group holding a checkbox table of database connection profiles, a read-only description
 * box and Select All / Deselect All buttons, and handles those widgets' events itself. The table
 * is filled from an ExportImportContentModel through ExportContentProvider and
 * ExportConnectionLabelProvider. A check-state listener registered through addListenerToTable is
 * attached only while createConnectionsTable runs, so it must be registered first. Clicking a row
 * shows that row's profile description.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.text.preferences.PreferenceMessages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Defines the common composite for import export of database connections
 *  
 *
 */
public class ImportExportconnectionsCommonComposite implements Listener {
	
	/**
	 * These widgets are package-visible and stay null until createConnectionsTable has built them.
	 */
	Text description = null;
	CheckboxTableViewer viewer;
	Table table;
	Button selectallButton;
	Button deselectButton;
	/**
	 * Held until createConnectionsTable runs; registering a listener after the table exists has no
	 * effect on that table.
	 */
	private ICheckStateListener listner;


	/**
	 * creates the connections table
	 * @param parent
	 * @return
	 */
	public Control createConnectionsTable(Composite parent,IPath path){
		Composite preferencesComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		preferencesComposite.setLayout(layout);
		preferencesComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		preferencesComposite.setFont(parent.getFont());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		preferencesComposite.setLayoutData(data);
		
		
		Group connectionsGroup = new Group(preferencesComposite, SWT.NONE);
		connectionsGroup.setText("Database Connections");
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;
		connectionsGroup.setLayout(groupLayout);
		// This two-column layout data goes to the table further down, together with a 60 pixel
		// height hint.
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 0);		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		connectionsGroup.setLayoutData(gridData);
		
		viewer = CheckboxTableViewer.newCheckList(connectionsGroup, SWT.BORDER | SWT.FULL_SELECTION);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewer.getControl().setLayoutData(layoutData);
		// The viewer only gets a check-state listener when addListenerToTable was called before
		// this method.
		if (listner != null) {
			viewer.addCheckStateListener(listner);
		}
		table = viewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		data.heightHint = 60;
		// The table is the viewer's own control, so this replaces the layout data set on the
		// viewer control above; the table keeps the two-column span and the height hint.
		table.setLayoutData(data);
		table.addListener(SWT.Selection, this);
		
		setTableColumns();
		
		viewer.setContentProvider(new ExportContentProvider());
		ExportImportContentModel dbcm = new ExportImportContentModel(null);
		ExportConnectionLabelProvider clp = new ExportConnectionLabelProvider(dbcm);	
		viewer.setLabelProvider(clp);
		viewer.setInput(dbcm);
			
		Label descriptionLabel = new Label(connectionsGroup, SWT.NONE);
		descriptionLabel.setText("Description ");
		description = new Text(connectionsGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		description.setToolTipText("Description of selected connection");
		// The description box spans both columns, sits at the bottom of its cell and asks for 50
		// pixels of height.
		data = new GridData(SWT.FILL, 
				SWT.END, true, false, 2,0);
		data.heightHint = 50;
		description.setLayoutData(data);
		
		// The two buttons fill the two columns of the row below the description.
		selectallButton = new Button(connectionsGroup, SWT.NONE);
		selectallButton.setText("Select All");
		selectallButton.addListener(SWT.Selection,this);
		
		deselectButton = new Button(connectionsGroup, SWT.NONE);
		deselectButton.setText("Deselect All");
		deselectButton.addListener(SWT.Selection, this);
		
		return preferencesComposite;
	}


	/**
	 * Sets table columns
	 */
	private void setTableColumns() {
		// The first, 32 pixel wide column holds the check boxes; the label provider receives
		// columns by this creation order, with the name column at index 1.
		TableColumn selection = new TableColumn(table, SWT.CHECK);
		selection.setWidth(32);
		
		TableColumn tc = new TableColumn(table, SWT.NONE);
		tc.setWidth(81);
		tc.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Name")); //$NON-NLS-1$

		tc = new TableColumn(table, SWT.NONE);
		tc.setWidth(73);
		tc.setText(PreferenceMessages.getString("DatabaseConnectionPreference.PhysicalName")); //$NON-NLS-1$

		tc = new TableColumn(table, SWT.NONE);
		tc.setWidth(56);
		tc.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Group")); //$NON-NLS-1$
		
		tc = new TableColumn(table, SWT.NONE);
		tc.setWidth(120);
		tc.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Parameters")); //$NON-NLS-1$
		
		tc = new TableColumn(table, SWT.NONE);
		tc.setWidth(64);
		tc.setText(PreferenceMessages.getString("DatabaseConnectionPreference.LogicalName")); //$NON-NLS-1$
		
		tc = new TableColumn(table, SWT.NONE);
		tc.setWidth(56);
		tc.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Aliases")); //$NON-NLS-1$
		
		tc = new TableColumn(table, SWT.NONE);
		tc.setWidth(82);
		tc.setText(PreferenceMessages.getString("DatabaseConnectionPreference.SQLConnection")); //$NON-NLS-1$
	}

	@Override
	public void handleEvent(Event event) {
		if(event.widget != null) {
			if(event.widget.equals(table)){
				// Only the first selected row is used; its data is cast to a
				// DatabaseConnectionProfile to read the description.
				if(table.getSelection().length >0 && table.getSelection()[0] != null)
						description.setText(((DatabaseConnectionProfile)table.getSelection()[0].getData()).getDescription());
			}else if(event.widget.equals(selectallButton)){
				// Check states are changed directly on the viewer, without a click on any row.
				viewer.setAllChecked(true);
			}else if(event.widget.equals(deselectButton)){
				viewer.setAllChecked(false);
			}
		}
	}
	/**
	 * Only stores the listener; createConnectionsTable attaches it to the viewer.
	 */
	public void addListenerToTable(ICheckStateListener listener) {
		listner = listener;	
	}
	
	/**
	 * Returns null until createConnectionsTable has run.
	 */
	public CheckboxTableViewer getViewer(){
		return viewer;
	}
}
