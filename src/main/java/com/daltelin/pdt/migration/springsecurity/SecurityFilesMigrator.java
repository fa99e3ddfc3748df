/*
 * Eclipse command handler that migrates a web application project's security files by running the
 * plug-in's bundled Ant build. execute takes the project path from a command parameter or, failing
 * that, from the explorer selection, and only a selected project is first checked with
 * MigrationHelper.canMigrate. runBuild locates the build file, passes web.xml, a temporary output
 * directory, the DLC directory of the default version and the project path to Ant, removes the
 * temporary directory afterwards, and reports success or failure in a message box.
 */
package com.daltelin.pdt.migration.springsecurity;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * 
 * Security Files Migrator and click handler for migration.
 * 
 */
public class SecurityFilesMigrator extends AbstractHandler {

	/**
	 * Set by runBuild to true only when it was given an explicit path; its error handler then adds
	 * a hint on migrating by hand. An exception thrown before it is set leaves the value from an
	 * earlier call.
	 */
	private boolean isFromUI = false;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		String projectPath = event.getParameter(MigrationConstants.MIGRATIONCOMMANDPARAMETER);
		// The selection is consulted only when there is no path parameter. With a parameter, the
		// project is migrated without the version check.
		IProject selected = projectPath == null ? MigrationHelper.getSelectedProjectInExplorer() : null;
		if (projectPath == null && (selected == null || !MigrationHelper.canMigrate(selected))) {
			OECommonServicesPlugin.log("com.daltelin.pdt.migration",
					"Security files already up to date. No migration necessary.", 20020);
		} else {
			// projectPath is null here when the selection passed the check, so runBuild looks up
			// the selection again itself.
			runBuild(projectPath);
		}
		return null;
	}

	/**
	 * Runs the migration Ant build for the given project path, or for the
	 * project selected in the explorer if no path is given.
	 */
	public void runBuild(String projectPathParam) {
		try {
			NullProgressMonitor monitor = new NullProgressMonitor();
			String pluginLocation = getPluginDir("com.daltelin.pdt.migration");
			AntRunner runner = new AntRunner();
			runner.setBuildFileLocation(pluginLocation + "/ant/build.xml");
			String projectPath = null;
			if (projectPathParam != null && !projectPathParam.trim().equalsIgnoreCase("")) {
				projectPath = projectPathParam;
				isFromUI = true;
			} else {
				projectPath = getSelectedProjectPath();
				isFromUI = false;
			}

			String dlcLocation = getDLC();
			if (dlcLocation == null) {
				throw new RuntimeException("DLC location is null");
			}

			// Passed to Ant as OUT-DIR, and removed in the finally block below whether or not the
			// build throws.
			Path outDir = Files.createTempDirectory("pdsoeMigration_temp");

			StringBuilder params = new StringBuilder();
			// The paths are built with the platform's separator and quoted, one argument apart from the next.
			params.append("-DXML-CFG=\"").append(projectPath).append(File.separator).append(MigrationConstants.PASOE_CONTENT)
					.append(File.separator).append("WEB-INF").append(File.separator).append("web.xml").append("\" ");
			params.append("-DOUT-DIR=\"").append(outDir.toAbsolutePath()).append("\" ");
			params.append("-DDLC=\"").append(dlcLocation).append("\" ");

			// An empty path from getSelectedProjectPath is passed on as is, which gives XML-CFG a
			// value that starts with the separator.
			params.append("-DPROJECT-PATH=\"").append(projectPath).append("\"");
			runner.setArguments(params.toString());
			try {
				runner.run(monitor);
			} finally {
				deleteDir(outDir.toFile());
			}
			
			// Trims the path to its last segment, giving the project name for the message.
			int i = projectPath.lastIndexOf(File.separatorChar);
			if(i!=-1) {
				projectPath = projectPath.substring(i + 1);
			}
			
			displayMessage("Migration Successful",
					"Security files successfully migrated for " + projectPath
							+ " project. Please refresh the project to update the resources.\nOld files are backed up under PASOEContent/WEB-INF/backup.");

		} catch (Exception e) {
			String errMsg = String.valueOf(e.getMessage());
			// Keeps only the text after the last colon, so a message like 'Build failed: file
			// missing' becomes 'file missing'. A null message becomes the text 'null'.
			int i = errMsg.lastIndexOf(':');
			if(i!=-1) {
				errMsg = errMsg.substring(i + 1).trim();
			}
			if(isFromUI) {
				errMsg = errMsg + " You can manually migrate the ABL Web App project "
						+ "by right-clicking the project -> Progress Openedge -> Migrate Spring Security Files.";
			}
			displayMessage("Migration Failed", errMsg);
		}
	}

	/**
	 * Get the selected project in the package explorer.
	 * 
	 * return an empty string if not found
	 */
	private String getSelectedProjectPath() {
		IProject project = MigrationHelper.getSelectedProjectInExplorer();
		if (project != null) {
			IPath path = project.getLocation();
			return path.toOSString();
		}
		return "";
	}

	private String getPluginDir(String pluginId) {
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null) {
			throw new RuntimeException(

					"Could not find the plug-in " + pluginId + ".\r\n"

							+ "Check if the plug-in has been correctly installed.\r\n"

							+ "If not, run Eclipse with the -clean option.");
		}

		URL pluginURL = null;
		try {
			pluginURL = Platform.resolve(bundle.getEntry("/"));
		} catch (IOException e) {
			throw new RuntimeException("Could not find the installation directory of " + pluginId + " plug-in");
		}
		String pluginInstallDir = pluginURL.getPath().trim();
		if (pluginInstallDir.length() == 0) {
			throw new RuntimeException("Could not find the installation directory of " + pluginId + " plug-in");
		}

		// On Windows the URL path carries a slash before the drive, as in
		// '/C:/eclipse/plugins/x/', which is dropped here to give 'C:/eclipse/plugins/x/'.
		if (Platform.getOS().compareTo(Platform.OS_WIN32) == 0) {
			pluginInstallDir = pluginInstallDir.substring(1);
		}

		return pluginInstallDir;
	}

	/**
	 * Returns the install directory of the default version as an OS path, or null when no default
	 * is set or that version is not found, which makes runBuild fail.
	 */
	private String getDLC() {
		String prov = CorePdtUtil.getDefaultProgressVersion();
		if (prov != null) {
			Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(prov);
			if (proversion != null) {
				return proversion.getDLC().toOSString(); // dlc installation directory
			}
		}

		return null;
	}

	private void displayMessage(String msgTitle, String msgDesc) {
		Display display = Display.getCurrent();
		// A temporary shell parents the box and is disposed in the finally block once the user
		// closes the box.
		Shell shell = new Shell(display);
		try {
			MessageBox msgBox = new MessageBox(shell, SWT.OK);
			msgBox.setText(msgTitle);
			msgBox.setMessage(msgDesc);
			msgBox.open();
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Deletes the children before the directory itself, because File.delete cannot remove a
	 * directory that is not empty.
	 */
	private static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}
}
