/*
 * Tests how ABL projects are made and how they keep their settings, in a running Eclipse
 * workspace. The first test sets the nature on a bare project and then works through the project
 * model, its PROPATH handler, the property store and the connection manager. The other two tests
 * build projects by clicking through the new-project wizard with finishNewProject, then read the
 * facets that the finish installed. restoreScriptDefaults drives a property page in the same way.
 * Each helper opens its dialog without blocking and closes it in a finally block. Each test first
 * calls BehindLicenceCheck.core().
 */
package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.builder.OEBuilder;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.facet.OEFacetInstallDelegate;
import com.daltelin.pdt.project.facet.openedge.OENewProjectFacetBasedWizard;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.wizards.Messages;

/**
 * An ABL project as the workspace makes it: the nature puts the builder in the build spec, the
 * project model reads the default PROPATH, saves a changed one to .propath and reads it back,
 * keeps a property, and the connection manager adds and removes a DB connection profile.
 */
class ProjectHostTest {

	@Test
	void anAblProjectKeepsItsPropathPropertiesAndProfiles() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("AblModel");
		// The null monitors run these steps without progress reporting. The project must be open
		// before getDescription can read it.
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The new array replaces every nature the description held, so the project ends up with
		// this nature only.
		description.setNatureIds(new String[] { OEProject.NATURE_ID });
		project.setDescription(description, null);

		assertTrue(Arrays.stream(project.getDescription().getBuildSpec())
				.anyMatch(c -> OEBuilder.BUILDER_ID.equals(c.getBuilderName())));

		OEProject oeProject = OEProject.getOEProject(project);
		PropathEntry[] entries = oeProject.getPropathHandler().getPropathEntries();
		// A new project's PROPATH is expected to hold exactly one entry, the root token. The
		// length check after one added entry relies on this: 1 + 1 = 2.
		assertEquals("@{ROOT}", entries[0].getPath());
		// The constructor argument is not what is read back: setPath sets the path that the check
		// at the end compares.
		PropathEntry lib = new PropathEntry("src");
		lib.setPath("@{ROOT}/lib");
		// Arrays.asList gives a fixed-size list, which would reject add, so the entries are copied
		// into an ArrayList first.
		List<PropathEntry> changed = new ArrayList<>(Arrays.asList(entries));
		changed.add(lib);
		oeProject.getPropathHandler().setPropathEntries(changed.toArray(new PropathEntry[0]));
		oeProject.getPropathHandler().savePropathFile(null);
		assertTrue(project.getFile(".propath").exists());
		// Reloading after the save means the entries read next come from the .propath file and not
		// from the handler's memory.
		oeProject.refreshPropath();
		PropathEntry[] read = oeProject.getPropathHandler().getPropathEntries();
		assertEquals(2, read.length);
		assertEquals("@{ROOT}/lib", read[1].getPath());

		// The value is stored as the string "true", and isTrue must read it back as a boolean
		// through the project model.
		OEProperties.setProperty(project, "pvm_oeide_events", "true");
		assertTrue(oeProject.isTrue("pvm_oeide_events"));

		DatabaseConnectionManager connections = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		// writeDatabaseConnectionFile takes the whole list, so the current profiles are copied
		// first. Writing the new one alone would drop the others.
		List<DatabaseConnectionProfile> profiles = new ArrayList<>(Arrays.asList(connections.getDatabaseConnectionProfiles()));
		int before = profiles.size();
		profiles.add(new DatabaseConnectionProfile("sports", "-db sports -H localhost -S 5555"));
		assertTrue(connections.writeDatabaseConnectionFile(profiles));
		DatabaseConnectionProfile[] added = connections.getDatabaseConnectionProfiles();
		assertEquals(before + 1, added.length);
		// The new profile is expected at index before, so the write keeps the list's order and the
		// new profile comes last. With 2 existing profiles, it sits at index 2.
		assertEquals("-db sports -H localhost -S 5555", added[before].getParameters());
		// This is remove(int), not remove(Object), so it takes back exactly the profile appended
		// above, and the write restores the original count.
		profiles.remove(before);
		assertTrue(connections.writeDatabaseConnectionFile(profiles));
		assertEquals(before, connections.getDatabaseConnectionProfiles().length);
	}

	@Test
	void eachKindOfProjectOnTheNewProjectPageSelectsItsPresetAndFinishInstallsItsFacets() throws Exception {
		BehindLicenceCheck.core();
		// Every label is clicked in turn. Only the facet of the last choice, ABLUnit, is expected
		// after finish, so each later selection replaces the earlier preset.
		IProject project = finishNewProject("UnitTests", false, Messages.PASOE_WEB, Messages.PASOE_REST, Messages.PASOE_APSV,
				Messages.ChUI, Messages.WebUI, Messages.GUINet, Messages.OpenEdgeBasic, Messages.ABLUnit);
		assertTrue(project.hasNature(OEProject.NATURE_ID));
		assertEquals(List.of("openedge.ablunit"), ProjectFacetsManager.create(project).getProjectFacets().stream()
				.map(IProjectFacetVersion::getProjectFacet).map(f -> f.getId()).toList());
	}

	@Test
	void eachServerTransportAndTheCatalogGiveTheirServiceFacetAndAWebProjectDefaultsItsScriptFolder() throws Exception {
		BehindLicenceCheck.core();
		Object[][] choices = { { "ServerWeb", Messages.PASOE_WEB, false, "openedge.ablservice.webspeed" },
				{ "ServerRest", Messages.PASOE_REST, false, "openedge.ablservice.rest" },
				{ "ServerRestCatalog", Messages.PASOE_REST, true, "openedge.ablservice.dataobject" },
				{ "ServerWebCatalog", Messages.PASOE_WEB, true, "openedge.ablservice.dataobject.web" } };
		for (Object[] choice : choices) {
			IProject project = finishNewProject((String) choice[0], (Boolean) choice[2], (String) choice[1]);
			// Waits for the jobs that belong to the facet install delegate's family, so the facets
			// are read only after any install work scheduled in the background.
			Job.getJobManager().join(OEFacetInstallDelegate.class, null);
			// Comparing sets ignores facet order. The project name in the message tells which row
			// of choices failed.
			assertEquals(Set.of("openedge.ablservice", choice[3]), ProjectFacetsManager.create(project).getProjectFacets().stream()
					.map(IProjectFacetVersion::getProjectFacet).map(f -> f.getId()).collect(Collectors.toSet()), project.getName());
		}

		// Restore Defaults names the project's SpeedScriptGen folder only once it exists; the page stays valid
		IProject web = ResourcesPlugin.getWorkspace().getRoot().getProject("ServerWeb");
		// No SpeedScriptGen folder exists yet, so Restore Defaults leaves the location field
		// empty.
		assertEquals("", restoreScriptDefaults(web));
		web.getFolder("SpeedScriptGen").create(true, true, null);
		// Once the folder exists, the default is the folder's platform:/resource URI.
		assertEquals("platform:/resource/ServerWeb/SpeedScriptGen", restoreScriptDefaults(web));
	}

	/**
	 * Opens the project's Embedded Script property page, presses Restore Defaults and answers the
	 * location it fills, once the page has accepted it.
	 */
	private static String restoreScriptDefaults(IProject project) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				project, "com.daltelin.pdt.text.properties.SpeedScript", null, null);
		// Without blocking, open returns at once, so the test thread can reach the page's widgets
		// while the dialog is up.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			PreferencePage page = (PreferencePage) dialog.getSelectedPage();
			// The Restore Defaults button is found by JFace's own "defaults" label. Firing
			// Selection runs its listener as a click would.
			HostWorkspace.find(page.getControl(), Button.class, b -> JFaceResources.getString("defaults").equals(b.getText()))
					.notifyListeners(SWT.Selection, new Event());
			// The page's error message becomes the failure text when the filled location is
			// rejected.
			assertTrue(page.isValid(), page.getErrorMessage());
			return HostWorkspace.find(page.getControl(), Text.class, t -> true).getText();
		} finally {
			// Closing in finally keeps a failed assertion from leaving the dialog open for later
			// tests.
			dialog.close();
		}
	}

	/**
	 * Opens the new-project wizard, selects each choice (a radio button's label) in turn, ticks
	 * "Generate a data object catalog" when asked, names the project and finishes.
	 */
	private static IProject finishNewProject(String name, boolean catalog, String... choices) {
		OENewProjectFacetBasedWizard wizard = new OENewProjectFacetBasedWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Control page = wizard.getPages()[0].getControl();
			for (String choice : choices) {
				Button button = HostWorkspace.find(page, Button.class, b -> choice.equals(b.getText()));
				// notifyListeners does not change a radio button's state. The chosen radio is
				// therefore set and its siblings in the same group cleared, so the listener fired
				// next sees the state a real click leaves.
				for (Control sibling : button.getParent().getChildren())
					if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0)
						((Button) sibling).setSelection(sibling == button);
				button.notifyListeners(SWT.Selection, new Event());
			}
			if (catalog) {
				// The checkbox is ticked before its listener runs, for the same reason as the
				// radios.
				Button box = HostWorkspace.find(page, Button.class, b -> Messages.GenerateCatalog.equals(b.getText()));
				box.setSelection(true);
				box.notifyListeners(SWT.Selection, new Event());
			}
			// The first Text on the first page is taken to be the project name field.
			HostWorkspace.find(page, Text.class, t -> true).setText(name);
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		// getProject returns a handle whether or not the project exists. The callers then check
		// its nature and facets.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}
}
