package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.builder.OEBuilder;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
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
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { OEProject.NATURE_ID });
		project.setDescription(description, null);

		assertTrue(Arrays.stream(project.getDescription().getBuildSpec())
				.anyMatch(c -> OEBuilder.BUILDER_ID.equals(c.getBuilderName())));

		OEProject oeProject = OEProject.getOEProject(project);
		PropathEntry[] entries = oeProject.getPropathHandler().getPropathEntries();
		assertEquals("@{ROOT}", entries[0].getPath());
		PropathEntry lib = new PropathEntry("src");
		lib.setPath("@{ROOT}/lib");
		List<PropathEntry> changed = new ArrayList<>(Arrays.asList(entries));
		changed.add(lib);
		oeProject.getPropathHandler().setPropathEntries(changed.toArray(new PropathEntry[0]));
		oeProject.getPropathHandler().savePropathFile(null);
		assertTrue(project.getFile(".propath").exists());
		oeProject.refreshPropath();
		PropathEntry[] read = oeProject.getPropathHandler().getPropathEntries();
		assertEquals(2, read.length);
		assertEquals("@{ROOT}/lib", read[1].getPath());

		OEProperties.setProperty(project, "pvm_oeide_events", "true");
		assertTrue(oeProject.isTrue("pvm_oeide_events"));

		DatabaseConnectionManager connections = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		List<DatabaseConnectionProfile> profiles = new ArrayList<>(Arrays.asList(connections.getDatabaseConnectionProfiles()));
		int before = profiles.size();
		profiles.add(new DatabaseConnectionProfile("sports", "-db sports -H localhost -S 5555"));
		assertTrue(connections.writeDatabaseConnectionFile(profiles));
		DatabaseConnectionProfile[] added = connections.getDatabaseConnectionProfiles();
		assertEquals(before + 1, added.length);
		assertEquals("-db sports -H localhost -S 5555", added[before].getParameters());
		profiles.remove(before);
		assertTrue(connections.writeDatabaseConnectionFile(profiles));
		assertEquals(before, connections.getDatabaseConnectionProfiles().length);
	}

	@Test
	void eachKindOfProjectOnTheNewProjectPageSelectsItsPresetAndFinishInstallsItsFacets() throws Exception {
		BehindLicenceCheck.core();
		OENewProjectFacetBasedWizard wizard = new OENewProjectFacetBasedWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Control page = wizard.getPages()[0].getControl();
			for (String choice : new String[] { Messages.PASOE_WEB, Messages.PASOE_REST, Messages.PASOE_APSV, Messages.ChUI,
					Messages.WebUI, Messages.GUINet, Messages.OpenEdgeBasic, Messages.ABLUnit }) {
				Button button = HostWorkspace.find(page, Button.class, b -> choice.equals(b.getText()));
				for (Control sibling : button.getParent().getChildren())
					if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0)
						((Button) sibling).setSelection(sibling == button);
				button.notifyListeners(SWT.Selection, new Event());
			}
			HostWorkspace.find(page, Text.class, t -> true).setText("UnitTests");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("UnitTests");
		assertTrue(project.hasNature(OEProject.NATURE_ID));
		assertEquals(List.of("openedge.ablunit"), ProjectFacetsManager.create(project).getProjectFacets().stream()
				.map(IProjectFacetVersion::getProjectFacet).map(f -> f.getId()).toList());
	}
}
