/*
 * Builds throwaway web projects in a JUnit temporary folder, each with a manifest naming its
 * version and with web.xml and appSecurity.properties copied from test resources. It checks which
 * projects MigrationHelper accepts, then runs the shipped Ant build on the old one and reads the
 * results back from disk. The build rewrites web.xml, saves the old copy under backup and merges
 * the properties file. MigrationHelper receives an IProject proxy that answers only getLocation;
 * every other call returns null. Running the build again on a project already migrated throws
 * BuildException.
 */
package com.daltelin.pdt.migration.springsecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.jar.Attributes;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Migration of the security files of an ABL web project: the version check of MigrationHelper and
 * the shipped Ant build.xml with its XMLMigrator and PropertiesMigrator tasks, run with the
 * properties that SecurityFilesMigrator passes.
 */
class SecurityFilesMigrationTest {

	/**
	 * JUnit creates this folder for each test and deletes it afterwards; the projects, the Ant
	 * output folders and the DLC path all live under it.
	 */
	@TempDir
	Path dir;

	@Test
	void migratesOldProjectAndLeavesCurrentOneAlone() throws Exception {
		// 11.7 lies below the cut-off of canMigrate and 12.2 lies at or above it, as
		// versionRuleOfCanMigrate spells out.
		Path oldProject = makeProject("old", "11.7");
		Path currentProject = makeProject("current", "12.2");
		assertTrue(MigrationHelper.canMigrate(project(oldProject)));
		assertFalse(MigrationHelper.canMigrate(project(currentProject)));

		runMigration(oldProject);

		Path webInf = oldProject.resolve("PASOEContent/WEB-INF");
		String webXml = Files.readString(webInf.resolve("web.xml"));
		assertTrue(webXml.indexOf("<filter-name>APSV Transport Filter</filter-name>") < webXml.indexOf("<servlet-name>apsv</servlet-name>"));
		assertTrue(webXml.contains("<filter-name>REST Transport Filter</filter-name>"));
		assertTrue(webXml.contains("<filter-name>WEB Transport Filter</filter-name>"));
		assertTrue(webXml.contains("<param-value>/WEB-INF/appSecurity.xml</param-value>"));
		// the removed servlet, its mapping and listener stay as comments only
		String uncommented = webXml.replaceAll("(?s)<!--.*?-->", "");
		assertTrue(webXml.contains("<servlet-name>wsa</servlet-name>"));
		assertFalse(uncommented.contains("wsa"));
		assertFalse(uncommented.contains("<listener>"));

		Properties props = new Properties();
		try (InputStream in = new FileInputStream(webInf.resolve("appSecurity.properties").toFile())) {
			props.load(in);
		}
		assertEquals("oauth2", props.getProperty("client.login.model")); // old value kept
		assertEquals("none", props.getProperty("web.security.enable")); // new key added
		assertEquals("yes", props.getProperty("custom.key")); // key only in the old file kept
		// The backup still holds the wsa servlet from before the migration.
		assertTrue(Files.readString(webInf.resolve("backup/web.xml")).contains("<servlet-name>wsa</servlet-name>"));

		// a second run finds no old-style elements to remove and fails the build
		assertThrows(BuildException.class, () -> runMigration(oldProject));
	}

	@Test
	void versionRuleOfCanMigrate() {
		// With neither attribute set, canMigrate allows migration. "12" and "12.1" are accepted
		// while "12.2.0" and "13.0" are not, so the cut-off lies between 12.1 and 12.2. A null
		// Attributes is refused.
		assertTrue(MigrationHelper.canMigrate(attributes(null, null)));
		assertTrue(MigrationHelper.canMigrate(attributes(null, "11.7.4")));
		assertTrue(MigrationHelper.canMigrate(attributes(null, "12")));
		assertTrue(MigrationHelper.canMigrate(attributes(null, "12.1")));
		assertFalse(MigrationHelper.canMigrate(attributes(null, "12.2.0")));
		assertFalse(MigrationHelper.canMigrate(attributes(null, "13.0")));
		// the product version attribute wins over the implementation version
		assertTrue(MigrationHelper.canMigrate(attributes("12.1", "12.8")));
		assertFalse(MigrationHelper.canMigrate((Attributes) null));
	}

	/**
	 * Puts only the versions given, so passing null leaves that attribute out entirely.
	 */
	private static Attributes attributes(String productVersion, String implVersion) {
		Attributes attr = new Attributes();
		if (productVersion != null) {
			attr.putValue(MigrationConstants.OPENEDGEATTR, productVersion);
		}
		if (implVersion != null) {
			attr.putValue(MigrationConstants.IMPLVERSION, implVersion);
		}
		return attr;
	}

	/** Runs the shipped build.xml as SecurityFilesMigrator.runBuild does. */
	private void runMigration(Path projectDir) throws Exception {
		// new File(URI) accepts only a file: URI, so the build file must sit in a folder on the
		// class path rather than inside a jar.
		File buildFile = new File(getClass().getResource("/ant/build.xml").toURI());
		Project ant = new Project();
		// init loads Ant's built-in tasks and types, which must happen before the build file is
		// read.
		ant.init();
		ant.setUserProperty("XML-CFG", projectDir.resolve("PASOEContent/WEB-INF/web.xml").toString());
		// Each run gets a new output folder under the temporary folder, so a second run never
		// reuses the first run's output.
		ant.setUserProperty("OUT-DIR", Files.createTempDirectory(dir, "out").toString());
		ant.setUserProperty("DLC", dir.resolve("dlc").toString());
		ant.setUserProperty("PROJECT-PATH", projectDir.toString());
		// Surefire sets the basedir system property, which Ant would take over the build file's folder
		ant.setUserProperty("basedir", buildFile.getParent());
		// configureProject reads build.xml into the project; the user properties set above are
		// already in place and take precedence over property definitions in the file.
		ProjectHelper.configureProject(ant, buildFile);
		// Runs the default target named in build.xml, and any failure reaches the caller as
		// BuildException.
		ant.executeTarget(ant.getDefaultTarget());
	}

	private Path makeProject(String name, String version) throws Exception {
		Path project = dir.resolve(name);
		Path content = project.resolve("PASOEContent");
		Files.createDirectories(content.resolve("META-INF"));
		Files.createDirectories(content.resolve("WEB-INF"));
		// The manifest carries only Implementation-Version, so canMigrate decides from that
		// attribute alone.
		Files.writeString(content.resolve("META-INF/MANIFEST.MF"),
				"Manifest-Version: 1.0\nImplementation-Version: " + version + "\n");
		copy("web.xml", content.resolve("WEB-INF/web.xml"));
		copy("appSecurity.properties", content.resolve("WEB-INF/appSecurity.properties"));
		return project;
	}

	private void copy(String resource, Path target) throws Exception {
		// getResourceAsStream gives null for a missing resource, and Files.copy throws when the
		// target already exists.
		try (InputStream in = getClass().getResourceAsStream("/springsecurity/" + resource)) {
			Files.copy(in, target);
		}
	}

	/**
	 * The handler returns null for every method other than getLocation, which would throw if a
	 * method with a primitive return type were called.
	 */
	private static IProject project(Path location) {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> "getLocation".equals(method.getName())
						? org.eclipse.core.runtime.IPath.fromOSString(location.toString()) : null);
	}
}
