/*
 * Reads the version recorded in a service project's manifest at PASOEContent/META-INF/MANIFEST.MF,
 * and treats finding any version there as the sign that the project has been migrated.
 */
package com.daltelin.pdt.migration.springsecurity;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.facet.OEFacetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;

public class ProjectVersionCheck {

	private ProjectVersionCheck() {
		// Private constructor
	}

	/**
	 * Returns true for any non-null version string, whatever its value. A project without the
	 * facet, without a readable manifest or without either version attribute gives false.
	 */
	public static boolean isMigrated(IProject project) {
		String appVersion = getProjectVersion(project);
		if (appVersion == null) {
			return false;
		}

		return true;
	}
	
	public static String getProjectVersion(IProject project) {
		String returnValue = null;
		try {
			// A project lacking the facet skips the read entirely and returns null without logging
			// anything.
			if (OEFacetUtil.isProjectContiansFacetID(project, MigrationConstants.ABLSERVICE_FACET_ID)) {
				StringBuffer manifestFilePath = new StringBuffer();
				manifestFilePath.append(project.getLocation()).append("/").append(MigrationConstants.PASOE_CONTENT)
						.append("/").append(MigrationConstants.MANIFESTFOLDER).append("/")
						.append(MigrationConstants.MANIFESTFILE);
				URL url = Paths.get(manifestFilePath.toString()).toUri().toURL();
				Manifest manifest;
				try (InputStream in = url.openStream()) {
					manifest = new Manifest(in);
				}
				Attributes attr = manifest.getMainAttributes();
				if (attr == null) {
					throw new IOException("Unable to read manifest file at location: " + url.getPath());
				}

				if (attr != null) {
					returnValue = attr.getValue(MigrationConstants.OPENEDGEATTR);
					if (returnValue == null) {
						returnValue = attr.getValue(MigrationConstants.IMPLVERSION);
					}
				}
			}
		} catch (IOException e) {
			// A missing or unreadable manifest is logged and null is returned, so callers cannot
			// tell it apart from a manifest with no version.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.migration");
		}

		return returnValue;
	}
}
