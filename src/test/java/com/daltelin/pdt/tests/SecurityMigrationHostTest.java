/*
 * Runs the security-files migration command on a temporary folder that holds copies of a web.xml
 * and an appSecurity.properties from the test resources. It then checks that web.xml gained the
 * REST transport filter and that a backup copy was made. A timer that reschedules itself presses
 * Enter while the command runs, and a flag set after the command returns ends that loop. A second
 * test fills the Project Explorer's pop-up menu for a selected project and looks for the migration
 * item under its ABL submenu.
 */
package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;

/** The security-files migration command on a web application's folder, whose path holds a space. */
class SecurityMigrationHostTest {

	@Test
	void migrateSecurityFilesOfAWebApplication() throws Exception {
		BehindLicenceCheck.core();
		// The prefix holds a space, so the path handed to the command holds one too.
		Path project = Files.createTempDirectory("web app");
		Path webInf = Files.createDirectories(project.resolve("PASOEContent/WEB-INF"));
		for (String name : new String[] { "web.xml", "appSecurity.properties" }) {
			try (InputStream in = getClass().getResourceAsStream("/springsecurity/" + name)) {
				Files.copy(in, webInf.resolve(name));
			}
		}
		// the migrator reports in a native message box, which Enter closes
		Display display = Display.getCurrent();
		boolean[] done = { false };
		// The one-element arrays let the lambda read a flag that is set later and schedule itself
		// again, which a plain local variable could not do.
		Runnable[] enter = new Runnable[1];
		enter[0] = () -> {
			if (done[0])
				return;
			// Posts both a key down and a key up, so the box receives a whole Enter press.
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event key = new Event();
				key.type = type;
				key.character = '\r';
				key.keyCode = SWT.CR;
				display.post(key);
			}
			// Presses Enter again every second until the flag is set, because the box may open at
			// any point while the command runs.
			display.timerExec(1000, enter[0]);
		};
		// The timer is armed before the command call, since that call runs on this UI thread.
		display.timerExec(1000, enter[0]);
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
				commands.getCommand("com.galletro.command.migration.springsecurity"),
				Map.of("com.galletro.command.migration.projectpathparam", project.toString())), null);
		// Ends the timer chain: a timer that is still pending returns at the flag check without
		// posting keys.
		done[0] = true;
		assertTrue(Files.readString(webInf.resolve("web.xml")).contains("<filter-name>REST Transport Filter</filter-name>"));
		assertTrue(Files.exists(webInf.resolve("backup/web.xml")));
	}

	@Test
	void theProjectsPopUpMenuOffersTheMigration() throws Exception {
		IProject project = HostWorkspace.ablProject("WebMenu");
		CommonNavigator explorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer");
		explorer.getCommonViewer().setSelection(new StructuredSelection(project), true);
		Menu popup = ((Tree) explorer.getCommonViewer().getControl()).getMenu();
		// Sending Show without opening the menu runs the listeners that fill it with items.
		popup.notifyListeners(SWT.Show, new Event());
		// Finds the submenu by its label; orElse gives null when it is absent, which the next line
		// reports.
		MenuItem abl = Arrays.stream(popup.getItems()).filter(i -> "ABL".equals(i.getText())).findFirst().orElse(null);
		assertNotNull(abl);
		// The submenu fills only on its own Show, just as the pop-up does.
		abl.getMenu().notifyListeners(SWT.Show, new Event());
		assertTrue(Arrays.stream(abl.getMenu().getItems()).anyMatch(i -> "Migrate Spring Security Files".equals(i.getText())));
		popup.notifyListeners(SWT.Hide, new Event());
	}
}
