/*
 * Workbench window action that opens DBConnectionMigrationWizard when an OpenEdge project has
 * database connections configured, and otherwise reports that nothing needs migrating. run asks
 * isMigrateDatabaseConnections, which reads the "pvm_connections" property from either the shared
 * AVM or the project, depending on the project's "pvm_use_workspace_avm" setting. The window
 * passed to init becomes the wizard's parent and is cleared on dispose.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.properties.ConfigFileManager;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.migration.DBConnectionMigrationWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class MigrateDBConnections extends Action implements IWorkbenchWindowActionDelegate {

    /**
     * Set by init and cleared by dispose; run falls back to the active workbench window when it is
     * null.
     */
    private IWorkbenchWindow window;

    public void run(IAction action) {
        try {
            if (isMigrateDatabaseConnections()) {
                DBConnectionMigrationWizard migrationWizard = new DBConnectionMigrationWizard();
                if (window == null) {
                    window = OECommonServicesPlugin.getDefault().getWorkbench()
                            .getActiveWorkbenchWindow();
                }
                WizardDialog dlg = new WizardDialog(window.getShell(),
                        migrationWizard);
                // Only an OK result shows the completion message; cancelling the wizard closes it
                // without any message.
                int rc = dlg.open();
                if (rc == Window.OK) {
                    MessageDialog
                            .openInformation(
                                    null,
                                    "Connection Migration",
                                    "The migration of the database connections have completed successfully."
                                            + "\n\nIn order to use the Database Structure View for viewing tables and columns, you will need to edit the connections in the Database Connections preferences and add SQL connections. ");
                }
            } else {
                MessageDialog
                        .openInformation(null, "Connection Migration",
                                "There are no database connections that need to be migrated for the opened projects.");
            }
        } catch (Exception ex) {
            // Any exception, including one from the wizard, is logged rather than shown to the
            // user.
            OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
        }
    }

    public void dispose() {

        window = null;
    }

    public void init(IWorkbenchWindow window) {

        this.window = window;
    }

    /**
     * Enablement and behaviour do not depend on the selection.
     */
    public void selectionChanged(IAction action, ISelection selection) {

    }

    /**
     * Only the first OpenEdge project with a usable config file is examined: its connection value
     * settles the answer, and later projects are never checked. Returns false when no project
     * qualifies or anything is thrown.
     */
    public boolean isMigrateDatabaseConnections() {
        try {
            IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
                    .getProjects();
            for (IProject iProject : projects) {
                if (OEutil.isOpenEdgeProject(iProject)) {
                    if (ConfigFileManager.getConfigFileManager()
                            .isProjectConfigUsable(iProject)) {
                        String connections = getProperty(iProject,
                                "pvm_connections");
                        return CorePdtUtil.isNotEmptyOrNull(connections);
                    }
                }
            }
        } catch (Throwable t) {
            OECommonServicesPlugin.log(t, "com.daltelin.pdt.text");
        }
        return false;
    }

    private String getProperty(IProject project, String key) {
        // When "pvm_use_workspace_avm" is true, the shared workspace AVM's property is used
        // instead of the project's own.
        if (OEProperties.isTrue(project, "pvm_use_workspace_avm")) {
            return SharedAVM.getInstance().getProperty(key);
        } else
            return OEProperties.getProperty(project, key);
    }
}
