package com.daltelin.pdt.text.preferences;

import com.daltelin.core.util.DButil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.RestartRuntimeJob;
import com.daltelin.pdt.project.connection.DBConnectionContentProvider;
import com.daltelin.pdt.project.connection.DBConnectionModel;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.connection.DatabaseConnectionReference;
import com.daltelin.pdt.project.properties.DatabaseConnectionViewer;
import com.daltelin.pdt.project.wizards.DBConnectionWizard;
import com.daltelin.pdt.text.wizards.ExportConnectionProfilesWizard;
import com.daltelin.pdt.text.wizards.ExportDataDefinitionWizard;
import com.daltelin.pdt.text.wizards.ImportConnectionProfilesWizard;
import com.daltelin.pdt.text.wizards.ImportDataDefinitionWizard;
import com.daltelin.pdt.text.wizards.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.sqlexplorer.AliasModel;
import net.sourceforge.sqlexplorer.plugin.SQLExplorerPlugin;
import net.sourceforge.sqlexplorer.plugin.views.ConnectionsView;
import net.sourceforge.sqlexplorer.sessiontree.model.RootConnectionProfileNode;
import net.sourceforge.sqlexplorer.sessiontree.model.SessionTreeNode;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;
import net.sourceforge.squirrel_sql.fw.util.DuplicateObjectException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page that lists database connection profiles and lets the user add, edit, copy,
 * remove, import and export them. Edits are kept in temporaryDCP and the pending-removal lists,
 * and nothing is written to the repository until Apply or OK.
 */
public class DatabaseConnectionPreference extends PreferencePage implements
        IWorkbenchPreferencePage {
    
    private static final int BUTTON_VERICAL_HINT = 15;
    private static final int VIEWER_WIDTH_HINT = 400;
    private static final int DESCRIPTION_HEIGHT = 45;
    private TableViewer viewer;
    private Table table;
    private Button btnNew;
    private Button btnEdit;
    private Button btnCopy;
    private Button btnRemove;
    private Text txtDescription;
    
    /** The list of currently defined database connections */
    private List<DatabaseConnectionReference> temporaryDCP = new ArrayList<DatabaseConnectionReference>();
    private List<DatabaseConnectionReference> dbProfilesToRemove = new ArrayList<DatabaseConnectionReference>();
    private List<String> projectsContainingProfile = new ArrayList<String>();
    private List<ISQLAlias> sqlaliasesToRemove = new ArrayList<ISQLAlias>();

    public DatabaseConnectionPreference() {
    }

    public DatabaseConnectionPreference(String title) {
        super(title);
    }

    public DatabaseConnectionPreference(String title, ImageDescriptor image) {
        super(title, image);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createContents(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.daltelin.pdt.text.DatabaseConnectionPreferences");
        Composite dbConnectionGroup = new Composite(parent, SWT.NONE);
        noDefaultAndApplyButton();
        GridLayout DBConnectionLayout = new GridLayout();
        DBConnectionLayout.numColumns = 2;
        DBConnectionLayout.marginHeight = 10;
        DBConnectionLayout.horizontalSpacing = 10;
        dbConnectionGroup.setLayout(DBConnectionLayout);
        dbConnectionGroup.setLayoutData(new GridData(1));

        // Create a table viewer and table to display database connection profiles
        viewer = new DatabaseConnectionViewer(dbConnectionGroup, SWT.FULL_SELECTION | SWT.BORDER);
        table = viewer.getTable();
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = DatabaseConnectionPreference.VIEWER_WIDTH_HINT;
        // The table spans nine rows so that the column of buttons can sit beside it.
        gd.verticalSpan = 9;
        table.setLayoutData(gd);

        // Add buttons to the page
        addButtons(dbConnectionGroup);

        // Add blank label for formatting
        new Label(dbConnectionGroup, SWT.NONE);
        // Add the Connection String label
        Label connectionString = new Label(dbConnectionGroup, SWT.NONE);
        connectionString
                .setText(PreferenceMessages.getString("DatabaseConnectionPreference.ConnectionString")); //$NON-NLS-1$
        gd = new GridData(1);
        gd.horizontalSpan = 2;
        connectionString.setLayoutData(gd);

        // Set the read-only description text field at the bottom of the table with a border
        txtDescription = new Text(dbConnectionGroup, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
                | SWT.V_SCROLL | SWT.BORDER | SWT.LEFT);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        // Not the prettiest of ways to set the vertical size but it's probably the easiest
        // to set a specific height on the top text fields
        gd.heightHint = DatabaseConnectionPreference.DESCRIPTION_HEIGHT;
        // The negative indent pulls the field up against the label above it.
        gd.verticalIndent = -3;
        txtDescription.setLayoutData(gd);
        txtDescription.addTraverseListener(new TraverseListener()
        {
            public void keyTraversed(TraverseEvent e)
            {
                // In a multi-line Text, Tab is normally consumed. This allows Tab to move focus to
                // the next control.
                if (e.detail == SWT.TRAVERSE_TAB_NEXT) e.doit = true;
            }
        });
        viewer.setContentProvider(new DBConnectionContentProvider());
        DBConnectionModel dbcm = new DBConnectionModel();
        DBConnectionLabelProvider clp = new DBConnectionLabelProvider(
                dbcm);
        viewer.setLabelProvider(clp);
        viewer.setInput(dbcm);
        
        //Save the column order
        table.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                IPreferenceStore prefs = SQLExplorerPlugin.getDefault().getPreferenceStore();
                int [] tableOrder = table.getColumnOrder();

                StringBuffer columnList = new StringBuffer();
                for(int i=0;i<tableOrder.length;i++)
                {
                      int j = tableOrder[i];
                      columnList.append( columnList.length() > 0 ? "," : "");
                      columnList.append(j);
                }
                
                prefs.setValue("dbconnectioncolumns", columnList.toString());
            }});

        //Look for double click on table cells to edit connections
        table.addMouseListener(new MouseListener() {
            public void mouseUp(MouseEvent e) {
            }
            public void mouseDown(MouseEvent e) {
            }
            public void mouseDoubleClick(MouseEvent e) {
                if (!viewer.getSelection().isEmpty())
                {
                    launchConnectionWizard("Edit");
                }
            }
        });
        for (int i = 0; i < table.getColumnCount(); i++) {
            table.getColumn(i).pack();
            // Column 0 stays fixed. Only the other columns can be reordered, and their order is
            // what gets saved.
            if (i > 0)
                table.getColumn(i).setMoveable(true);
            
             //Make sure JDBC URL is not too wide
            if(i == 3 || i == 4)
            {
                table.getColumn(i).setWidth(Math.min(300, table.getColumn(i).getWidth()));
            }
        }
        
        //Manage the column order from the last save
        IPreferenceStore prefs = SQLExplorerPlugin.getDefault().getPreferenceStore();
        String tableOrder = prefs.getString("dbconnectioncolumns");
        
        // A value that fails to parse is ignored and the packed default order is kept. No check is
        // made that the count matches the table's column count.
        if (tableOrder != null) {
            String [] tableOrderArray = tableOrder.split(",");
            int [] arr = new int[tableOrderArray.length];
            boolean arrayOK = true;
            for(int i=0;i<tableOrderArray.length;i++) {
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
        
        /*
         * Change the description text field at the bottom of the page
         * to display the JDBC URL of the selected connection
         * profile. Also, enable buttons based on whether a
         * connection has been selected.
         */
        table.addSelectionListener(new SelectionListener(){
           public void widgetSelected(SelectionEvent e) {
              DatabaseConnectionReference dbcp =  (DatabaseConnectionReference) ((IStructuredSelection)viewer.getSelection()).getFirstElement();
              // A null selection leaves the buttons as they are. They are disabled again only
              // after a removal.
              if (dbcp != null)
              {
                 btnEdit.setEnabled(true);
                 btnCopy.setEnabled(true);
                 btnRemove.setEnabled(true);
                 txtDescription.setText(dbcp.getConnectionProfile().getConnectionStringUI());
              }
           }      
           public void widgetDefaultSelected(SelectionEvent e) {}
        });
        return dbConnectionGroup;
    } 

    /**
     * Enable or disable the buttons at the side of the main page
     * @param enable <i>true</i> if you want to enable the buttons
     */
    private void enableButtons(boolean enable) {
       btnEdit.setEnabled(enable);
       btnCopy.setEnabled(enable);
       btnRemove.setEnabled(enable);      
    }
    
    /**
     * Add the buttons to the main page
     * 
     * @param dbConnectionComposite Composite to which to add the buttons
     */
    private void addButtons(Composite dbConnectionComposite) {
       // Add New button
       btnNew = new Button(dbConnectionComposite, SWT.NONE);
       btnNew.setText(PreferenceMessages.getString("DatabaseConnectionPreference.New")); //$NON-NLS-1$
       setButtonLayoutData(btnNew);
       btnNew.addSelectionListener(new SelectionListener(){
          public void widgetSelected(SelectionEvent e)
          {
             launchConnectionWizard("Add");
          }
          public void widgetDefaultSelected(SelectionEvent e) {}
       });
        
       // Add Edit button
       btnEdit = new Button(dbConnectionComposite, SWT.NONE);
       btnEdit.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Edit")); //$NON-NLS-1$
       setButtonLayoutData(btnEdit);
       btnEdit.setEnabled(false);
       btnEdit.addSelectionListener(new SelectionListener(){
          public void widgetSelected(SelectionEvent e)
          {
             launchConnectionWizard("Edit");
          }
          public void widgetDefaultSelected(SelectionEvent e) {}
       });

       // Add Copy button
       btnCopy = new Button(dbConnectionComposite, SWT.NONE);
       btnCopy.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Copy")); //$NON-NLS-1$
       setButtonLayoutData(btnCopy);
       btnCopy.setEnabled(false);
       btnCopy.addSelectionListener(new SelectionListener(){
          public void widgetSelected(SelectionEvent e)
          {
             launchConnectionWizard("Copy");
          }
          public void widgetDefaultSelected(SelectionEvent e) {}
       });

       // Add Remove button
       btnRemove = new Button(dbConnectionComposite, SWT.NONE);
       btnRemove.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Remove")); //$NON-NLS-1$
       setButtonLayoutData(btnRemove);
       btnRemove.setEnabled(false);
       btnRemove.addSelectionListener(new SelectionListener(){
       public void widgetSelected(SelectionEvent e) {
          removeConnection();
       }
       public void widgetDefaultSelected(SelectionEvent e) {}
       });
       
       // Add Import button
       final Button btnImport = new Button(dbConnectionComposite, SWT.NONE);
       btnImport.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Import")); //$NON-NLS-1$
       GridData gd = setButtonLayoutData(btnImport);
       // The extra indent starts a visually separate group of buttons.
       gd.verticalIndent = BUTTON_VERICAL_HINT;
       btnImport.addSelectionListener(new SelectionListener(){
          public void widgetSelected(SelectionEvent e) {
             WizardDialog dlg = new WizardDialog(btnImport.getShell(), new ImportConnectionProfilesWizard());
             int rc = dlg.open(); 
             if (rc == Window.OK) {
                // The newly imported profiles are merged into the pending list before the viewer
                // is rebuilt.
                getConnections();
                DBConnectionModel dbcm = new DBConnectionModel(
                        temporaryDCP.toArray(new DatabaseConnectionReference[temporaryDCP.size()]));
                viewer.setInput(dbcm);
                viewer.refresh();
             }
          }
          public void widgetDefaultSelected(SelectionEvent e) {}
       });

       // Add Export button
       final Button btnExport = new Button(dbConnectionComposite, SWT.NONE);
       btnExport.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Export")); //$NON-NLS-1$
       setButtonLayoutData(btnExport);
       btnExport.addSelectionListener(new SelectionListener(){
          public void widgetSelected(SelectionEvent e) {
             WizardDialog dlg = new WizardDialog(btnExport.getShell(), new ExportConnectionProfilesWizard());
             dlg.open(); 
          }
          public void widgetDefaultSelected(SelectionEvent e) {}
       });

       // Add Load button
       final Button btnLoadDf = new Button(dbConnectionComposite, SWT.NONE);
       btnLoadDf.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Load")); //$NON-NLS-1$
       gd = setButtonLayoutData(btnLoadDf);
       // The extra indent starts another visually separate group of buttons.
       gd.verticalIndent = BUTTON_VERICAL_HINT;
       btnLoadDf.addSelectionListener(new SelectionListener(){
          public void widgetSelected(SelectionEvent e) {
             IWorkbenchWindow window = SQLExplorerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
             ImportDataDefinitionWizard importDFWizard = new ImportDataDefinitionWizard(); 
             WizardDialog wd = new WizardDialog(window.getShell(), importDFWizard);
             importDFWizard.setWindowTitle(Messages.ImportDataDefinitionWizard_message2);
             wd.open();
          }
          public void widgetDefaultSelected(SelectionEvent e) {}
       });
       
       // Add Dump button
       final Button btnDumpDf = new Button(dbConnectionComposite, SWT.NONE);
       btnDumpDf.setText(PreferenceMessages.getString("DatabaseConnectionPreference.Dump")); //$NON-NLS-1$
       setButtonLayoutData(btnDumpDf);
       btnDumpDf.addSelectionListener(new SelectionListener(){
          public void widgetSelected(SelectionEvent e) {
             IWorkbenchWindow window = SQLExplorerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
             ExportDataDefinitionWizard exportDFWizard = new ExportDataDefinitionWizard(); 
             WizardDialog wd = new WizardDialog(window.getShell(), exportDFWizard);
             exportDFWizard.setWindowTitle(Messages.ExportDataDefinitionWizard_message2);
             wd.open();
          }
          public void widgetDefaultSelected(SelectionEvent e) {}
       });
    }

    /**
     * {@inheritDoc}
     */
    public void init(IWorkbench workbench) {
       getConnections();
    }

    /**
     * Retrieve the list of available OpenEdge database connection profiles from
     * the OpenEdge Project Plugin and store them in the temporaryDCP list variable
     */
    private void getConnections() {
       DatabaseConnectionProfile[] dbConnectionProfiles = OEProjectPlugin
                .getDefault().getDatabaseConnectionManager()
                .getDatabaseConnectionProfiles();

        // A null result leaves temporaryDCP as it is.
        if (dbConnectionProfiles == null)
            return;

        for (int i = 0; i < dbConnectionProfiles.length; i++) {
            DatabaseConnectionReference newRef = new DatabaseConnectionReference(
                    dbConnectionProfiles[i]);
            // This relies on DatabaseConnectionReference.equals to skip profiles that are already
            // listed. That lets the Import button call this again without adding duplicates.
            if (!temporaryDCP.contains(newRef))
                temporaryDCP.add(newRef);
        }
    }

    /**
     * Remove the currently selected database connection profile from the dialog
     * (consequently from the user's preference page and restored to the
     * repository upon the OK button being pressed)
     */
    private void removeConnection() {

       // Get the currently selected database connection profile
       DatabaseConnectionReference dbcp = 
          (DatabaseConnectionReference)((IStructuredSelection)viewer.getSelection()).getFirstElement();
       try
       {
          String errors = getProjectNamesUsingDBConnProfile(dbcp);
          // A non-empty result means at least one accessible OpenEdge project references this
          // profile, so a stronger warning naming those projects is shown.
          if (errors.length() > 0) {
             if (!MessageDialog.openConfirm(getShell(),
                PreferenceMessages.getString("DatabaseConnectionPreference.ConfirmationTitle"), 
                PreferenceMessages.getString("DatabaseConnectionPreference.ConfirmationDeleteUsed") +  //$NON-NLS-1$ //$NON-NLS-2$ 
                errors + 
                PreferenceMessages.getString("DatabaseConnectionPreference.ConfirmationUSure") + 
                dbcp.getConnectionProfile().getName() + "'?")) { 
                return;
            }
          } else {
             if (!MessageDialog.openConfirm(getShell(),  
                PreferenceMessages.getString("DatabaseConnectionPreference.ConfirmationTitle"),  
                PreferenceMessages.getString("DatabaseConnectionPreference.ConfirmationRemoveMessage") + 
                dbcp.getConnectionProfile().getName() + "'?")) //$NON-NLS-1$ //$NON-NLS-2$
             {
                return;
             }
          }
          
          //Clean up the references to the removed profiles
          Iterator<DatabaseConnectionReference> iter = temporaryDCP.iterator();
          while (iter.hasNext()) {
              DatabaseConnectionReference profile = iter.next();
              // The loop stops after the first match, so the remove call inside the iteration
              // never reaches another iterator.next(). Removing the break would make the next step
              // throw ConcurrentModificationException.
              if (profile.equals(dbcp)) {
                  temporaryDCP.remove(profile);
                  this.dbProfilesToRemove.add(dbcp);
                  // The string is the comma-separated project list from
                  // getProjectNamesUsingDBConnProfile, for example "projA, projB". It is split on
                  // commas and trimmed later, and it may be empty when no project uses the
                  // profile.
                  this.projectsContainingProfile.add(errors);
                  break;
              }
          }
          
          // The alias is kept when any remaining profile shares its SQL identifier, compared
          // case-insensitively. This check runs after the removal above, so the removed profile
          // itself never counts as a sharer.
          boolean deleteSQLAlias = true;
          // If we have a SQL Alias to remove, then see if we have other profiles that use the same SQL alias, if so keep it!
          String dbcpSQLIdent = dbcp.getConnectionProfile().getSqlIdentifier();
          if (dbcpSQLIdent != null)
          {
             Iterator<DatabaseConnectionReference> aliasIter = temporaryDCP.iterator();
             while (aliasIter.hasNext()) 
             {
                 DatabaseConnectionReference profile = aliasIter.next();
                 String sqlIdent = profile.getConnectionProfile().getSqlIdentifier();
                 if(sqlIdent != null)
                 {
                    if (sqlIdent.equalsIgnoreCase(dbcpSQLIdent))
                    {
                       deleteSQLAlias = false;
                    }
                 }
             }
          } else {
             deleteSQLAlias = false;
          }
          if (deleteSQLAlias)
          {
             AliasModel aliasModel = SQLExplorerPlugin.getDefault().getAliasModel();
             Object [] aliases = aliasModel.getElements();
             if (aliases != null) {
                for(int i = 0; i < aliases.length;i++)
                {
                   ISQLAlias sqlAlias = (ISQLAlias) aliases[i];
                   // This comparison is case-sensitive, while the sharing check above ignores
                   // case. Only the first alias the user confirms is queued, because of the break.
                   if (sqlAlias.getIdentifier().toString().equals(dbcp.getConnectionProfile().getSqlIdentifier()))
                   {
                      if (MessageDialog.openConfirm(getShell(), 
                            PreferenceMessages.getString("DatabaseConnectionPreference.ConfirmationTitle"), 
                            PreferenceMessages.getString("DatabaseConnectionPreference.ConfirmationSQLRemove") + 
                            sqlAlias.getName() + "'?")) {
                         sqlaliasesToRemove.add(sqlAlias);
                         break; 
                      }
                   }
                }
             }
          }
       
          DBConnectionModel dbcm = new DBConnectionModel(
                temporaryDCP.toArray(new DatabaseConnectionReference[temporaryDCP.size()]));
          viewer.setInput(dbcm);
          viewer.refresh();
          txtDescription.setText("");
          enableButtons(false);

       } catch (CoreException e) {
          OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
       }
    }
    
    private void updateServerLaunchConfigurations(List<DatabaseConnectionReference> dbProfilesToRemove)
    {
        ILaunchConfigurationType launchType = 
            DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("com.daltelin.pdt.server.appserver.launchconfig");
        ILaunchConfiguration[] launchConfigurations = new ILaunchConfiguration[0];
        try {
            launchConfigurations = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(launchType);
            for(int i = 0; i < dbProfilesToRemove.size(); i++)
            {
                DatabaseConnectionReference dbcp = dbProfilesToRemove.get(i);
                // The type may be null when no such launch type is registered. In that case the
                // loop does nothing for every removed profile.
                if (launchType != null)
                {
                    for (ILaunchConfiguration launchConfiguration : launchConfigurations)
                    {
                        // Entries equal to the removed profile's name are deleted from a copy of
                        // the list, which is saved through a working copy when anything changed.
                        List connectionNames = launchConfiguration.getAttribute("abl.databases.ABL_DATABASES", (List)null);
                        if(connectionNames != null)
                        {
                            connectionNames = new ArrayList(connectionNames);
                            boolean changed = false;
                            for (Iterator iterator = connectionNames.iterator(); iterator.hasNext();) {
                                Object next = iterator.next();
                                if(next.toString().equals(dbcp.getConnectionProfile().getName()))
                                {
                                    iterator.remove();
                                    changed = true;
                                }
                            }
                            if (changed)
                            {
                                ILaunchConfigurationWorkingCopy workingCopy = launchConfiguration.getWorkingCopy();
                                workingCopy.setAttribute("abl.databases.ABL_DATABASES", connectionNames);
                                workingCopy.doSave();
                            }
                        }
                    }
                }
            }
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the names of projects whose profiles match dbcp by identifier, compared
     * case-insensitively, joined with ", ". It returns "" when no project uses the profile.
     */
    private String getProjectNamesUsingDBConnProfile(
            DatabaseConnectionReference dbcp) throws CoreException {
        StringBuffer errors = new StringBuffer();
        IProject[] projects = SQLExplorerPlugin.getWorkspace().getRoot()
                .getProjects();
        for (int i = 0; i < projects.length; i++) {
            IProject project = projects[i];
            if (projects[i] != null) {
                if (project.isAccessible()
                        && project
                                .hasNature("com.daltelin.pdt.text.progressNature")) {
                    List<DatabaseConnectionProfile> projectConnections = OEProjectPlugin
                            .getDefault().getDatabaseConnectionManager()
                            .getProjectDBConnectionProfiles(project, null);
                    Iterator<DatabaseConnectionProfile> iter = projectConnections
                            .iterator();
                    while (iter.hasNext()) {
                        DatabaseConnectionProfile entry = iter.next();
                        if (entry.getIdentifier().equalsIgnoreCase(
                                dbcp.getConnectionProfile().getIdentifier())) {
                            errors.append(errors.length() > 0 ? ", " : "");
                            errors.append(project.getName());
                        }
                    }
                }
            }
        }
        return errors.toString();
    }

    /**
     * Remove database connection profile from the projects that were associated with it
     */
    private void removeDBProfileFromProject() {
        try {
            for (int i = 0; i < dbProfilesToRemove.size(); i++) {
                DatabaseConnectionReference dbcp = dbProfilesToRemove.get(i);
                // The index i matches the entry in dbProfilesToRemove; see the note on the paired
                // lists. A null or empty entry yields no projects, but the database is still
                // stopped below.
                String projectNames = projectsContainingProfile.get(i);
                if (projectNames == null) {
                    projectNames = "";
                }

                // Splitting "projA, projB" on "," gives "projA" and " projB". The trim makes the
                // second one usable, and empty pieces such as those from "" are skipped.
                for( String projectName : projectNames.split(","))
                {
                    projectName = projectName.trim();
                    if("".equals(projectName))
                    {
                        continue;
                    }
                    
                    IOpenEdgeProject openEdgeProject = OEProjectPlugin.getDefault().getProjectManager().getOpenEdgeModel().getOpenEdgeProject(projectName);
                    if(openEdgeProject == null)
                    {
                        continue;
                    }
                    IProject project = openEdgeProject.getAdapter(IProject.class);
                    if(project != null)
                    {
                        List<DatabaseConnectionProfile> profiles = OEProjectPlugin.getDefault().getDatabaseConnectionManager().getProjectDBConnectionProfiles(project, null);
                        // This removes the profile from the project's mapping list and rewrites
                        // the mapping file. The project's runtime is then restarted as a
                        // user-visible job so that the change takes effect.
                        Iterator<DatabaseConnectionProfile> profileIter = profiles.iterator();
                        while (profileIter.hasNext()) {
                            if (profileIter.next().getIdentifier().equalsIgnoreCase(dbcp.getConnectionProfile().getIdentifier())) {
                                profileIter.remove();
                            }
                        }
                        OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeDBMappingFile(profiles, project);
                        RestartRuntimeJob job = new RestartRuntimeJob(openEdgeProject, projectName);
                        job.setUser(true);
                        job.schedule();
                    }
                }
                // The database of every removed profile is stopped, whether or not any project
                // used it.
                DButil.stopDB("", dbcp.getConnectionProfile().getDatabaseName(), "");
            }

        } catch (Exception e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
        }
    }

    /**
     * Bring up the connection wizard with the appropriate mode (i.e. New, Edit,
     * or Copy). Get an appropriate database connection profile object based on
     * the operation requested by the user and pass it into the wizard. If the
     * wizard is closed using the OK button, update the model accordingly and
     * finally update the GUI to reflect the change(s) in the model.
     * 
     * @param mode Mode name ("Add", "Edit" or "Copy")
     */
    private void launchConnectionWizard(String mode) {

       DatabaseConnectionProfile dbcp = null;

       // Allocate a new (empty) database connection profile object if the mode
       // is NEW
       if (mode.equalsIgnoreCase("Add"))
          dbcp = new DatabaseConnectionProfile("");

       // Retrieve the current DatabaseConnectionProfile associated with the
       // selected table viewer row, if the mode is EDIT
       else if (mode.equalsIgnoreCase("Edit")) {
          DatabaseConnectionReference ref = 
             (DatabaseConnectionReference)((IStructuredSelection)viewer.getSelection()).getFirstElement();
          // This path relies on a selection existing. Both the Edit button and the double-click
          // handler only run when a row is selected.
          dbcp = ref.getConnectionProfile();
       }

       // Retrieve current DatabaseConnectionProfile associated with the
       // selected table viewer row (to make a copy of) if the mode is COPY
       else if (mode.equalsIgnoreCase("Copy")) {
          DatabaseConnectionReference originalDbcp = 
             (DatabaseConnectionReference)((IStructuredSelection)viewer.getSelection()).getFirstElement();
          // Copy works on copyObject(), so if the wizard is cancelled the original profile is left
          // untouched.
          dbcp = originalDbcp.getConnectionProfile().copyObject();
       }

       DBConnectionWizard dbConnectionWizard;
       dbConnectionWizard = new DBConnectionWizard(dbcp, mode);
       WizardDialog dlg = new WizardDialog(this.getControl().getShell(),
             dbConnectionWizard);
       int rc = dlg.open();

       if (rc == Window.OK) {
          // User decides to edit an existing database connection profile - get
          // rid of any other mentions of the database connection profile the
          // user is editing
          if (mode.equalsIgnoreCase("Edit")) {
             Iterator<DatabaseConnectionReference> iter = temporaryDCP.iterator();
             while (iter.hasNext()) {
                 DatabaseConnectionReference profile = iter.next();
                 // Edit matches on identifier, case-insensitively, so the old entry is replaced
                 // rather than duplicated by the add below. Only the first match is removed, and
                 // the break prevents ConcurrentModificationException.
                 if (profile.getConnectionProfile().getIdentifier().equalsIgnoreCase(dbcp.getIdentifier())) {
                     temporaryDCP.remove(profile);
                     break;
                 }
             }
          }
          // Add the newly touched database connection profile to the list of
          // current database connection profiles
          this.temporaryDCP.add(new DatabaseConnectionReference(dbcp));
          // Repopulate viewer with new model
          DBConnectionModel dbcm = new DBConnectionModel(
                this.temporaryDCP.toArray(new DatabaseConnectionReference[this.temporaryDCP.size()]));
          viewer.setInput(dbcm);
          // Update the table viewer with new model loaded with the new
          // database connection profile
          viewer.refresh();
          // Repopulate description text boxes with new connection string (JDBC
          // URL)
          txtDescription.setText(dbcp.getConnectionStringUI());
          
          //Set selection so workspace model can be refreshed
          if(mode.equalsIgnoreCase("Add") || 
                mode.equalsIgnoreCase("Copy")) {
              // The selection is set to the DatabaseConnectionReference wrapper added above.
              viewer.setSelection(new StructuredSelection(temporaryDCP.get(temporaryDCP.size() - 1)));
          }
       }
    }

    /**
     * Update the local repository by writing, in this order:
     * 
     *     1. All SQLExplorer alias objects 
     *     2. The OpenEdge database connections file
     *     3. Removing any database connection profiles from all projects
     *     4. Updating launch configurations
     *     5. Remove SQL aliases
     *     6. Force a refresh of the connections view in Designer
     */
    private void updateDatabaseProfiles()
    {
       // The order matters here. Aliases are added first so that each profile's SQL identifier can
       // be taken from its alias before the connections file is written.
       AliasModel aliasModel = SQLExplorerPlugin.getDefault().getAliasModel();

       List<DatabaseConnectionReference> connections = new ArrayList<DatabaseConnectionReference>();
       for (DatabaseConnectionReference dbcp: this.temporaryDCP) {

           ISQLAlias aliasToBeAdded = dbcp.getConnectionProfile().getSqlAliasObject();
           if(aliasToBeAdded != null)
           {
              try {
                 aliasModel.addAlias(aliasToBeAdded);
              } catch (DuplicateObjectException excp1) {
                 // A duplicate alias is only logged, and the profile's identifier is still taken
                 // from aliasToBeAdded.
                 SQLExplorerPlugin.error("Duplicate Exception", excp1); //$NON-NLS-1$
              }
              
              // Update the identifier for the database profile (we got the value from the Alias)
              dbcp.getConnectionProfile().setSqlIdentifier(
                    aliasToBeAdded.getIdentifier().toString());
              // Remove the SQL alias object, we don't want to save that (it's a runtime change)
              dbcp.getConnectionProfile().setSqlAliasObject(null);
           }            
           connections.add(dbcp);
        }
       
       // Now handle the OpenEdge connections file
       List<DatabaseConnectionProfile> profiles = new ArrayList<DatabaseConnectionProfile>();
       for (DatabaseConnectionReference connection : connections) {
            profiles.add(connection.getConnectionProfile());
        }
       OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeDatabaseConnectionFile(profiles);

       // remove database connection profile from their projects
       this.removeDBProfileFromProject();
       
       // Remove the database profile(s) we should remove for Server Launch Configs
       this.updateServerLaunchConfigurations(this.dbProfilesToRemove);
       
       // Remove the SQL aliases selected for removal, closing any open sessions on them
       Iterator<ISQLAlias> aliases = sqlaliasesToRemove.iterator();
       while (aliases.hasNext())
       {
          ISQLAlias sqlalias = aliases.next();
          // Any open session on the alias is closed before the alias itself is removed.
          SessionTreeNode sessionTreeNode = SQLExplorerPlugin.getDefault().stm.getSessionTreeNode(sqlalias);
          if (sessionTreeNode != null)
          {
             sessionTreeNode.close(); 
          }
          aliasModel.removeAlias(sqlalias);
       }       
       
       // Refresh the connections view in Designer so that we are presenting the current list of available connections
       this.refreshConnectionsView();
    } 
    
    /**
     * Refresh the connections view in Designer to reflect current use of connections
     */
    public void refreshConnectionsView() {
        // Refresh the 'root connection profile node'
        SQLExplorerPlugin plugin = SQLExplorerPlugin.getDefault();
        RootConnectionProfileNode rootConn = plugin.stm.getRoot2();
        rootConn.refresh();
        plugin.stm.modelChanged(null);
        
        // Look up the connections view
        ConnectionsView connView = (ConnectionsView)SQLExplorerPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().findView(SQLExplorerPlugin.PLUGIN_ID + ".plugin.views.ConnectionsView"); //$NON-NLS-1$
        if (connView != null) {
            // Refresh the tree of the connections view
            TreeViewer treeview = connView.getTreeViewer();
            treeview.refresh();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void performApply() {
        super.performApply();
        updateDatabaseProfiles();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean performCancel() {
       //Reset the connection profiles to what is in the repository
       OEProjectPlugin.getDefault().getDatabaseConnectionManager().refreshDatabaseConnectionProfiles();
       return super.performCancel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean performOk() {
        updateDatabaseProfiles();
        // Aliases are persisted only after updateDatabaseProfiles has added and removed them.
        SQLExplorerPlugin.getDefault().saveAliases();
        return super.performOk();
    }
}
