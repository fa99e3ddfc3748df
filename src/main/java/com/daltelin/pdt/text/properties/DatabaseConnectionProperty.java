/*
 * Lets the user pick which database connection profiles are assigned to a project, or to the
 * shared AVM when the page is not a project property page. createContents builds a check-box table
 * over a DatabaseConnectionViewer fed by a DBConnectionProjectModel and records the entries
 * checked at open time. Two radio buttons add or remove a filter that hides unchecked rows, and
 * select all, deselect all, double click and an edit wizard change check state or the stored
 * profiles. performOk compares the checked set with the opening snapshot and, if it differs or a
 * profile was edited, writes the mapping file and then restarts or starts the owner's databases.
 * The listener registered with OEPropertyPageUIManager in createContents is removed in dispose,
 * and a "use workspace AVM" button on another page can disable the table through handleEvent.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.RestartRuntimeJob;
import com.daltelin.pdt.project.connection.DBConnectionProjectContentProvider;
import com.daltelin.pdt.project.connection.DBConnectionProjectModel;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.connection.DatabaseConnectionReference;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.properties.DatabaseConnectionViewer;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.project.wizards.DBConnectionWizard;
import com.daltelin.pdt.text.OEutil;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.sqlexplorer.AliasModel;
import net.sourceforge.sqlexplorer.plugin.SQLExplorerPlugin;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;
import net.sourceforge.squirrel_sql.fw.util.DuplicateObjectException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The page is passed to OEPropertyPageUIManager as a listener, so handleEvent receives widget
 * events raised on other property pages of the same project.
 */
public class DatabaseConnectionProperty extends AbstractSharedOEPropertyPage {	
  /**
   * Width forced on column 0 after every column is packed; the other columns keep their packed
   * widths.
   */
  private static final int COL_WIDTH = 20;
  DatabaseConnectionViewer viewer;
  Table table;
  Button btnConfigure;

  Button btnShowSelected;
  Button btnShowAll;
  Button btnEdit;
  private Button btnSelectAll;
  private Button btnDeselectAll;
  private Link link;

  Text txtDescription;
  ViewerFilter filter;

  DBConnectionProjectModel dbcpm;
  /**
   * Snapshot of the references checked when the page was built; it is filled only in
   * createContents and is what assignmentChanged compares against, using the references' equals
   * through contains.
   */
  List<DatabaseConnectionReference> originalAssignedList = new ArrayList<DatabaseConnectionReference>();
  /**
   * Set once the edit wizard finishes with OK, so performOk rewrites the mapping file even when
   * the checked set is unchanged.
   */
  boolean isConnectionEdited = false;

  /**
   * The id of the Database Connections preference page
   */
  private static final String PAGE_ID = "com.daltelin.pdt.text.preferences.DatabaseConnections";
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  protected Control createContents(Composite parent) {
    createOEPropertyStore();
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpContextId());
    noDefaultAndApplyButton(); 
    
    // Add the Database UI
    final Composite dbComposite = new Composite(parent, SWT.NONE);
    GridLayout dbConnectionLayout = new GridLayout();
    dbConnectionLayout.numColumns = 2;
    dbConnectionLayout.marginHeight = 10;
    dbConnectionLayout.horizontalSpacing = 10;

    dbComposite.setLayout(dbConnectionLayout);
    // displays at left
    dbComposite.setLayoutData(new GridData(GridData.BEGINNING));

    // Add the link
    link = new Link(dbComposite, SWT.NONE);
    link.setFont(dbComposite.getFont());
    link.setText("<A>Configure database connections</A>");
    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
    data.horizontalSpan = 2;
    link.setLayoutData(data);
    // Opens the preferences dialog restricted to the single Database Connections page; the page
    // list passed in filters the dialog down to that one id.
    link.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        // OPEN>Window>Preferences>Database Connections
        PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(getShell(), PAGE_ID, new String[] { PAGE_ID }, null);
        pref.open();
        // The body of the dialogue displays the active connections
        // need to call to reflect changes.
        if (!getControl().isDisposed()) {
          refreshModel();
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        // No need to implement this 
      }
    });
    
    // Add radio buttons to filter connections

    Composite dbRadio = new Composite(dbComposite, SWT.NONE);
    GridLayout dbRadioLayout = new GridLayout();
    dbRadioLayout.marginHeight = 0;
    dbRadioLayout.numColumns = 2;

    dbRadio.setLayout(dbRadioLayout);

    data = new GridData(GridData.BEGINNING);
    data.verticalIndent = 10;
    dbRadio.setLayoutData(data);
    
    btnShowSelected = new Button(dbRadio, SWT.RADIO);
    btnShowSelected.setText(Messages.getString("DatabaseConnection.ShowSelected"));
    GridData gd = new GridData(GridData.BEGINNING);
    btnShowSelected.setLayoutData(gd); 
    btnShowSelected.setSelection(true);
    btnShowSelected.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e) {
        filterItems();
      }

      public void widgetSelected(SelectionEvent e) {
        // No need to implement this
      }
    });
    
    btnShowAll = new Button(dbRadio, SWT.RADIO);
    btnShowAll.setText(Messages.getString("DatabaseConnection.ShowAll"));
    gd = new GridData(GridData.BEGINNING);
    btnShowAll.setLayoutData(gd);

    // SWT also sends a selection event to a radio button when it loses its selection, so this
    // listener runs when the user switches either way; filterItems then reads btnShowSelected to
    // pick the view.
    btnShowAll.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
    	  // No need to implement this
      }

      public void widgetSelected(SelectionEvent e) {
        filterItems();
      }
    });
    viewer = new DatabaseConnectionViewer(dbComposite, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER, true);
    
    table = viewer.getTable();
    gd = new GridData(GridData.FILL_BOTH);
    gd.widthHint = 400;
    gd.horizontalSpan = 2;
    table.setLayoutData(gd);    

    // Each change of row selection shows that row's connection string and turns the Edit button on
    // or off.
    table.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        refreshConnectionString();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        // No need to implement this
      }
    });

    // Column order is saved when the table goes away and read back near the end of createContents.
    // For a display order of columns 0, 2, 1 the stored value is "0,2,1".
    table.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        IPreferenceStore prefs = SQLExplorerPlugin.getDefault().getPreferenceStore();
        
        int[] tableOrder = table.getColumnOrder();
        StringBuffer columnList = new StringBuffer();
        for (int i = 0; i < tableOrder.length; i++) {
          int j = tableOrder[i];
          // Writes a comma only once something has been appended, so there is no leading
          // separator.
          columnList.append(columnList.length() > 0 ? "," : ""); 
          columnList.append(j);
        }
        prefs.setValue("dbconnectionpropertycolumns", columnList.toString());
      }
    });
    
    table.addMouseListener(new MouseListener() {
      public void mouseDoubleClick(MouseEvent e) {
        TableItem[] items = table.getSelection();
        // Only the first selected row is toggled, and its new check state is copied onto the
        // reference so that filterItems and performOk, which read the model rather than the table,
        // see it.
        if (items != null && items.length > 0) {
          TableItem item = items[0];
          if (item != null) {
            item.setChecked(!item.getChecked());
            if (item.getData() instanceof DatabaseConnectionReference) {
              DatabaseConnectionReference profile = (DatabaseConnectionReference)item.getData(); 
              profile.setChecked(item.getChecked());
            }              
          }
        }
      }

      public void mouseDown(MouseEvent e) {
        // No need to implement this
      }

      public void mouseUp(MouseEvent e) {
        // No need to implement this
      }
    });
    
    Label connectionString = new Label(dbComposite, SWT.NONE);
    connectionString.setText(Messages.getString("DatabaseConnection.ConnectionString"));
    gd = new GridData(GridData.BEGINNING);
    gd.horizontalSpan = 2;
    connectionString.setLayoutData(gd);
        
    // add the read-only connection string text.
    txtDescription = new Text(dbComposite, SWT.BORDER | SWT.LEFT | SWT.MULTI
        | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
    gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
    gd.verticalAlignment = SWT.TOP;
    gd.heightHint = 50;
    gd.horizontalSpan = 2;
    gd.verticalIndent = -3;
    txtDescription.setLayoutData(gd);
    // A multi-line Text normally keeps Tab for itself; setting doit on TRAVERSE_TAB_NEXT lets Tab
    // move focus out of the read-only field.
    txtDescription.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
          e.doit = true;
        }
			}
    });
    
    // Add the button bar
    Composite btnComposite = new Composite(dbComposite, SWT.NONE);

    GridLayout btnLayout = new GridLayout();
    btnLayout.marginHeight = 0;
    btnLayout.marginWidth = 0;
    btnLayout.numColumns = 3;
    btnLayout.horizontalSpacing = 10;
    btnComposite.setLayout(btnLayout);
    gd = new GridData(GridData.BEGINNING);
    btnComposite.setLayoutData(gd);
    
    btnSelectAll = new Button(btnComposite, SWT.NONE);
    btnSelectAll.setText(Messages.getString("DatabaseConnection.SelectAll"));
    setButtonLayoutData(btnSelectAll);
    btnSelectAll.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
        setCheckedItems(true);
      }
    });

    btnDeselectAll = new Button(btnComposite, SWT.NONE);
    btnDeselectAll.setText(Messages.getString("DatabaseConnection.DeselectAll"));
    setButtonLayoutData(btnDeselectAll);
    btnDeselectAll.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
        setCheckedItems(false);
      }
    });

    btnEdit = new Button(btnComposite, SWT.NONE);

    btnEdit.setText(Messages.getString("StandardButtons.editbutton"));
    setButtonLayoutData(btnEdit);
    // Edit starts disabled and is turned on by refreshConnectionString once a row is selected.
    btnEdit.setEnabled(false);
    btnEdit.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        lauchEditWizard(dbComposite);
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        // No need to implement this
      }
    });

    // The content provider and label provider are set before setInput, because setInput is what
    // makes the viewer ask them for rows.
    viewer.setContentProvider(new DBConnectionProjectContentProvider());
    dbcpm = getDBConnectionModel();
    viewer.setLabelProvider(new DBConnectionProjectLabelProvider());
    // Set the model in the viewer
    viewer.setInput(dbcpm);
    // Now create the filter, which determines which DB used by the project.
    // This is determined by the user selecting the "show selected" or "show all" radio 
    filter = new ViewerFilter() {

      // Keeps only references whose model check flag is set; any other kind of element is hidden.
      public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof DatabaseConnectionReference) {
          DatabaseConnectionReference entry = (DatabaseConnectionReference)element;
          return entry.isChecked();         
        }        
        return false;
      }     
    };    
    
    // The loop runs before filterItems adds the filter, so every element of the model is visited;
    // it copies each model check flag onto the table item and records it in the opening snapshot.
    boolean isAtLeastOneConnection = false;
    
    // Compute, if at least one profile is checked
    for (int i = 0; i < table.getItemCount(); i++) {
      DatabaseConnectionReference dcp = (DatabaseConnectionReference)viewer.getElementAt(i);
      if (dcp.isChecked()) {
        table.getItem(i).setChecked(true);
        isAtLeastOneConnection = true;
        originalAssignedList.add(dcp);        
      }
    }
    // With nothing checked, the "show selected" view would be empty, so the page opens on "show
    // all" instead.
    if (isAtLeastOneConnection) {
      //initially show only the selected connection items
      btnShowSelected.setSelection(true);
      btnShowAll .setSelection(false);
    } else {
      btnShowSelected.setSelection(false);
      btnShowAll .setSelection(true);
    }
    
    filterItems();

    // Each column is packed to its content, then column 0 is narrowed to COL_WIDTH and left
    // non-movable while the columns after it can be dragged.
    for (int col = 0; col < table.getColumnCount(); col++) {      
      table.getColumn(col).pack();
      if (col == 0) {        
        table.getColumn(col).setWidth(COL_WIDTH);
      }
      if (col > 0) {
        table.getColumn(col).setMoveable(true);
      }
    }
    
    // IPreferenceStore returns an empty string for a key never set; "".split(",") yields one empty
    // token, parseInt fails, arrayOK turns false and the default order is kept.
    IPreferenceStore prefs = SQLExplorerPlugin.getDefault().getPreferenceStore();
    String tableOrder = prefs.getString("dbconnectionpropertycolumns");
    if (tableOrder != null) {
      // Validate the load
      String[] tableOrderArray = tableOrder.split(",");
      // A stored value such as "2,0,1" becomes the array 2, 0, 1; any token that is not an integer
      // drops the whole saved order.
      int[] arr = new int[tableOrderArray.length];
      boolean arrayOK = true;
      for (int i = 0; i < tableOrderArray.length; i++) {
        try {
          arr[i] = Integer.parseInt(tableOrderArray[i]);
        } catch (NumberFormatException nfe) {
          arrayOK = false;
          break;
        }
      }
      if (arrayOK) {
        table.setColumnOrder(arr);
      }
    }
    // Runs after every widget exists, because it may disable the table and all other controls.
    initFields();
    // Only the project property page takes part in cross-page events; dispose makes the matching
    // removal under the same condition.
    if(isPropertyPage()) {    	
    	OEPropertyPageUIManager.getInstance().addOEPropertyPageUIListener(this);
    }
    return dbComposite;
  }

  /**
   * A project property page gets a model tied to getProject(); otherwise the model is built with
   * no project, for the shared AVM.
   */
  private DBConnectionProjectModel getDBConnectionModel() {
    if(isPropertyPage()){
        return new DBConnectionProjectModel(getProject());
      }
      else{
        return new DBConnectionProjectModel();
      }
  }

  /**
   * Applies or removes the "checked only" filter according to btnShowSelected.
   */
  protected void filterItems() {
    // Adding or removing a JFace filter rebuilds the rows, so the viewer's check state is stored
    // first and put back by setCheckedItems at the end.
    viewer.storeCheckedItems();

    if (btnShowSelected.getSelection()) {
      viewer.addFilter(filter);
    } else {
      viewer.removeFilter(filter);
    }
    checkEditBtnEnableStatus();

    viewer.setCheckedItems();
  }

  /*
   * While the edit button is enabled, keep it enabled only if an element is selected.
   */
  private void checkEditBtnEnableStatus() {
    // Can only keep the button enabled or turn it off: a disabled button is left as is, and an
    // enabled one is turned off when nothing is selected.
    if (btnEdit.isEnabled() && viewer != null && viewer.getSelection() instanceof IStructuredSelection) {
      IStructuredSelection slcn = (IStructuredSelection)viewer.getSelection();
      if (slcn.getFirstElement() == null) {
        btnEdit.setEnabled(false);
      } else {
        btnEdit.setEnabled(true);
      }
    }
  }

  /**
   * Collects every checked reference present in the table, without duplicates, and only touches
   * the mapping file and the database view when that set or a profile changed.
   */
  public boolean performOk() {
    List<DatabaseConnectionReference> projectList = new ArrayList<DatabaseConnectionReference>();

    // Reads all current rows; with the "show selected" filter on, unchecked rows are usually
    // hidden, so the result is the same set of checked entries.
    for (int i = 0; i < table.getItemCount(); i++) {
      DatabaseConnectionReference dcp = (DatabaseConnectionReference)viewer.getElementAt(i);
      if (dcp.isChecked() && !projectList.contains(dcp)) {
        projectList.add(dcp);
      }
    }
    if (assignmentChanged(projectList) || isConnectionEdited) {
      updateDBMappingFile(projectList);
      OEutil.refreshDBView();
    }
    
    // Aliases are saved on every OK, whether or not anything changed.
    SQLExplorerPlugin.getDefault().saveAliases();
    return super.performOk();
  }

  /**
   * Persist the selected DB connections
   * Also clears the PVM connections property for the project
   * @param list
   */
  private void updateDBMappingFile(List<DatabaseConnectionReference> list) {

    // The mapping files are written from profiles, so each reference is unwrapped first.
    List<DatabaseConnectionProfile> profileList = new ArrayList<DatabaseConnectionProfile>();

    for (DatabaseConnectionReference ref : list) {
      profileList.add(ref.getConnectionProfile());
    }
    IAVMOwner avmOwner;
    boolean needRestart;
    // A project page works on the project's own AVM owner; otherwise the shared AVM instance is
    // used.
    if(isPropertyPage()){
      avmOwner = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
      // Whether the owner already has databases is read before the new mapping is written, and it
      // chooses between a restart and startDatabases below.
      needRestart = avmOwner.hasDatabases();
      // Writes the project's mapping, after which the "pvm_connections" property in the page's
      // property store is set to an empty string.
      OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeDBMappingFile(profileList,getProject());
      // update the connections pvm property
     m_oePropertyStore.setProperty("pvm_connections", "");
    }
    else{
      // The shared path writes a separate shared mapping file but uses the same restart rule.
      avmOwner = SharedAVM.getInstance();
      needRestart = avmOwner.hasDatabases();
      OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeSharedAVMDBMappingFile(profileList);
    }

    // If the current avm has databases, restart as the databases may have changed.
    if (needRestart) {
      // An owner that already has databases is restarted in a background job so the new set takes
      // effect.
      restartAVMRuntime(avmOwner);
    } else {
      // No databases in the current avm, make this avm use any new or updated databases.
      // Not really a real restart of avm, just reloads any changed databases.
      avmOwner.startDatabases();
    }
  }

  /**
   * Schedule a restart of the given AVM owner's runtime
   */
  private void restartAVMRuntime(IAVMOwner avmOwner) {
    // A null owner schedules nothing.
    if(avmOwner != null) {
      RestartRuntimeJob restartJob = new RestartRuntimeJob(avmOwner);
      // A user job is one the user asked for, so the platform shows its progress to the user.
      restartJob.setUser(true);
      restartJob.schedule();
    }
  }

  /**
   * A check if the assignment has changed from the original
   * @param newAssignmentList
   * @return true if the assigned connections differ from the original ones
   */
  private boolean assignmentChanged(List<DatabaseConnectionReference> newAssignmentList) {
	// If the new and old lists are of different sizes => assignments have changed
	if(newAssignmentList.size() != originalAssignedList.size()) {
		return true;
	}
	
	// Check if newAssignmentList contains elements that are not in original list
	for(DatabaseConnectionReference dbcp : newAssignmentList){
		// Reached only with equal sizes; any new entry missing from the snapshot is a change.
		if(!originalAssignedList.contains(dbcp)){
			return true;
		}
	}
	// Check if originalAssignmentList contains elements that are not in new list
	for(DatabaseConnectionReference originalDbcp : originalAssignedList) {
		// The reverse check catches cases the size test and first loop miss when a list holds the
		// same entry more than once.
		if(!newAssignmentList.contains(originalDbcp)){
			return true;
		}
	}
    // Same size and contained both ways counts as unchanged, so snapshot A, B and new list B, A
    // return false: order is ignored.
    return false;
  }
  
  /**
   * Helper method to check/uncheck all the table items
   * @param checked
   */
  private void setCheckedItems(boolean checked) {
    // Works on the table's current rows only, so with the "show selected" filter on, hidden
    // unchecked connections are not checked by Select All.
    TableItem[] items = table.getItems();
    
    for (int i = 0; i < items.length; i++) {
      items[i].setChecked(checked);

      // Row i and viewer element i are paired by index, and the model flag is set as well as the
      // item so performOk sees the change.
      Object obj = viewer.getElementAt(i);
      if (obj instanceof DatabaseConnectionReference) {
        DatabaseConnectionReference dbcp = (DatabaseConnectionReference)obj;
        dbcp.setChecked(checked);
      }
    }
  }

  /**
   * This is called whenever the connection are configured to update the model before we refresh the viewer
   */
  private void refreshModel() {
    // Remembers which references are checked, rebuilds the model from the current profiles, then
    // re-checks new references that are equal to remembered ones.
    List<DatabaseConnectionReference> selectedList = new ArrayList<DatabaseConnectionReference>();
    
    for (int i = 0; i < table.getItemCount(); i++) {
      DatabaseConnectionReference dcp = (DatabaseConnectionReference)viewer.getElementAt(i);
      if (dcp.isChecked()) {
        selectedList.add(dcp);
      }
    }
    
    // refresh the model
    dbcpm = getDBConnectionModel();
    
    // Reset the DB's that have already been selected 
    for (DatabaseConnectionReference newRef : dbcpm.getElements()) {
      // Matching uses equals on references from different model instances; a remembered entry
      // whose profile no longer exists simply drops out, and new profiles start unchecked.
      newRef.setChecked(selectedList.contains(newRef));
    }
    
    // The viewer is given the new model, then refreshed so rows, labels and filtering match it.
    viewer.setInput(dbcpm);
    viewer.refresh();
    // Updates the connection string and the Edit button for whatever row is selected after the
    // rebuild.
    refreshConnectionString();
  }

  /**
   * generate and configure the db EditWizard
   * @param dbComposite
   */
  private void lauchEditWizard(final Composite dbComposite) {
    // Edits the first selected reference; with no selection it returns without opening the wizard.
    DatabaseConnectionReference dbcp = (DatabaseConnectionReference)((IStructuredSelection)viewer.getSelection()).getFirstElement();

    if (dbcp == null) {
      return;
    }

    // The wizard is given the selected profile itself, so changes made in it are seen through dbcp
    // afterwards.
    DBConnectionWizard dbConnectionWizard = new DBConnectionWizard(dbcp.getConnectionProfile(), "Edit");

    final WizardDialog dlg = new WizardDialog(dbComposite.getShell(), dbConnectionWizard);

    // WizardDialog.open blocks until the wizard closes and returns Window.OK only when it
    // finished.
    final int rc = dlg.open();

    if (rc == Window.OK) {
      // Make performOk rewrite the mapping file even if the assignment is unchanged
      isConnectionEdited = true;
      // updated the model
      List<DatabaseConnectionReference> profileList = new ArrayList<DatabaseConnectionReference>();
      // Rebuilds the full profile list from the manager, replacing the edited one by identifier,
      // ignoring case. For stored profiles x, Y, z with "y" edited, the list becomes x, z, then
      // the edited profile at the end.
      DatabaseConnectionProfile[] dbConnectionProfiles = OEProjectPlugin.getDefault().getDatabaseConnectionManager().getDatabaseConnectionProfiles();

      if (dbConnectionProfiles != null) {
        for (int i = 0; i < dbConnectionProfiles.length; i++) {
          DatabaseConnectionProfile profile = dbConnectionProfiles[i];

          if (!profile.getIdentifier().equalsIgnoreCase(dbcp.getConnectionProfile().getIdentifier())) {
            profileList.add(new DatabaseConnectionReference(profile));
          }
        }     
        
        // Register the edited profile's pending SQL alias with the alias model
        // and keep only its identifier on the profile
        ISQLAlias aliasToBeAdded = dbcp.getConnectionProfile().getSqlAliasObject();
        // A profile carrying an alias object has it added to the SQL explorer alias model, then
        // keeps only the alias identifier and drops the object.
        if(aliasToBeAdded != null) {
        	AliasModel aliasModel;
        	try {
        	    aliasModel = SQLExplorerPlugin.getDefault().getAliasModel();
        		aliasModel.addAlias(aliasToBeAdded);        		
        	} catch(DuplicateObjectException excp) {
        		// A duplicate alias is logged, and the identifier is still stored on the profile
        		// below.
        		SQLExplorerPlugin.error("Duplicate Exception", excp);
        	}
        	
        	dbcp.getConnectionProfile().setSqlIdentifier(aliasToBeAdded.getIdentifier().toString());
        	dbcp.getConnectionProfile().setSqlAliasObject(null);
        } 
        // The edited reference is added last, after every profile with a different identifier.
        profileList.add(dbcp);       
      }

      // Unwraps the references to profiles for writing the connection file, after which
      // refreshModel reloads the table from it.
      List<DatabaseConnectionProfile> list = new ArrayList<DatabaseConnectionProfile>();
      for (DatabaseConnectionReference ref : profileList) {
        list.add(ref.getConnectionProfile());
      }

      // write the connection profiles
      OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeDatabaseConnectionFile(list);

      // refresh view
      refreshModel();
    }
  }
  
  /**
   * Removes the cross-page listener under the same condition as its registration in
   * createContents.
   */
  public void dispose() {
    if(isPropertyPage()){
      OEPropertyPageUIManager.getInstance().removeOEPropertyPageUIListener(this);
    }
    super.dispose();
  }

  /**
   * With no selection only the Edit button is turned off; the text keeps the last connection
   * string shown.
   */
  private void refreshConnectionString() {
    DatabaseConnectionReference dbcp = (DatabaseConnectionReference)((IStructuredSelection)viewer.getSelection()).getFirstElement();
    
    if (dbcp != null) {
      txtDescription.setText(dbcp.getConnectionProfile().getConnectionStringUI());
      btnEdit.setEnabled(true);
    } else {
      btnEdit.setEnabled(false);
    }
  }
  
  /**
   * Does anything only on a project property page.
   */
  private void initFields() {
    if(isPropertyPage()){
      // The workspace AVM setting is applied first so the configuration check that follows can
      // still disable everything.
      enableFieldsByUseWorkspaceAVM(OERuntimePage.getUseWorkspaceAVM(getProject()));
      
      // An unusable project configuration shows an error and locks every control, overriding the
      // enable done just above.
      if (!ConfigFileManager.getConfigFileManager().isProjectConfigUsable(getProject())) {
          OEMessageUtil.messageError("Project configuration file is invalid. Fix the build.config file manually.");
          disableAllFields();
      }
    }
  }
  
  /**
   * Covers the controls enableFields leaves alone, so the whole page becomes read-only.
   */
  private void disableAllFields() {
    enableFields(false);
    btnShowSelected.setEnabled(false);
    btnShowAll.setEnabled(false);
    btnEdit.setEnabled(false);
    txtDescription.setEnabled(false);
    link.setEnabled(false);
    btnSelectAll.setEnabled(false);
    btnDeselectAll.setEnabled(false);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daltelin.pdt.text.properties.OEPropertyPageUIListener#handleEvent(org.eclipse.swt.events.TypedEvent)
   */
  public void handleEvent(TypedEvent event) {
      // Reacts only to a selection on a button whose label equals
      // OERuntimePage.USE_WORKSPACE_AVM_LABEL; every other event is ignored.
      if( (event instanceof SelectionEvent) 
              && (event.widget instanceof Button) 
              && ((Button) event.widget).getText().equals(OERuntimePage.USE_WORKSPACE_AVM_LABEL)) {
          Button useWorkspaceAVM = (Button) event.widget;
          enableFieldsByUseWorkspaceAVM(useWorkspaceAVM.getSelection());
     }
      
  }

  /**
   * @param selected whether the workspace AVM is used; the fields are enabled only if it is not
   */
  private void enableFieldsByUseWorkspaceAVM(boolean selected) {
      // Inverted: when the workspace AVM is in use, this page's fields are disabled.
      boolean enabled = !selected;
      if( getControl() instanceof Composite) {
          // Labels are switched through OERuntimePage only when the page control is a Composite.
          OERuntimePage.setLabelsEnabled( (Composite) getControl(), enabled);
      }
      enableFields(enabled);
      // After the table changes state, the Edit button is re-checked against the current
      // selection.
      checkEditBtnEnableStatus();
  }

  /**
 * @param enabled whether the connection table is enabled
 */
private void enableFields(boolean enabled) {
	  // Only the table is switched here; buttons, link and text keep their state.
	  table.setEnabled(enabled);
	}

/**
 * The same id is attached to the parent control in createContents for context help.
 */
public String getHelpContextId() {
    return "com.daltelin.pdt.text.DatabaseConnectionProperty";
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daltelin.pdt.text.properties.AbstractSharedOEPropertyPage#refreshValues()
   */
  public void refreshValues() {
    // Re-applies the workspace AVM and configuration checks when shared values change elsewhere.
    initFields();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daltelin.pdt.text.properties.AbstractSharedOEPropertyPage#storeValues()
   */
  public void storeValues() {
    // Saving from another page goes through performOk, so the same change detection and file
    // writes apply.
    performOk();
  }

  
}
