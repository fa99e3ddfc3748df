/*
 * Provides a launch configuration tab where the user picks which database connections an ABL
 * launch uses. The choice is either an explicit set of checked connection profiles or, when
 * allowed, the databases of the launch's project. initializeFrom reads the project name, the
 * use-project flag and the stored connection identifiers into a DBConnectionProjectModel that
 * becomes the viewer input. performApply writes the checked identifiers back, but only when the
 * tab is dirty. Checked state lives on the model's DatabaseConnectionReference elements and is
 * copied onto the table rows, while the initializing flag keeps listeners from marking the tab
 * dirty during updates made from code.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DBConnectionProjectContentProvider;
import com.daltelin.pdt.project.connection.DBConnectionProjectModel;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.connection.DatabaseConnectionReference;
import com.daltelin.pdt.project.properties.DatabaseConnectionViewer;
import com.daltelin.pdt.project.wizards.DBConnectionWizard;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.properties.DBConnectionProjectLabelProvider;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.sqlexplorer.AliasModel;
import net.sourceforge.sqlexplorer.plugin.SQLExplorerPlugin;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;
import net.sourceforge.squirrel_sql.fw.util.DuplicateObjectException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class DatabaseABLLaunchConfigurationTab extends
		AbstractABLLaunchConfigurationTab {
	/**
	 * Width in pixels given to the check column (index 0) after each pack, replacing its packed
	 * width.
	 */
	private static final int COL_WIDTH = 20;
	private static final String PAGE_ID = "com.daltelin.pdt.text.preferences.DatabaseConnections"; //$NON-NLS-1$
	private DatabaseConnectionViewer viewer;
	private Table table;
	private Button btnShowSelected;
	private Button btnShowAll;
	private Button showFromProject;
	private Button btnEdit;
	private Text txtDescription;
	/**
	 * Null while the show-selected filter is not installed on the viewer; filterItems relies on
	 * this to add or remove the filter only once.
	 */
	private ViewerFilter showSelectedFilter;
	/**
	 * Null while the project filter is not installed; it is used the same way as
	 * showSelectedFilter.
	 */
	private ViewerFilter databaseFilter;
	/**
	 * True while initializeFrom, setDatabases or refreshModel change widgets or the model from
	 * code, so the use-project and table selection listeners do not mark the tab dirty.
	 */
	private boolean initializing = false;
	private Image image;
	private Button btnUseProject;
	private Button btnSelectAll;
	private Button btnDeselectAll;
	/**
	 * Name of the launch's project as read by initializeFrom, or null when the attribute cannot be
	 * read; used by the project filter and by updateForUseProject.
	 */
	private String projectName;
	private Listener focusListener = new FocusListener();
	/**
	 * When false, btnUseProject and showFromProject are never created and stay null, so each use
	 * of them is guarded by this flag or a null check.
	 */
	private final boolean allowProjectDatabases;

	/**
	 * Shared by the buttons, the viewer control and the outer composite. Gaining focus shows the
	 * focused widget's description as the tab message, and losing focus clears it; both cases
	 * refresh the dialog so the message change appears.
	 */
	private class FocusListener implements Listener {
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.FocusIn:				
				handleFocusEvent(event);
				break;
			case SWT.FocusOut:
				setMessage(null);
				updateLaunchConfigurationDialog();
				break;
			}
		}
	}

	/**
	 * Keeps only references whose model element is checked; an element of any other type is
	 * hidden.
	 */
	private class ShowSelectedFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (element instanceof DatabaseConnectionReference) {
				DatabaseConnectionReference entry = (DatabaseConnectionReference) element;
				return entry.isChecked();
			}
			return false;
		}
	}
	
	/**
	 * Keeps a reference only if its profile identifier equals that of one of the launch project's
	 * connection profiles. With no project name, or a name that finds no project, every row is
	 * hidden. The project's profiles are fetched again for each element the filter is asked about.
	 */
	private class DatabaseConnectionFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (element instanceof DatabaseConnectionReference) {
				DatabaseConnectionReference dbProfile = (DatabaseConnectionReference) element;
				
				if (projectName != null && projectName.length() > 0) {
					IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel()
							.getOpenEdgeProject(projectName);
					if (oeProject != null) {
						List<DatabaseConnectionProfile> profiles = OEProjectPlugin.getDefault().getDatabaseConnectionManager()
						.getProjectDBConnectionProfiles(oeProject.getProject(), null);
					
						for (DatabaseConnectionProfile profile : profiles) {
							if (profile.getIdentifier().equals(
									dbProfile.getConnectionProfile().getIdentifier())) {
								return true;
							}
						}						
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * The icon was created in the constructor, so this tab owns it and releases it here; nulling
	 * the field makes a later dispose skip it.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		// need to release the image
		if ((image != null) && !image.isDisposed()) {
			image.dispose();
			image = null;
		}
	}

	/**
	 * Creates the tab icon up front so getImage can return it; the flag decides whether the
	 * project-database widgets are built.
	 */
	public DatabaseABLLaunchConfigurationTab(boolean allowProjectDatabases) {
		super();
		image = SharedImages.getImageDescriptor(
				"icons/16/Database-connct.gif").createImage(); //$NON-NLS-1$
		this.allowProjectDatabases = allowProjectDatabases;
	}

	/**
	 * Chooses the help text by comparing the event widget with each control in turn. A widget that
	 * matches none, such as the outer composite, leaves msg null and clears the message. A null
	 * btnUseProject or showFromProject simply fails the equals test.
	 */
	public void handleFocusEvent(Event event) {
		String msg = null;
		if (event.widget.equals(btnUseProject)) {
			msg = Messages.DatabaseABLLaunchConfigurationTab_useproject_description;
		} else if (event.widget.equals(btnShowSelected)) {
			msg = Messages.DatabaseABLLaunchConfigurationTab_showselected_description;
		} else if (event.widget.equals(btnShowAll)) {
			msg = Messages.DatabaseABLLaunchConfigurationTab_showall_description;
		} else if (event.widget.equals(showFromProject)) {
			msg = Messages.DatabaseABLLaunchConfigurationTab_showfromproject_description;
		} else if (event.widget.equals(viewer.getControl())) {
			msg = Messages.DatabaseABLLaunchConfigurationTab_dbconnectionsviewer_description;
		}
		setMessage(msg);
		updateLaunchConfigurationDialog();
	}

	public Image getImage() {
		return image;
	}
	
	/**
	 * Builds a two-column grid: the use-project check box (or a placeholder label) beside the
	 * configuration link, then the radio row, the connection table spanning both columns, the
	 * connection-string text and the button row. The viewer gets its content and label providers
	 * here but no input; initializeFrom supplies that.
	 */
	public void createControl(Composite parent) {
		Composite dbComposite = new Composite(parent, SWT.NONE);
		// Focus leaving the whole tab clears any help message shown for one of its controls.
		dbComposite.addListener(SWT.FocusOut, focusListener);
		GridLayout dbConnectionLayout = new GridLayout();
		dbConnectionLayout.numColumns = 2;
		dbConnectionLayout.marginHeight = 10;
		dbConnectionLayout.horizontalSpacing = 10;
		dbComposite.setLayout(dbConnectionLayout);
		dbComposite.setLayoutData(new GridData(SWT.BEGINNING));

		if (allowProjectDatabases) {
			// Use project databases check box
			btnUseProject = new Button(dbComposite, SWT.CHECK);
			btnUseProject
					.setText(Messages.DatabaseABLLaunchConfigurationTab_useproject_label);
			btnUseProject.addListener(SWT.FocusIn, focusListener);
			btnUseProject.addListener(SWT.FocusOut, focusListener);
			btnUseProject.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			btnUseProject.addSelectionListener(new SelectionAdapter() {
	
				public void widgetSelected(SelectionEvent e) {
					// Ignored while initializing, so restoring the check box from a configuration
					// leaves the tab clean; a user click swaps the model and marks the tab dirty.
					if (!initializing) {
						updateForUseProject(btnUseProject.getSelection());					  
						setDirty(true);
						updateLaunchConfigurationDialog();
					}
				}
			});
		} else {
			// placeholder to keep the two-column layout aligned
			new Label(dbComposite, SWT.NONE);
		}
		
		Link link = new Link(dbComposite, SWT.NONE);
		link.setFont(dbComposite.getFont());
		link.setText("<A>Configure database connections</A>"); //$NON-NLS-1$
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		link.setLayoutData(data);
		link.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// The preference dialog is limited to the database connection page and blocks
				// until closed. refreshModel then rebuilds the list so added, removed or edited
				// connections show up, and rows that were checked stay checked.
				PreferencesUtil.createPreferenceDialogOn(
						DatabaseABLLaunchConfigurationTab.this.getShell(),
						PAGE_ID, new String[] { PAGE_ID }, null).open();
				refreshModel();
			}
		});
		
		// Create composite for radio buttons
		Composite dbRadio = new Composite(dbComposite, SWT.NONE);
		GridLayout dbRadioLayout = new GridLayout();
		dbRadioLayout.marginHeight = 0;
		dbRadioLayout.numColumns = 3;
		dbRadio.setLayout(dbRadioLayout);
		data = new GridData(SWT.BEGINNING);
		data.verticalIndent = 10;
		dbRadio.setLayoutData(data);
		
		// radio button to show only the selected connections
		btnShowSelected = new Button(dbRadio, SWT.RADIO);
		btnShowSelected
				.setText(Messages.DatabaseABLLaunchConfigurationTab_showselected_label);
		btnShowSelected.addListener(SWT.FocusIn, focusListener);
		btnShowSelected.addListener(SWT.FocusOut, focusListener);
		GridData gd = new GridData(SWT.BEGINNING);
		btnShowSelected.setLayoutData(gd);
		// Show-selected is the starting filter, so a fresh tab lists only checked connections.
		btnShowSelected.setSelection(true);
		// Switching to this radio button re-filters, and filterItems reads the current selection
		// state.
		btnShowSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				filterItems();
			}
		});

		// radio button to show all connections
		btnShowAll = new Button(dbRadio, SWT.RADIO);
		btnShowAll
				.setText(Messages.DatabaseABLLaunchConfigurationTab_showall_label);
		btnShowAll.addListener(SWT.FocusIn, focusListener);
		btnShowAll.addListener(SWT.FocusOut, focusListener);
		gd = new GridData(SWT.BEGINNING);
		btnShowAll.setLayoutData(gd);
		btnShowAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				filterItems();
			}
		});

		if (allowProjectDatabases) {
		  // radio button to show the project's connections
		  showFromProject = new Button(dbRadio, SWT.RADIO);
		  showFromProject
				.setText(Messages.DatabaseABLLaunchConfigurationTab_showfromproject_label);
		  showFromProject.addListener(SWT.FocusIn, focusListener);
		  showFromProject.addListener(SWT.FocusOut, focusListener);
		  gd = new GridData(SWT.BEGINNING);
		  showFromProject.setLayoutData(gd);
		  showFromProject.addSelectionListener(new SelectionAdapter() {
			  public void widgetSelected(SelectionEvent e) {
				  filterItems();
			  }
		  });
		}

		// Create database alias table viewer
		viewer = new DatabaseConnectionViewer(dbComposite, SWT.CHECK
				| SWT.FULL_SELECTION | SWT.BORDER,
				true);
		table = viewer.getTable();
		viewer.getControl().addListener(SWT.FocusIn, focusListener);
		viewer.getControl().addListener(SWT.FocusOut, focusListener);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 400;
		gd.horizontalSpan = 2;
		table.setLayoutData(gd);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Every selection change refreshes the connection string and the Edit button. Only
				// a check-box toggle on a row backed by a DatabaseConnectionReference, made
				// outside initialization, marks the tab dirty.
				refreshConnectionString();

				if (!initializing) {
					if (e.detail == SWT.CHECK) {
						// Refresh checked
						Object data = e.item;
						if (data instanceof TableItem) {
							TableItem ti = (TableItem) data;
							Object tid = ti.getData();
							if (tid instanceof DatabaseConnectionReference) {
								setDirty(true);
								updateLaunchConfigurationDialog();
							}
						}
					}
				}
			}
		});

		table.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {

				// Saves the visual column order as comma-separated indices under the key
				// createControl reads back when the table is next built; for example, order {0, 2,
				// 1} is stored as "0,2,1".
				IPreferenceStore prefs = SQLExplorerPlugin.getDefault()
						.getPreferenceStore();

				// Get the order of the table columns and then stash away in
				// pref store
				int[] tableOrder = table.getColumnOrder();

				// Set the order of table columns
				StringBuffer columnList = new StringBuffer();
				for (int i = 0; i < tableOrder.length; i++) {
					int j = tableOrder[i];
					// A comma goes before every index except the first.
					columnList.append((columnList.length() > 0) ? "," : ""); //$NON-NLS-1$ //$NON-NLS-2$
					columnList.append(j);
				}
				prefs.setValue("dbconnectionpropertycolumns", columnList.toString()); //$NON-NLS-1$
			}
		});

		table.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {
				// Double-clicking toggles the check mark on the first selected row.
				TableItem[] selectedItems = table.getSelection();
				if (selectedItems != null && selectedItems.length > 0) {					
					TableItem item = table.getSelection()[0];
					if (item != null) {
						item.setChecked(!item.getChecked());
					}
				}
			}
		});

		// The label and the read-only text below it show the connection string of the selected
		// connection.
		Label connectionString = new Label(dbComposite, SWT.NONE);
		connectionString
				.setText(Messages.DatabaseABLLaunchConfigurationTab_connectionstring_label);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 2;
		connectionString.setLayoutData(gd);

		txtDescription = new Text(dbComposite, SWT.BORDER | SWT.READ_ONLY
				| SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.LEFT);
		gd = new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1);
		gd.verticalAlignment = SWT.TOP;
		gd.heightHint = 50;
		gd.horizontalSpan = 2;
		gd.verticalIndent = -3;
		txtDescription.setLayoutData(gd);
		txtDescription.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// A multi-line text keeps the Tab key by default; allowing TAB_NEXT lets focus
				// move on to the button row instead of staying in this read-only field.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					e.doit = true;
				}
			}
		});

		// Create composite for control buttons
		Composite btnComposite = new Composite(dbComposite, SWT.NONE);
		GridLayout btnLayout = new GridLayout();
		btnLayout.marginHeight = 0;
		btnLayout.marginWidth = 0;
		btnLayout.numColumns = 3;
		btnLayout.horizontalSpacing = 10;
		btnComposite.setLayout(btnLayout);
		gd = new GridData(SWT.BEGINNING);
		btnComposite.setLayoutData(gd);

		// Select All, Deselect All and Edit share one three-column row, each with the same width
		// hint.
		btnSelectAll = new Button(btnComposite, SWT.NONE);
		btnSelectAll
				.setText(Messages.DatabaseABLLaunchConfigurationTab_selectall_label);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		gd.widthHint = 70;
		btnSelectAll.setLayoutData(gd);
		btnSelectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setConnectionsCheckState(true);
			}
		});

		btnDeselectAll = new Button(btnComposite, SWT.NONE);
		btnDeselectAll
				.setText(Messages.DatabaseABLLaunchConfigurationTab_deselectall_label);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		gd.widthHint = 70;
		btnDeselectAll.setLayoutData(gd);
		btnDeselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setConnectionsCheckState(false);
			}
		});

		btnEdit = new Button(btnComposite, SWT.NONE);
		btnEdit.setText(Messages.DatabaseABLLaunchConfigurationTab_edit_label);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		gd.widthHint = 70;
		btnEdit.setLayoutData(gd);
		btnEdit.setEnabled(false); // disabled until a DB is selected
		btnEdit.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				lauchEditWizard(dbComposite);
			}
		});

		viewer.setContentProvider(new DBConnectionProjectContentProvider());

		// Column 0 is the check column: it gets a fixed width and stays in place, while the other
		// columns can be dragged to new positions.
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
			if (i == 0) { // For CHECK column
				table.getColumn(i).setWidth(COL_WIDTH);
			}
			if (i > 0) { // Checked column not moveable
				table.getColumn(i).setMoveable(true);
			}
		}

		IPreferenceStore prefs = SQLExplorerPlugin.getDefault()
				.getPreferenceStore();
		String tableOrder = prefs
				.getString("dbconnectionpropertycolumns"); //$NON-NLS-1$
		if (tableOrder != null) {
			// parse the comma-separated string in to integer array
			// required by Table.setColumnOrder
			String[] tableOrderArray = tableOrder.split(","); //$NON-NLS-1$
			int[] arr = new int[tableOrderArray.length];
			// Any token that is not an integer, such as a blank value from a preference that was
			// never saved, clears this flag and the stored order is skipped, leaving the default
			// order.
			boolean arrayOK = true;
			for (int i = 0; i < tableOrderArray.length; i++) {
				try {
					arr[i] = Integer.parseInt(tableOrderArray[i]);
				} catch (NumberFormatException e) {
					arrayOK = false;
					break;
				}
			}
			if (arrayOK) {
				table.setColumnOrder(arr);
			}
		}

		// attaches a label provider that handles the checkmark column name
		// (using model's isChecked()) and provides the values for other columns
		viewer.setLabelProvider(new DBConnectionProjectLabelProvider());

		// hides deselected rows
		filterItems();

		// pack the columns again (memorized widths might be too small)
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
			if (i == 0) { // For CHECK column
				table.getColumn(i).setWidth(COL_WIDTH);
			}
		}
			
		// Ties the tab to its help context so the help key opens the matching page.
		PlatformUI.getWorkbench().getHelpSystem()
			.setHelp(dbComposite, "com.daltelin.pdt.text.launchdatabasetab"); //$NON-NLS-1$
		
		setControl(dbComposite);
	}

	/**
	 * Sets the viewer input to the project's connection model when useProject is true and a
	 * project name is known, and otherwise to the model of installed connections. The table and
	 * the select buttons are disabled in project mode because the project decides the databases.
	 * refreshConnectionString may enable Edit for a selected row, so the final step must come
	 * after it to keep Edit off in project mode.
	 */
	protected void updateForUseProject(boolean useProject) {
		DBConnectionProjectModel dbcpm = null;
		if (useProject) {			
			// Use project database (or databases)
			if (projectName != null) {
				// Get correct model based on project name
				IProject project = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(projectName);
				if (project != null) {
					dbcpm = new DBConnectionProjectModel(project);
				}
			} else {
				dbcpm = new DBConnectionProjectModel(null);
			}
		} else {
			// Use installed Database connections
			dbcpm = new DBConnectionProjectModel(null);						
		}
		
		viewer.setInput(dbcpm);
		filterItems();
		refreshConnectionString();
		table.setEnabled(!useProject);
		btnDeselectAll.setEnabled(!useProject);
		btnSelectAll.setEnabled(!useProject);
		
		if (useProject) {
			btnEdit.setEnabled(false);
		}
	}
	
	public String getName() {
		return Messages.DatabaseABLLaunchConfigurationTab_tab_title;
	}
	
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Set for the whole load so that widget and model changes made here leave the tab clean;
		// the final setDirty(false) confirms that state.
		initializing = true;
		
		// Get the Project name
		try {
			// On a read failure the name falls back to null, and the project filter and
			// updateForUseProject then act as if no project were named.
			projectName = configuration.getAttribute(
					"abl.debug.ATTR_ABL_PROJECT_NAME", (String) null); //$NON-NLS-1$
		} catch (CoreException e) {
			projectName = null;
		}
		
		boolean useProjectDBs = false;
		try {
			useProjectDBs = configuration.getAttribute(
					"abl.databases.USE_PROJECT", false); //$NON-NLS-1$
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
		
		// Set project databases check box
		if (allowProjectDatabases) {
			btnUseProject.setSelection(useProjectDBs);		
		}
		
		if (useProjectDBs) {
			// Handle the update of the model and button states
			updateForUseProject(useProjectDBs);
		} else {
						
			// Explicit-selection mode re-enables whatever an earlier project-mode load disabled,
			// then checks each installed connection whose identifier is listed.
			table.setEnabled(true);
			btnDeselectAll.setEnabled(true);
			btnSelectAll.setEnabled(true);
			// Get the set of connection identifiers for the ABL_DATABASES
			List connectionNames = null;
			try {
				connectionNames = configuration.getAttribute(
						"abl.databases.ABL_DATABASES", (List) null); //$NON-NLS-1$
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
			}
	
			DBConnectionProjectModel dbcpm = new DBConnectionProjectModel(null);			
			DatabaseConnectionReference[] elements = dbcpm.getElements();
			
			// Example: stored identifiers {a, c} against installed elements a, b, c check a and c
			// and leave b unchecked. A stored identifier with no installed match is dropped
			// without any message.
			if (connectionNames != null) {
				for (Object object : connectionNames) {
	
					String connectionIdentifier = (String) object;
	
					for (DatabaseConnectionReference dcp : elements) {
	
						if (dcp.getConnectionProfile().getIdentifier()
								.equals(connectionIdentifier)) {
							// Found matching name
							dcp.setChecked(true);
						}
					}
				}
			}
			viewer.setInput(dbcpm);						
		}
		
		// Runs after the input is set, so the active filter, the row check marks, the connection
		// string and the Edit button all reflect the loaded configuration.
		filterItems();
		refreshConnectionString();
		setDirty(false);
		initializing = false;
	}
	
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Nothing is written unless something changed since the last load or apply.
		if (isDirty()) {
			// Save whether the project databases are used
			boolean useProjectDbs = false;
			if (allowProjectDatabases) {
				// Without the check box, the project flag is always written as false.
				useProjectDbs = btnUseProject.getSelection();
			}
			configuration.setAttribute("abl.databases.USE_PROJECT", useProjectDbs); //$NON-NLS-1$
						
			// Save the selected connection profile identifiers
			if (!useProjectDbs) {
				List<String> connectionIdentifiers = new ArrayList<String>();
				// Iterates over every model element, so a checked profile hidden by a filter is
				// saved as well.
				for (DatabaseConnectionReference dcp : ((DBConnectionProjectModel) viewer.getInput()).getElements()) {
					if (dcp.isChecked()) {
						connectionIdentifiers.add(dcp.getConnectionProfile().getIdentifier());
					}
				}
			
				// An empty selection removes the list attribute instead of storing an empty list,
				// because setting a String attribute to null removes it from the working copy.
				if (connectionIdentifiers.size() > 0) {
					configuration.setAttribute("abl.databases.ABL_DATABASES", connectionIdentifiers); //$NON-NLS-1$
				} else {
					configuration.setAttribute("abl.databases.ABL_DATABASES", (String)null); //$NON-NLS-1$
				}
			} else {
				// When the 'Use project databases' is selected, the 
				// launch configuration does not need an entry for the databases.
				configuration.setAttribute("abl.databases.ABL_DATABASES", (String)null); //$NON-NLS-1$
			}
			
			// Clearing the flag stops the next apply from rewriting unchanged attributes.
			this.setDirty(false);
		}
	}
	
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// no defaults to set
	}

	protected void setDatabases(List<DatabaseConnectionReference> databases) {
		
		// Held true for the update so that selection listeners fired meanwhile are ignored; this
		// method marks the tab dirty itself at the end.
		initializing = true;
		// Redraw is paused while every reference is reset and the given ones, matched by equals,
		// are checked; the finally block turns redraw back on even if a step throws.
		viewer.getTable().setRedraw(false);
		try {
			DBConnectionProjectModel dbcpm =(DBConnectionProjectModel) viewer.getInput();
			DatabaseConnectionReference[] elements = dbcpm.getElements();
			// uncheck all entries first
			for (DatabaseConnectionReference dcp : elements) {
				dcp.setChecked(false);
			}

			// check the entries that need to be checked
			for (DatabaseConnectionReference profile : databases) {
								
				for (DatabaseConnectionReference dcp : elements) {
					if (dcp.equals(profile)) {
						dcp.setChecked(true);
					}
				}
			}
	
		} finally {
			viewer.getTable().setRedraw(true);
		}
		refreshConnectionString();
		setDirty(true);
		initializing = false;
	}
	
	/**
	 * Used to update the filtered view when the selected filter options change.
	 */
	protected void filterItems() {
		// Show selected
		if (btnShowSelected.getSelection()) {
			// Add a filter to show only selected database profiles
			if (showSelectedFilter == null) {
				// The field doubles as the installed marker, so selecting this radio again does
				// not add a second filter instance.
				showSelectedFilter = new ShowSelectedFilter();
				viewer.addFilter(showSelectedFilter);
			}
		} else {
			// Remove the filter if in place
			if (showSelectedFilter != null) {
				// Nulling the field lets the next switch back create and add a new filter.
				viewer.removeFilter(showSelectedFilter);
				showSelectedFilter = null;
			}
		}

		// SWT radio buttons in one composite are mutually exclusive, so at most one of the two
		// filters is installed at a time, and Show all leaves neither.
		if (allowProjectDatabases) {
		
		// Set the filter for project database profiles
		if (showFromProject.getSelection()) {
			if (databaseFilter == null) {
				databaseFilter = new DatabaseConnectionFilter();
				viewer.addFilter(databaseFilter);
			}
		} else {
			if (databaseFilter != null) {
				viewer.removeFilter(databaseFilter);
				databaseFilter = null;
			}			
		}
		}
			
		IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
		
		// With no row selected, Edit is disabled; with a selection, it is enabled only outside
		// project mode. When the project option is absent, a selection leaves Edit as
		// refreshConnectionString last set it.
		if (sel.getFirstElement() == null) {
			btnEdit.setEnabled(false);
		} else if (allowProjectDatabases) {
			btnEdit.setEnabled(!btnUseProject.getSelection());
		}
		// Makes the shown check marks match each element's isChecked after the filter change.
		updateTableCheckState();
	}

	/**
	 * Set the check state on the table and in the model associated to the specified
	 * boolean value
	 * 
	 * @param stateIsChecked 
	 */
	private void setConnectionsCheckState(boolean stateIsChecked) {
		
		// Only rows currently in the table are changed, so connections hidden by a filter keep
		// their state. Example: with three visible rows, two of them checked, Select All changes
		// just the third row, sets the tab dirty and refreshes the dialog once; if all three were
		// already checked, nothing is marked dirty.
		TableItem[] items = table.getItems();
		
		// set to the passed value
		boolean needsupdate = false;
		for (int i = 0; i < items.length; i++) {
			Object obj = items[i].getData();
			if (obj instanceof DatabaseConnectionReference) {
				DatabaseConnectionReference reference = (DatabaseConnectionReference) obj;
				if (reference.isChecked() != stateIsChecked) {
					reference.setChecked(stateIsChecked);
					items[i].setChecked(stateIsChecked);
					setDirty(true);
					needsupdate = true;
				}
			}
		}
		if (needsupdate) {
			updateLaunchConfigurationDialog();
		}
	}

	private void refreshModel() {
		// Listener-driven dirty marking is held off while the model is replaced.
		initializing = true;
		// Save entries checked
		List<DatabaseConnectionReference> oldProfiles = new ArrayList<DatabaseConnectionReference>();
		DBConnectionProjectModel dbcpm = (DBConnectionProjectModel)viewer.getInput();
		DatabaseConnectionReference[] elements = dbcpm.getElements();
		for (DatabaseConnectionReference object : elements) {
			DatabaseConnectionReference dbc = object;
			if (dbc.isChecked()) {
				oldProfiles.add(dbc);
			}
		}

		// The new model always comes from installed connections. Each new reference is checked
		// when an equal reference was checked before, so check marks survive the rebuild by
		// equality rather than by identity.
		dbcpm = new DBConnectionProjectModel(null);
		elements = dbcpm.getElements();
		for (DatabaseConnectionReference newProfile : elements) {
			newProfile.setChecked(oldProfiles.contains(newProfile));
		}
		viewer.setInput(dbcpm);
		// The table check marks and the connection string are refreshed from the new model.
		updateTableCheckState();
		refreshConnectionString();
		initializing = false;
	}

	private void lauchEditWizard(Composite dbComposite) {
		// Edits the first selected connection in a wizard; nothing is written if there is no
		// selection or the wizard is not finished with OK.
		DatabaseConnectionReference dbcp = (DatabaseConnectionReference) ((IStructuredSelection) viewer
				.getSelection()).getFirstElement();

		if (dbcp == null)
			return;

		DBConnectionWizard dbConnectionWizard = new DBConnectionWizard(dbcp.getConnectionProfile(), "Edit"); //$NON-NLS-1$
		WizardDialog dlg = new WizardDialog(dbComposite.getShell(), dbConnectionWizard);
		int rc = dlg.open();

		if (rc == WizardDialog.OK) {
			// Rebuild the profile list with the edited profile replacing the old one
			List<DatabaseConnectionProfile> profileList = new ArrayList<DatabaseConnectionProfile>();
			DatabaseConnectionProfile[] dbConnectionProfiles = OEProjectPlugin.getDefault().
					getDatabaseConnectionManager().getDatabaseConnectionProfiles();

			if (dbConnectionProfiles != null) {

				// Profiles with the edited identifier, compared without case, are left out so the
				// edited profile replaces them. Example: stored A, B, C with B edited gives A, C,
				// B once the edited profile is appended below.
				for (int i = 0; i < dbConnectionProfiles.length; i++) {
					DatabaseConnectionProfile profile = dbConnectionProfiles[i];

					if (!profile.getIdentifier().equalsIgnoreCase(dbcp.getConnectionProfile().getIdentifier())) {					  
						profileList.add(profile);
					}
				}

				// Make sure that the ISQLAlias object is not null before adding.
			  ISQLAlias aliasToBeAdded = dbcp.getConnectionProfile().getSqlAliasObject();
        // A profile that carries a SQL alias object has it registered in the alias model and then
        // keeps only the alias identifier. A duplicate alias is reported, and its identifier is
        // still recorded.
        if(aliasToBeAdded != null) {
          try {
            AliasModel aliasModel = SQLExplorerPlugin.getDefault().getAliasModel();
            aliasModel.addAlias(aliasToBeAdded);
          } catch (DuplicateObjectException excp) {
            SQLExplorerPlugin.error("Duplicate Exception", excp);
          }
          dbcp.getConnectionProfile().setSqlIdentifier(aliasToBeAdded.getIdentifier().toString());
          dbcp.getConnectionProfile().setSqlAliasObject(null);
        }
				
				profileList.add(dbcp.getConnectionProfile());
			} 

			// The whole profile list is written back, then refreshModel reloads it while keeping
			// the check marks.
			OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeDatabaseConnectionFile(profileList);
			refreshModel();
		}
	}

	private void refreshConnectionString() {
		// Shows the first selected connection's connection string and enables Edit; with no
		// selection the text is emptied and Edit is disabled. Callers that must keep Edit off,
		// such as updateForUseProject, disable it after this call.
		DatabaseConnectionReference dbcp = (DatabaseConnectionReference) ((IStructuredSelection) viewer
				.getSelection()).getFirstElement();
		
		if (dbcp != null) {
			txtDescription.setText(dbcp.getConnectionProfile().getConnectionStringUI());
			btnEdit.setEnabled(true);
		} else {
			txtDescription.setText(""); //$NON-NLS-1$
			btnEdit.setEnabled(false);
		}
	}

	public void setUseProjectDatabases(boolean useProjectDatabases) {
		// Lets callers set project-database mode from code. It does nothing when the check box was
		// never created, and it does not mark the tab dirty.
		if (btnUseProject != null) {
			btnUseProject.setSelection(useProjectDatabases);
			updateForUseProject(useProjectDatabases);
		}
	}
	
	protected void updateTableCheckState() {
		/** update the state of the line to check the selected items */
		TableItem[] tableItems = table.getItems();
		// Copies each row's check mark from its element's isChecked, casting every row's data to
		// DatabaseConnectionReference.
		for (TableItem item : tableItems) {
			DatabaseConnectionReference dbProfile = (DatabaseConnectionReference) item.getData();
			item.setChecked(dbProfile.isChecked());
		}
	}
}
