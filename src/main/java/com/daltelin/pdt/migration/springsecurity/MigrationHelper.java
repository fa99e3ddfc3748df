package com.daltelin.pdt.migration.springsecurity;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helper methods for the Spring Security files migration.
 *
 */
public class MigrationHelper {

	private static final String PASOE_CONTENT = "PASOEContent";

	private MigrationHelper() {
		// Private constructor since all methods are static in nature
	}

	/**
	 * Return whether a manifest file can be migrated or not. It can be migrated
	 * if: The manifest file does not have ImplVersion or OpenEdge-version
	 * attribute or the applicationVersion is less than 12.2
	 * 
	 * @param attr
	 * 
	 * @return boolean can migrate or not
	 */
	public static boolean canMigrate(Attributes attr) {
		// A null attribute set means migration is refused, unlike missing version attributes,
		// which allow it.
		if (attr == null) {
			return false;
		}

		boolean attrMissing = (attr.getValue(MigrationConstants.OPENEDGEATTR) == null
				&& attr.getValue(MigrationConstants.IMPLVERSION) == null);

		// A manifest with neither version attribute is treated as predating the versioning and so
		// as migratable.
		if (attrMissing) {
			return true;
		}

		// Get the Version from the version attribute which could either be
		// OpenEdge-version or Implementation-Version
		String version = attr.getValue(MigrationConstants.OPENEDGEATTR);
		// OpenEdge-version takes precedence; Implementation-Version is only the fallback.
		if (version == null) {
			version = attr.getValue(MigrationConstants.IMPLVERSION);
		}

		// Each part is parsed as an int, so a value like "12.2.0" works but a non-numeric part
		// such as "12.x" throws NumberFormatException out of this method.
		String[] projectVersion = version.split("\\.");
		if (projectVersion.length > 0 ) {
			if (Integer.parseInt(projectVersion[0]) >= MigrationConstants.MAJOR_VER) {
				if (Integer.parseInt(projectVersion[0]) > MigrationConstants.MAJOR_VER) {
					return false;
				} else {
					// Major equals 12: "12" alone or "12.1" can migrate, "12.2" or "12.3" cannot.
					return (projectVersion.length <= 1
							|| (projectVersion.length > 1 && Integer.parseInt(projectVersion[1]) < MigrationConstants.MINOR_VER));
				}
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Returns whether or not the PASOE project can be migrated and reads the
	 * MANIFEST.MF file to figure out
	 * 
	 * @param project
	 * @return boolean can migrate or not
	 */
	public static boolean canMigrate(IProject project) {
		StringBuilder manifestFilePath = new StringBuilder();
		// Manifest is expected at <project>/PASOEContent/META-INF/MANIFEST.MF.
		manifestFilePath.append(project.getLocation()).append("/").append(PASOE_CONTENT).append("/")
				.append(MigrationConstants.MANIFESTFOLDER).append("/").append(MigrationConstants.MANIFESTFILE);

		try {
			URL url = Paths.get(manifestFilePath.toString()).toUri().toURL();
			Manifest manifest;
			try (InputStream in = url.openStream()) {
				manifest = new Manifest(in);
			}
			Attributes attr = manifest.getMainAttributes();
			if (!MigrationHelper.canMigrate(attr)) {
				return false;
			}

		} catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.migration");
			return false;
		}
		return true;
	}

	/**
	 * Get the selected project from the explorer view
	 * 
	 * @return the selected project, or null if none is found
	 */
	public static IProject getSelectedProjectInExplorer() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IStructuredSelection selection = (IStructuredSelection) window.getSelectionService().getSelection();
			Object firstElement = selection.getFirstElement();
			if (firstElement instanceof IAdaptable) {
				return ((IAdaptable) firstElement).getAdapter(IProject.class);
			}
		}

		return null;
	}
}
