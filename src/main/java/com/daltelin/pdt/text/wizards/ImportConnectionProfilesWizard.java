/*
 * Imports database connection profiles from an XML file into the workspace connection file through
 * a one-page wizard. The page takes a path from a history combo or a file dialog and loads the
 * file into a check-box viewer through reloadViewerInput. The page is complete only while the path
 * names an existing file and at least one connection is checked. On Finish, finish merges the
 * checked profiles with the stored ones, and the "Ignore duplicate connections" box decides which
 * side wins on a shared identifier. It then writes the merged list, re-registers the SQL aliases
 * of the profiles it adds and refreshes SQL Explorer. Finally the chosen path goes first in a
 * stored history of up to ten paths.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.connection.DatabaseConnectionReference;
import com.daltelin.pdt.project.properties.DatabaseConnectionViewer;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.sourceforge.sqlexplorer.AliasModel;
import net.sourceforge.sqlexplorer.plugin.SQLExplorerPlugin;
import net.sourceforge.sqlexplorer.plugin.views.ConnectionsView;
import net.sourceforge.sqlexplorer.sessiontree.model.RootConnectionProfileNode;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;
import net.sourceforge.squirrel_sql.fw.util.DuplicateObjectException;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ImportConnectionProfilesWizard extends Wizard implements IImportWizard {
    
    /**
     * The single page is created with the wizard, so its widgets and viewer input live as long as
     * the wizard.
     */
    ImportPage imPage = new ImportPage("Import Connections");
    /**
     * The alias model is fetched once at construction; finish removes and re-adds aliases in it.
     */
    AliasModel aliasModel = SQLExplorerPlugin.getDefault().getAliasModel();
    /**
     * Scratch field that finish overwrites for each profile it handles; it carries nothing between
     * profiles.
     */
    ISQLAlias asociatedAlias = null;
    
    
    public ImportConnectionProfilesWizard(){
    	super.setWindowTitle("Import Workspace Database Connections");
    }
    
    /**
     * Always returns true, so the wizard closes even when writing the connection file fails; that
     * failure is only reported by a message box in finish.
     */
    public boolean performFinish() {

	  imPage.finish();
	  return true;   
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }
    
    public void addPages(){
 
    	super.addPages();
    	addPage(imPage);
    }
    
    /**
     * Implements Listener so one handleEvent serves the browse button, the path combo and the
     * select and deselect buttons.
     */
    private class ImportPage extends WizardPage implements Listener{
    	
	    CCombo combo;
	    Button browseFile;
	    
	    DatabaseConnectionViewer viewer;
	    private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	    Table table;
	    Text description = null;
	    Button duplicateCheck;
		Button selectallButton;
		
		Button deselectButton;
	    
		protected ImportPage(String pageName){
	    
		  super(pageName);
		  // Starts incomplete; handleEvent and the table listener set completion once a valid file
		  // is chosen and something is checked.
		  this.setPageComplete(false);
		  
	    }
	    
	  	public void createControl(Composite parent){
	  		
	  	  	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.OEImportDatabaseConnectionsPage");
	  		
	  	  	Composite importComposite = new Composite(parent, SWT.NONE);
	  	  	setControl(importComposite);
	  	  	GridLayout layout = new GridLayout();
	  	  	layout.marginHeight = convertVerticalDLUsToPixels(7);
	  	  	importComposite.setLayout(layout);
	  	    importComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL|GridData.GRAB_HORIZONTAL));
	  	  
	  	  	setTitle("Import Workspace Database Connections");
	  	  	setMessage("Import workspace database connections from local file system.");
	  	  	setImageDescriptor(SharedImages.getImageDescriptor("icons/16/importCon_wiz.png"));
	  	  	createFileDialog(importComposite);
	  	  
	  	  	buildViewerComposite(importComposite);
		  	
	  	  	viewer.setContentProvider(new ExportContentProvider());
		  	
		  	// The viewer gets its providers here but no input; input is set only by
		  	// reloadViewerInput once a file is picked, and this model is built with no path.
		  	ExportImportContentModel dbcm = new ExportImportContentModel(null,null);
		  	
		  	ExportConnectionLabelProvider clp = new ExportConnectionLabelProvider(dbcm);
		  	viewer.setLabelProvider(clp);
		  	 
	  	}
	  	
	    private void buildViewerComposite(Composite importComposite) {
	  	  	  
	  	  	  Group viewerGroup = new Group(importComposite, SWT.SHADOW_IN);
	  	  	  viewerGroup.setText("Database connections");
	  	  	  GridLayout layout = new GridLayout();
	  	  	  layout.marginWidth = 10;
	  	  	  viewerGroup.setLayout(layout);
	  	  	  GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);  
	  	  	  data.horizontalSpan = 3;  
	  	  	  viewerGroup.setLayoutData(data);
	  	  
	  	  	  viewer = new DatabaseConnectionViewer (viewerGroup,
	               					   SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION, true);
	  	  	  table = viewer.getTable();
	  	  	  table.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {

				}

				public void widgetSelected(SelectionEvent e) {

					// A check event means a box was toggled, so completion is re-evaluated here
					// from a non-empty path and at least one checked row.
					if (e.detail == SWT.CHECK) {

						if ((combo.getText() != null && !"".equals(combo
								.getText()))
								&& viewer.isChecked()) {
							setPageComplete(true);
						} else {

							setPageComplete(false);
						}
					} else {

						// Any other selection shows the first selected connection's connection
						// string in the read-only text below.
						DatabaseConnectionReference dbcp = ((DatabaseConnectionReference) ((IStructuredSelection) viewer
								.getSelection()).getFirstElement());
						if (dbcp != null) {
							description.setText(dbcp.getConnectionProfile()
									.getConnectionStringUI());
						}
					}
				}
	  	  	  });
	  	  
	  	  	  GridData gd = new GridData(GridData.FILL_BOTH);
	  	  	  gd.widthHint = 500;
	  	  	  gd.heightHint = 200;
	  	  	  table.setLayoutData(gd);
	  	  
		  	  Label connectionString = new Label(viewerGroup, SWT.None);
		   	  connectionString.setText("Connection string:");
		   	  gd = new GridData(GridData.BEGINNING);
		   	  connectionString.setLayoutData(gd);
		   	  description = new Text(viewerGroup, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.LEFT);
		   	  gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		   	  gd.verticalAlignment = SWT.TOP;
		   	  gd.heightHint = 50;
		   	  description.setLayoutData(gd);
	  	  	  description.addTraverseListener(new TraverseListener () {
  	  		  	  public void keyTraversed (TraverseEvent e) {
	  		  		  // A multi-line Text keeps Tab for itself by default; allowing TAB_NEXT lets
	  		  		  // Tab move focus on to the next control.
	  		  		  if (e.detail == SWT.TRAVERSE_TAB_NEXT) e.doit = true;
	  	  		  }
	  	   	  	});
 	  	  
	  	  	  Composite selectComposite = new Composite(viewerGroup, SWT.NONE);
	  	  	  layout = new GridLayout();
	  	  	  layout.numColumns = 2;
	  	  	  selectComposite.setLayout(layout);
		  	  selectallButton = new Button(selectComposite, SWT.NONE);
		  	  selectallButton.setText("&Select All");
		  	  // Both buttons go to handleEvent, which checks or unchecks every row and then
		  	  // re-evaluates completion.
		  	  selectallButton.addListener (SWT.Selection, this);
		  	  deselectButton = new Button(selectComposite, SWT.NONE);
   		  	  deselectButton.setText("&Deselect All");
   		  	  deselectButton.addListener (SWT.Selection, this);
	    }
	    
	    private void createFileDialog(Composite parent){
	  	  	
	  	  	Composite fileComposite = new Composite(parent, SWT.NONE);
	  	  	GridLayout layout = new GridLayout();
	  	  	layout.numColumns = 3;
	  	  	fileComposite.setLayout(layout);
	  	  	fileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	  	  	fileComposite.setFont(parent.getFont());
	  	  
	  	  	GridData data = new GridData(GridData.FILL_HORIZONTAL);
	  	  	fileComposite.setLayoutData(data);
	  	  
	 	  	Label toDatabaseConnectionLabel = new Label(fileComposite, SWT.NONE);
	  	  	toDatabaseConnectionLabel.setText("From database connection file:");
	  	  	combo = new CCombo(fileComposite, SWT.BORDER);
	  	  	data = new GridData(GridData.FILL_HORIZONTAL);
	  	  	data.widthHint = SIZING_TEXT_FIELD_WIDTH+10;
	  	  	combo.setLayoutData(data);
	  	  	// Modify only updates completion while typing; Selection and FocusOut also reload the
	  	  	// viewer, as handled in handleEvent.
	  	  	combo.addListener(SWT.Modify,this);
	  	  	combo.addListener(SWT.Selection,this);
	  	  	combo.addListener(SWT.FocusOut,this);
	  	  	combo.addListener(SWT.Selection,this);
	  	  
	  	  	// The history preference holds paths separated by '|', with the most recent first as
	  	  	// written by finish.
	  	  	String pathHistory = OEPreferences.getPreference("importPathHistory");
  	  		
	  	  	if(pathHistory != null) {
	  	  	
	  	  		StringTokenizer st = new StringTokenizer(pathHistory,"|");
		    	while(st.hasMoreTokens()) {
	  		  		combo.add(st.nextToken());
	  	  		}
	  	  	}
	  	  	
	  	  	browseFile = new Button(fileComposite, SWT.NONE);
   		  	browseFile.setText("&Browse..."); 
	  	  	browseFile.addListener (SWT.Selection, this);
	  	  	
	  	  	new Label(fileComposite, SWT.SHADOW_IN);
	  	  	
	  	  	duplicateCheck = new Button(fileComposite,SWT.CHECK);
	  	  	duplicateCheck.setText("Ignore duplicate connections");
	  	  	data = new GridData(GridData.FILL_HORIZONTAL);
	  	  	data.widthHint = SIZING_TEXT_FIELD_WIDTH + 10;
	  	  	data.horizontalSpan = 2;
	  	  	duplicateCheck.setLayoutData(data);
	  	  	// Ignoring duplicates is the default, so stored connections win over imported ones
	  	  	// with the same identifier.
	  	  	duplicateCheck.setSelection(true);
	    }
	    

	  	public void handleEvent (Event event) {
	    	
	    	if (event.widget.equals(browseFile)) {
		  	  	FileDialog dlg = new FileDialog(browseFile.getShell(), SWT.OPEN);
		  	  	dlg.setFilterPath(combo.getText());
		  	  	dlg.setFilterExtensions(new String[]{"*.xml"});
		  	  	dlg.open();
		    	
		  	  	// Only a dialog result with both a directory and a file name updates the combo and
		  	  	// reloads the viewer; otherwise the page stays as it was.
		  	  	if(!"".equals(dlg.getFilterPath()) && !"".equals(dlg.getFileName())){
		  	  		this.setErrorMessage(null);
		  	  		combo.setText(dlg.getFilterPath()+File.separator+dlg.getFileName());
		  	  		reloadViewerInput();
		  	  	}
		  	  	
	  	  	} else if (event.widget.equals(combo)) {
	  	 		
		  	  	// An empty path or one that is not a file makes the page incomplete and returns
		  	  	// before any reload, so the last loaded contents stay shown.
		  	  	if (combo.getText() == null || "".equals(combo.getText()) || !isValidatedFile()){
		  	  	
		  	  		this.setPageComplete(false);
		  	  		return;
	  	  		} else {
	  	  			
	  	  			this.setPageComplete(true);
		  	  	}
		  	  	// Modify fires on each keystroke, so reloading waits for FocusOut or Selection
		  	  	// rather than parsing partly typed paths.
		  	  	if(event.type == SWT.FocusOut || event.type==SWT.Selection){
	 	  	  		
		  	  		reloadViewerInput();
	   	  	  	}
	  	  	} else if (event.widget.equals(selectallButton)) {
	  	
		  	  	viewer.setAllChecked(true);
	  	  	
		  	} else if (event.widget.equals(deselectButton)) {
		  		
		  		viewer.setAllChecked(false);
	   	 	}
	  	  		
	  	  	// This completion rule ends every branch: non-empty path, at least one checked row and
	  	  	// an existing file. It can undo the true set in the combo branch when nothing is
	  	  	// checked.
	  	  	if ((combo.getText() != null) && !("".equals(combo.getText())) && (viewer.isChecked()) && isValidatedFile()) {
		      
	  	  		setPageComplete(true);
	  	  	} else {
	  	  	
	  	  		setPageComplete(false);
	  	  	}
	    }
	    	    
	  	/**
	  	 * Also recolors the combo: default foreground for an existing file and dark gray
	  	 * otherwise, so an invalid path is visible.
	  	 */
	  	public boolean isValidatedFile(){    	

	  	  	File file = new File(combo.getText());
	  	  	
	  	  	if(file.isFile()){
	  	  	
	  	  	combo.setForeground(null);
	  	  	
	  	  	return true;
	  	  	}
	  	  	
	  	  	combo.setForeground(combo.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
	  	  	return false;
	  	  	
	    }
	   
	  	private void reloadViewerInput(){
	  	
	  		if(combo.getText() == null || "".equals(combo.getText()))
	  			return;
		  	  	
		  	// Only fatal parse errors reach the user, as the page error message; warnings and
		  	// recoverable errors are dropped.
		  	ExportImportContentModel dbcm = new ExportImportContentModel(new Path(combo.getText()), new ErrorHandler(){
	  		  	
	  		  	public void warning(SAXParseException exception) throws SAXException {
	  		  		
	  		  	}
	  		  	
	  		  	public void fatalError(SAXParseException exception) throws SAXException {
	  		  		
	  		  		setErrorMessage(Messages.ImportConnectionProfile_Invalid_Input);
	  		  	}
	  		  	
	  		  	public void error(SAXParseException exception) throws SAXException {
	  		  	           
	  		  	}
	  	  	});
	  	  	
	  	  	// A new label provider is built around each new model, since the provider is
	  	  	// constructed for a specific model.
	  	  	ExportConnectionLabelProvider clp = new ExportConnectionLabelProvider(dbcm);
	  	  	
	  	  	viewer.setLabelProvider(clp);
	  	  	viewer.setInput(dbcm);
	  	  	
	  	  	viewer.refresh();
	  	  	// Every loaded connection starts checked, so the page can complete without further
	  	  	// clicks.
	  	  	viewer.setAllChecked(true);
	  		for(int i=0;i< table.getColumnCount();i++){
	  	  	
		  	  	table.getColumn(i).pack();
		  	  	// After packing, column 0 is fixed at 20 pixels and every other column can be
		  	  	// dragged to a new position.
		  	  	if (i==0) table.getColumn(i).setWidth(20);
		  	  	if(i>0)	table.getColumn(i).setMoveable(true);
	  	  	}
	    }
	   
	  	/**
	  	 * Builds the full list of profiles to store, not only the new ones, because
	  	 * writeDatabaseConnectionFile receives the whole list. Example: with stored A and B and
	  	 * checked B and C, ignoring duplicates gives A, stored B, C; otherwise it gives A,
	  	 * imported B, C.
	  	 */
	  	public void finish(){

	  	  	if (combo.getText() == null)
		  	  	return;
	  	  
	  	  	List<DatabaseConnectionProfile> profiles = new ArrayList<DatabaseConnectionProfile>();
	  	  
	  	  	// Rows come from the viewer's current input model; unchecked rows are skipped in both
	  	  	// branches.
	  	  	DatabaseConnectionReference[] selectedProfiles = ((ExportImportContentModel) viewer.getInput()).getElements();
	  	  	DatabaseConnectionProfile[] existingProfiles = 
	  	  		OEProjectPlugin.getDefault().getDatabaseConnectionManager().readDatabaseConnectionFile(false);
		  	  
	  	  	if (duplicateCheck.getSelection()) {
    	 	
		  	  //if duplicate connections are ignored
		  	  for (int index = 0; index < existingProfiles.length; index++) {
		  	  
		  	   		profiles.add(existingProfiles[index]);
		  	  }
		  	  	
		  	  //add only the new profile to the list
		  	  for (int i = 0; i < selectedProfiles.length; i++) {
		  	    
		  	   		if (selectedProfiles[i].isChecked()) {
		  	        
		  	   			String identifier = selectedProfiles[i].getConnectionProfile().getIdentifier();
					
		  	   			// The loop runs one past the end: reaching j == length means no stored
		  	   			// profile shares the identifier, so the imported profile is added; a match
		  	   			// breaks out earlier and skips it.
		  	   			for (int j = 0; j <= existingProfiles.length; j++) {
					
	  	   				if (j == existingProfiles.length) {
	  	              
	  	   					profiles.add(selectedProfiles[i].getConnectionProfile());
							try {
								asociatedAlias = selectedProfiles[i]
										.getConnectionProfile()
										.getAsociatedSQLAlias();
								if (asociatedAlias != null) {

									// The alias is removed before it is added so any earlier
									// registration is replaced; a failed removal is ignored, and a
									// DuplicateObjectException from addAlias is logged.
									try {

										aliasModel
												.removeAlias(asociatedAlias);

									} catch (Exception e) {

									}
									aliasModel
											.addAlias(asociatedAlias);
	    							
									refreshConnectionsView();
								}

							} catch (DuplicateObjectException e) {

								OECommonServicesPlugin
										.log(e,
												"com.daltelin.pdt.text");
							}
	  	   					break;
	  	   				}
				  	   		if (existingProfiles[j].getIdentifier().equals(identifier)) {
				  	        
				  	   			//connection exists, it is already available in the list
				  	   			break;
				  	        }
	  	   			}
	  	   		}
	  	   	}
	  	  } else {
	  	    
	  		  //if duplicate connections are not ignored
			  for (int i = 0; i < existingProfiles.length; i++) {
			  	
			  	// The same one-past-the-end scan runs the other way: a stored profile is kept only
			  	// if no checked imported row has its identifier, so imported profiles replace
			  	// stored ones with the same identifier.
			  	for (int j = 0; j <= selectedProfiles.length; j++) {
	  	    
	  	   			if (j == selectedProfiles.length) {
	  	              
	  	   				profiles.add(existingProfiles[i]);
						try {
							asociatedAlias = (existingProfiles[i])
									.getAsociatedSQLAlias();
							if (asociatedAlias != null) {

								try {

									aliasModel.removeAlias(asociatedAlias);
								} catch (Exception e) {

								}
								aliasModel.addAlias(asociatedAlias);
								refreshConnectionsView();
							}

						} catch (DuplicateObjectException e) {
							OECommonServicesPlugin.log(e,
									"com.daltelin.pdt.text");
						}
	  	   				break;
	  	   			}
			  		if (selectedProfiles[j].isChecked()) {
		  	            
			  			String identifier = selectedProfiles[j].getConnectionProfile().getIdentifier();
					
			  			if (existingProfiles[i].getIdentifier().equals(identifier)) {
			  	                
			  				//connection exists, it is already available in the list
			  	                break;
			  			}
	  	   			}
	  	   		}
	  	   	}
		  	  	  	
			  // All checked imported profiles are added here, including those that displaced a
			  // stored profile above.
			  for (int index =0 ; index<selectedProfiles.length; index++) {
			  	
			  	if(selectedProfiles[index].isChecked()){
		  	  		
			  		profiles.add(selectedProfiles[index].getConnectionProfile());
			  					
					try {
						asociatedAlias = (selectedProfiles[index])
								.getConnectionProfile()
								.getAsociatedSQLAlias();
						if (asociatedAlias != null) {
							try {

								aliasModel.removeAlias(asociatedAlias);
							} catch (Exception e) {

							}
							aliasModel.addAlias(asociatedAlias);
							refreshConnectionsView();
						}

					} catch (DuplicateObjectException e) {
						OECommonServicesPlugin.log(e,
								"com.daltelin.pdt.project");
					}
			  	}
			  }
	  	}
	  	  	// A failed write shows a message box but does not stop the history update or the
	  	  	// closing of the wizard.
	  	  	if(!OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeDatabaseConnectionFile(profiles)){
	  	  	
	  	  		MessageBox msgBox = new MessageBox(combo.getShell());
	  	  		msgBox.setMessage("Error occurred while Importing");
	  	  		msgBox.open();
	  	  	}
	  	  	// Maintaining history of latest 10 paths
	  	  	String pathHistory = OEPreferences.getPreference("importPathHistory");
	  	  	// A missing preference is treated as an empty history.
	  	  	StringTokenizer st = new StringTokenizer(pathHistory != null ? pathHistory : "","|");
	  	  	List<String> hPaths = new ArrayList<String>();
	  	  	int total = st.countTokens();
	  	  	int count = 0;
	  	  	// At most nine older paths are taken, leaving room for the current one, so the history
	  	  	// holds up to ten.
	  	  	while(count < 10-1 && total>count) {
  		  	
	  	  	hPaths.add(st.nextToken());
	  	  		count++;
	  	  	}
	  	  	
	  	  	// Removing the current path before putting it first moves a reused path to the front
	  	  	// instead of listing it twice; for example history a|b|c with current b becomes b|a|c.
	  	  	if(hPaths.contains(combo.getText())){
	  	  	hPaths.remove(combo.getText());
	  	  	}
	  	  	
	  	  	StringBuffer latestHistoryPath = new StringBuffer(combo.getText());
	  	  	for(count =0; count<hPaths.size();count++){
		  	
	  	  		latestHistoryPath.append("|");
	  	  		latestHistoryPath.append(hPaths.get(count));
	  	  	}
	  	  	OEPreferences.setPreference("importPathHistory",latestHistoryPath.toString());
	  	}
	    
	    /**
	     * Refreshes SQL Explorer after an alias change: first the session tree root and its model
	     * listeners, then the Connections view's tree if that view is open in the active page.
	     */
	    public void refreshConnectionsView(){
	    	
	    	SQLExplorerPlugin plugin = SQLExplorerPlugin.getDefault();
			RootConnectionProfileNode rootConn = plugin.stm.getRoot2();
			rootConn.refresh();
			plugin.stm.modelChanged(null);
			ConnectionsView connView = (ConnectionsView)SQLExplorerPlugin.getDefault()
		    .getWorkbench().getActiveWorkbenchWindow().getActivePage().findView
		      ("net.sourceforge.sqlexplorer.plugin.views.ConnectionsView");
	    	
			if(connView != null){
				TreeViewer treeview = connView.getTreeViewer();
				treeview.refresh();
	    	}
	    }
	 }
}
