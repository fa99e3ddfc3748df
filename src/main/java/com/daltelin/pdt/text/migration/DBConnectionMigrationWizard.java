/*
 * Migrates database connections kept per project in an older form into workspace connection
 * profiles and per-project connection mappings. The wizard shows a project page and then a
 * connection page, and Finish is offered only once the project page is no longer current. On
 * finish, three steps run in a fixed order. Checked old connections become workspace profiles,
 * then each selected project is mapped to the workspace profiles named by its old connections, and
 * last the "pvm_connections" project property is cleared. Each step reads the old connections and
 * projects from the connection page, which is the state they share.
 */
package com.daltelin.pdt.text.migration;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.properties.OEProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class DBConnectionMigrationWizard extends Wizard implements IWorkbenchWizard {

    /**
     * Created in addPages; it supplies the old connections and the selected projects that all
     * three finish steps read.
     */
    private DBConnectionMigrateConnectionPage connectionPage;
    
	private DBConnectionMigrateProjectPage projectPage;
	
    private static final int WINDOW_HEIGHT = 550;
    private static final int WINDOW_WIDTH = 500;
	
	public boolean canFinish() {
	    // Finish stays disabled while the project page is showing, so the user has to move on to
	    // the connection page before any migration runs.
	    if (getContainer().getCurrentPage() == projectPage) {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * The order matters: assignProjectDatabaseConnections reads the workspace profiles again only
	 * after the first step has written the new ones, and the old property is cleared last. Finish
	 * always returns true, so the wizard closes even when some connections were skipped.
	 */
	public boolean performFinish() {
	    createWorkspaceDatabaseConnections();
	    assignProjectDatabaseConnections();
	    removeOldConnections();
		return true;
	}
	
	/**
	 * Create the workspace DatabaseConnections for the selected Connections imported from the earlier
	 * version.
	 *
	 */
	private void createWorkspaceDatabaseConnections() {
	    List oldConnectionList = connectionPage.getProjectConnectionList();
	    DatabaseConnectionProfile[]  dbconnectionProfiles = OEProjectPlugin.getDefault().getDatabaseConnectionManager().getDatabaseConnectionProfiles();
        // Skip the selected old connections whose names already exist as workspace connections
	    List connectionsToDelete = new ArrayList();
        // A checked old connection whose name matches an existing workspace profile is set aside
        // here, so the existing profile is never overwritten. For example, a checked "sales" is
        // set aside when the workspace already has "sales".
        for (Iterator iter = oldConnectionList.iterator(); iter.hasNext();) {
            DBConnectionMigrateConnectionPage.OldConnection element = (DBConnectionMigrateConnectionPage.OldConnection) iter.next();
            if (element.isChecked()) {
                String name = element.getName();
                for (int i = 0; i < dbconnectionProfiles.length; i++) {
                    DatabaseConnectionProfile profile = dbconnectionProfiles[i];
                    if(profile.getName().equals(name)) {
                        // Connection already exists can not overwrite.
                        connectionsToDelete.add(element);
                        break;
                    }
                }
            }
        }
        
        // Set-aside connections are logged with their parameters and aliases and removed from
        // oldConnectionList, so the creation loop below skips them. This is a separate loop
        // because removing from oldConnectionList while iterating it would break that iterator.
        for(Iterator iter = connectionsToDelete.iterator(); iter.hasNext();) {
            DBConnectionMigrateConnectionPage.OldConnection element = (DBConnectionMigrateConnectionPage.OldConnection) iter.next();
            String msg = "Unable to migrate '" + element.getName() + "' as it already exists. " +
                    "(" + element.getParameters() +")" +
                    " Aliases:" + element.getAliases();
            OECommonServicesPlugin.log(null, "com.daltelin.pdt.text", msg);
            oldConnectionList.remove(element);
        }
        
		// The file is written from the whole list, so the current profiles are copied in first to
		// keep them alongside the new ones.
		List profileList = new ArrayList();
		if(dbconnectionProfiles != null){
			for (int i = 0; i < dbconnectionProfiles.length; i++) {
				DatabaseConnectionProfile dbcp = dbconnectionProfiles[i];
				profileList.add(dbcp);
			}
		}
	   List createdNames = new ArrayList();
	   for (Iterator iter = oldConnectionList.iterator(); iter.hasNext();) {
			DBConnectionMigrateConnectionPage.OldConnection element = (DBConnectionMigrateConnectionPage.OldConnection) iter.next();
			// createdNames stops duplicates: if two projects both have a checked old connection
			// named "sales", only the first one found produces a profile.
			if (element.isChecked() && !createdNames.contains(element.getName())) {
                  createdNames.add(element.getName());
                  DatabaseConnectionProfile dbcp= new DatabaseConnectionProfile(element.getName(),element.getParameters());
                 // The old aliases are one semicolon-separated string, so "a;b" becomes the two
                 // aliases "a" and "b".
                 String[] aliases = element.getAliases().split(";");
                 if(aliases != null) {
                     dbcp.setAliases(aliases);
                 }
                 profileList.add(dbcp);
                 String msg = "Database Connection "+element.getName()+" has been converted for project "+element.getProjectName();
                 OECommonServicesPlugin.log(null, "com.daltelin.pdt.text", msg);
			}
		}
	   OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeDatabaseConnectionFile(profileList);
		return;
	}
	
	/**
	 * For the selected resources assign workspace connection based on connectionnames of project
	 *
	 */
	private void assignProjectDatabaseConnections(){
	    List oldConnectionList = connectionPage.getProjectConnectionList();
	    List projectResourceList = connectionPage.getProjectResources();
	    // For each selected project, list starts with the project's current mappings, so they are
	    // kept when the mapping file is rewritten.
	    for (Iterator iter = projectResourceList.iterator(); iter.hasNext();) {
            IProject project = (IProject) iter.next();
            List list = new ArrayList();
            if(project != null) {
                // get list of current project connection list
                List currentProjectConnectionsList =  OEProjectPlugin.getDefault().getDatabaseConnectionManager().getProjectDBConnectionProfiles(project, null);
                for (Iterator iterproj = currentProjectConnectionsList.iterator(); iterproj.hasNext();) {
                    DatabaseConnectionProfile element = (DatabaseConnectionProfile) iterproj.next();
                    list.add(element);
                }
            } 
            
            for (Iterator iter2 = oldConnectionList.iterator(); iter2.hasNext();) {
                DBConnectionMigrateConnectionPage.OldConnection element = (DBConnectionMigrateConnectionPage.OldConnection) iter2.next();
                
                // Every old connection of this project is considered here, checked or not. Names
                // that are already mapped, or that have no workspace profile, are skipped below.
                if(element.getProjectName().equals(project.getName())) {
                     boolean connectionExists = false;
                     for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        DatabaseConnectionProfile dbcpExisting = (DatabaseConnectionProfile) iterator.next();
                        if(dbcpExisting.getName().equals(element.getName())) {
                            connectionExists = true;
                            break;
                        }
                    }
                    if(connectionExists) {
                        // The connection is already assigned to the project.
                        continue;
                    }
                    DatabaseConnectionProfile [] dbconnectionProfiles = OEProjectPlugin.getDefault().getDatabaseConnectionManager().getDatabaseConnectionProfiles();
                    boolean foundConnection = false;
                    for (int i = 0; i < dbconnectionProfiles.length; i++) {
                        DatabaseConnectionProfile profile = dbconnectionProfiles[i];
                        if(profile.getName().equals(element.getName())) {
                            foundConnection = true;
                            break;
                        }
                    }
                    if(!foundConnection) {
                        // No workspace connection with this name, nothing to assign.
                        continue;
                    }
                    
                    // The mapping entry is built from the old connection's own name, parameters
                    // and aliases, not from the workspace profile matched above.
                    DatabaseConnectionProfile dbcp= new DatabaseConnectionProfile(element.getName(),element.getParameters());
                    String[] aliases = element.getAliases().split(";");
                    if(aliases != null) {
                        dbcp.setAliases(aliases);
                    }
                    list.add(dbcp);
                }
            }
            // A project with no current mappings and nothing new to add gets no mapping file.
            if (list.size() > 0){
               OEProjectPlugin.getDefault().getDatabaseConnectionManager().writeDBMappingFile(list, project);
            }
        }
	    
	    
	    
	}
	
	private void removeOldConnections(){
	    List projectResourceList = connectionPage.getProjectResources();
	    List oldConnectionList = connectionPage.getProjectConnectionList();
	    // For each selected project that owns at least one old connection, the property is emptied
	    // once. The break avoids writing it again for that project's other connections.
	    for (Iterator iter = projectResourceList.iterator(); iter.hasNext();) {
            IProject project = (IProject) iter.next();
            for (Iterator iter2 = oldConnectionList.iterator(); iter2.hasNext();) {
                DBConnectionMigrateConnectionPage.OldConnection element = (DBConnectionMigrateConnectionPage.OldConnection) iter2.next();
                if(element.getProjectName().equals(project.getName())){
                    OEProperties.setProperty(project, "pvm_connections", "");
                    break;
                }
            }
        }
	}
	public void addPages() {
		// The project page is added first, so it is the first page shown. A runtime failure while
		// building the pages or sizing the shell is logged instead of thrown.
		try {
			projectPage = new DBConnectionMigrateProjectPage();
			addPage(projectPage);
            connectionPage = new DBConnectionMigrateConnectionPage();
            addPage(connectionPage);
			setWindowTitle("Migrate Connections");
			getContainer().getShell().setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		} catch (RuntimeException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	public DBConnectionMigrateProjectPage getProjectPage() {
		return projectPage;
	}
   public DBConnectionMigrateConnectionPage getConnectionPage(){
        return connectionPage;
    }
}
