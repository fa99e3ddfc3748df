/*
 * Offers a command that opens the database-connection migration wizard when there are connections
 * to migrate, and shows a notice otherwise. execute asks isMigrateDatabaseConnections, which reads
 * the pvm_connections property of the first workspace project that OEutil.isOpenEdgeProject
 * accepts. getProperty takes that value from the shared AVM or from the project's own properties,
 * depending on pvm_use_workspace_avm. Failures in either step are logged, not thrown.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.action.OEBaseHandler;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.migration.DBConnectionMigrationWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class MigrateDBConnectionsHandler extends OEBaseHandler {
    
    public MigrateDBConnectionsHandler() {
    }

    /**
     * Returns true only when that first accepted project has a non-empty pvm_connections value.
     * Later projects are never examined, so the result is false if the first one has no
     * connections, even when others do. Any Throwable is logged and yields false.
     */
    public boolean isMigrateDatabaseConnections() {
        
        try {
            IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
                    .getProjects();

            for (IProject iProject : projects) {
                if (OEutil.isOpenEdgeProject(iProject)) {
                    
                    String connections = getProperty(iProject, "pvm_connections");
                    
                    if (CorePdtUtil.isNotEmptyOrNull(connections)) {
                        return true;
                    }
                    // only check first oe project for conns
                    return false;
                }
            }
        } catch (Throwable t) {
            OECommonServicesPlugin.log(t, "com.daltelin.pdt.text");
        }
        
        return false;
    }
    
    /**
     * When the project's pvm_use_workspace_avm flag is true, the key is read from the single
     * shared AVM instance and the project's own value is ignored. Otherwise it is read from the
     * project properties.
     */
    private String getProperty(IProject project, String key) {
        if (OEProperties.isTrue(project, "pvm_use_workspace_avm")) {
            // load from shared AVM
            return SharedAVM.getInstance().getProperty(key);
        }
        return OEProperties.getProperty(project, key);
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        try {
            // Instantiates the wizard container with the wizard and opens it
            if (isMigrateDatabaseConnections()) {
                DBConnectionMigrationWizard migrationWizard = new DBConnectionMigrationWizard();
                WizardDialog dlg = new WizardDialog(HandlerUtil.getActiveShellChecked(event),
                        migrationWizard);
                // open blocks until the wizard closes. Any return code other than Window.OK, such
                // as a cancel, shows no message.
                int rc = dlg.open();
    
                if (rc == Window.OK) {
                    MessageDialog.openInformation(null, "Connection Migration",
                            "The migration of the database connections have completed successfully.\n\nIn order to use the Database Structure View for viewing tables and columns, you will need to edit the connections in the Database Connections preferences and add SQL connections. ");
    
                }
            } else {
                MessageDialog.openInformation(null, "Connection Migration",
                        "There are no database connections that need to be migrated for the opened projects.");
            }
        } catch (Exception ex) {
            // This also catches the ExecutionException that getActiveShellChecked throws when no
            // shell is active, so the command never reports a failure to its caller.
            OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
        }

        return null;
    }

}
