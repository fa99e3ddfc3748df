/*
 * Drives the Project Explorer and related commands in a running workbench, then checks the results
 * through its widget tree, workbench services and plug-in state. Each test builds its own project
 * with the HostWorkspace helpers and shows views on the active page. Preferences, workspace
 * settings and view activations are shared across tests, so tests that change them put them back
 * in finally blocks. Commands that open a modal dialog block the caller, so whenDialog or press
 * must be armed first: their display timers answer the dialog from inside its event loop. waitFor
 * spins that same loop while the test waits for asynchronous UI updates.
 */
package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static com.daltelin.pdt.tests.HostWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.project.AssemblyReference;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.text.editor.MacroExpansion;
import com.daltelin.pdt.text.preferences.DatabaseConnectionPreference;
import com.daltelin.pdt.text.template.OETemplateSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ResourceWorkingSetFilter;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.INavigatorActivationService;
import org.junit.jupiter.api.Test;

/**
 * The Project Explorer and what hangs on it, as a user meets it: its Sort menu, the assembly
 * decorator, a resource's database connections (in the SQL explorer's database view), Exclude from
 * and Include in Build, Run on Web Server from its pop-up menu; and the macro migration and the
 * References dialog of an include file.
 */
class ProjectExplorerHostTest {

	private static final String PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer";

	/**
	 * The navigator content extension that switchResourceContent turns off and on; while it is
	 * active the view's own Sort actions stay disabled.
	 */
	private static final String RESOURCE_CONTENT = "org.eclipse.ui.navigator.resourceContent";

	@Test
	void sortMenuSortsByTypeOnceTheResourceContentIsOff() throws Exception {
		IProject project = ablProject("AblSorted");
		IFile b = write(project, "B.p", "MESSAGE 1.\n");
		// Setting PLInResourceTree to true makes the libraries written below appear under the
		// project; the finally block resets it to its default.
		com.daltelin.pdt.text.OEPlugin.getDefault().getPreferenceStore().setValue("PLInResourceTree", true);
		// Members are chosen so the two orders differ: by name gives a.r, b.p, c.i, while by type
		// puts c.i first.
		library(project, "lib/b.pl", "b.p", "a.r", "c.i");
		library(project, "lib/a.pl", "x.p");
		IFile a = write(project, "a.w", "MESSAGE 1.\n");
		IFile c = write(project, "c.i", "MESSAGE 1.\n");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		CommonNavigator explorer = (CommonNavigator) page.showView(PROJECT_EXPLORER);
		// the view contributes the Sort menu once one of its elements is selected
		explorer.selectReveal(new StructuredSelection(project));
		// Sort only contributes its actions once a selection exists, hence the selectReveal above.
		assertFalse(sortActions(explorer).stream().anyMatch(IAction::isEnabled), "the resource content sorts");
		try {
			switchResourceContent(explorer, false);
			assertTrue(sortActions(explorer).stream().allMatch(IAction::isEnabled));
			// the view opened again, with the resource content still off
			page.hideView(explorer);
			explorer = (CommonNavigator) page.showView(PROJECT_EXPLORER);
			explorer.selectReveal(new StructuredSelection(project));
			List<IAction> sort = sortActions(explorer);
			assertTrue(sort.stream().allMatch(IAction::isEnabled));

			// Index 1 is by Type, in the menu's order, as sortActions returns it.
			sort.get(1).run();
			// Expanding one level creates the TreeItems that children reads, since SWT items exist
			// only for expanded nodes.
			explorer.getCommonViewer().expandToLevel(project, 1);
			// By type the include comes first, then the procedure, then the window: c.i, B.p, a.w.
			assertEquals(List.of(c.getName(), b.getName(), a.getName()), children(explorer, project));
			// Four levels reach the project, Procedure Libraries, each library and its members.
			explorer.getCommonViewer().expandToLevel(project, 4);
			// Libraries stay a.pl then b.pl, while b.pl's members follow type order: c.i, b.p,
			// a.r.
			assertEquals(List.of("a.pl", "x.p", "b.pl", "c.i", "b.p", "a.r"), libraries(explorer, project));
			sort.get(0).run();
			// Sorting by name ignores case, so B.p falls between a.w and c.i.
			assertEquals(List.of(a.getName(), b.getName(), c.getName()), children(explorer, project));
			explorer.getCommonViewer().expandToLevel(project, 4);
			assertEquals(List.of("a.pl", "x.p", "b.pl", "a.r", "b.p", "c.i"), libraries(explorer, project));
		} finally {
			switchResourceContent(explorer, true);
			com.daltelin.pdt.text.OEPlugin.getDefault().getPreferenceStore().setToDefault("PLInResourceTree");
		}
		// This explorer is the reopened view, so the check shows that switching the content back
		// on disables Sort there too.
		assertFalse(sortActions(explorer).stream().anyMatch(IAction::isEnabled));
	}

	@Test
	void assemblyDecoratorMarksAnUnavailableAssembly() throws Exception {
		BehindLicenceCheck.core();
		IDecoratorManager manager = PlatformUI.getWorkbench().getDecoratorManager();
		AssemblyReference missing = new AssemblyReference("Acme.Missing, Version=1.0.0.0");
		missing.setAvailable(false);
		// A blank image that decorateImage can be called with, disposed at the end.
		Image image = new Image(Display.getCurrent(), 16, 16);
		// as a viewer's label provider does; the manager makes its lightweight decorators on first use
		waitFor(() -> manager.getLabelDecorator().decorateImage(image, missing) != null
				&& manager.getLightweightLabelDecorator("com.daltelin.pdt.text.decorator.AssemblyDecorator") != null);
		ILightweightLabelDecorator decorator = manager.getLightweightLabelDecorator("com.daltelin.pdt.text.decorator.AssemblyDecorator");
		List<Object> overlays = new ArrayList<>();
		// A proxy IDecoration records the first argument of every addOverlay call; other methods
		// do nothing and return null.
		IDecoration decoration = (IDecoration) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDecoration.class },
				(proxy, method, args) -> {
					if (method.getName().equals("addOverlay")) overlays.add(args[0]);
					return null;
				});

		decorator.decorate(missing, decoration);
		// The second reference is left as constructed, so it gives the case where no overlay is
		// expected.
		decorator.decorate(new AssemblyReference("Acme.Found, Version=1.0.0.0"), decoration);

		// Only one overlay is added, so the reference marked unavailable is the only one
		// decorated.
		assertEquals(1, overlays.size());
		assertTrue(overlays.get(0).toString().contains("decorator_error"), overlays.toString());
		image.dispose();
	}

	@Test
	void databaseViewListsTheSqlAliasesOfTheSelectedResourcesProject() throws Exception {
		IProject project = ablProject("AblConnected");
		IFile file = write(project, "query.p", "MESSAGE 1.\n");
		DatabaseConnectionManager connections = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		// The existing profiles are copied so the rewritten file keeps them and the added profile
		// can be taken out again at the end.
		List<DatabaseConnectionProfile> profiles = new ArrayList<>(Arrays.asList(connections.getDatabaseConnectionProfiles()));
		DatabaseConnectionProfile sports = new DatabaseConnectionProfile("explorersports", "-db explorersports -H localhost -S 5432");
		profiles.add(sports);
		connections.writeDatabaseConnectionFile(profiles);
		// The mapping file ties only the new profile to this project, so exactly one alias is
		// expected for its file.
		connections.writeDBMappingFile(List.of(sports), project);
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			// OK on the Database Connections preference page links the profiles to SQL aliases
			DatabaseConnectionPreference preferences = new DatabaseConnectionPreference();
			preferences.init(PlatformUI.getWorkbench());
			preferences.createControl(shell);
			assertTrue(preferences.performOk());
		} finally {
			shell.dispose();
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.showView("net.sourceforge.sqlexplorer.plugin.views.DBView");
		// The view's table is reached through reflection on its declared field viewer;
		// setAccessible lifts the access check whatever the field's modifier.
		Field viewer = view.getClass().getDeclaredField("viewer");
		viewer.setAccessible(true);
		Table aliases = ((TableViewer) viewer.get(view)).getTable();
		CommonNavigator explorer = (CommonNavigator) page.showView(PROJECT_EXPLORER);

		// Selecting a file, not the project, checks that the view follows the selected resource's
		// project.
		explorer.selectReveal(new StructuredSelection(file));

		// Waits on the event loop, since the table is updated after the selection event and not
		// within selectReveal.
		waitFor(() -> aliases.getItemCount() == 1);
		assertEquals("explorersports", aliases.getItem(0).getText());
		// Writes the connection file back without the added profile.
		profiles.remove(sports);
		connections.writeDatabaseConnectionFile(profiles);
	}

	@Test
	void anExcludedFileCanBeIncludedInTheBuildAgain() throws Exception {
		IProject project = ablProject("AblIncludedAgain");
		IFile file = write(project, "old.p", "MESSAGE 1.\n");

		// The label becomes the trigger menu item's text, and the same command id serves both
		// directions.
		execute("com.daltelin.pdt.text.project.actions.excludeinclude", file, "Exclude from Build");
		// Exclusion is recorded as a source tab entry of the project, and the file is reported
		// excluded.
		assertTrue(OEBuildUtil.isSourceTabEntry(file, project) && OEBuildUtil.isExcluded(file, project));
		execute("com.daltelin.pdt.text.project.actions.excludeinclude", file, "Include in Build");

		assertFalse(OEBuildUtil.isExcluded(file, project));
	}

	@Test
	void showingTheWorkingSetAgainStartsNoFurtherBuild() throws Exception {
		IProject project = ablProject("AblWorkingSetShown");
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		boolean autoBuilding = description.isAutoBuilding();
		// Auto-building is turned off so no ordinary workspace build schedules a job this test
		// would count; its former value is restored in finally.
		description.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(description);
		CommonNavigator explorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(PROJECT_EXPLORER);
		// The current input is kept so each loop pass can switch the view back to its projects.
		Object root = explorer.getCommonViewer().getInput();
		IWorkingSetManager sets = PlatformUI.getWorkbench().getWorkingSetManager();
		IWorkingSet set = sets.createWorkingSet("AblWorkingSetShown", new IAdaptable[] { project });
		// the view's working set filter, as Select Working Set sets it
		ResourceWorkingSetFilter filter = (ResourceWorkingSetFilter) Arrays.stream(explorer.getCommonViewer().getFilters())
				.filter(f -> f instanceof ResourceWorkingSetFilter).findFirst().get();
		List<Job> builds = new ArrayList<>();
		// Counts every job named Full Build Job that is scheduled while the listener is
		// registered.
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				if ("Full Build Job".equals(event.getJob().getName())) builds.add(event.getJob());
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			filter.setWorkingSet(set);
			// Working set auto-build is turned on after the filter has its set, so the input
			// switches below are the only trigger being tested.
			OEBuildUtil.setWorkingSetAutoBuild(true);
			// the working sets shown as the view's top level elements, then the projects, three times
			for (int i = 0; i < 3; i++) {
				explorer.getCommonViewer().setInput(sets.createAggregateWorkingSet("", "", new IWorkingSet[] { set }));
				explorer.getCommonViewer().setInput(root);
			}
			// Six input switches and not one full build scheduled.
			assertEquals(0, builds.size());
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
			filter.setWorkingSet(null);
			OEBuildUtil.setWorkingSetAutoBuild(false);
			// The working set that OEBuildUtil may have taken from the view is cleared as well,
			// not just the auto-build flag.
			OEBuildUtil.setWorkingSet(null);
			description.setAutoBuilding(autoBuilding);
			ResourcesPlugin.getWorkspace().setDescription(description);
		}
	}

	@Test
	void macrosWithDateAndTimeBecomeTemplates() throws Exception {
		BehindLicenceCheck.core();
		// the macros of an older release: a text file NAME|description|text
		File[] files = MacroExpansion.getDefault().getMacrosFiles();
		// Deleting the first macros file leaves the second, written next, as the only source.
		files[0].delete();
		Files.writeString(files[1].toPath(), "STAMP|stamps|/* %\\d %\\t */\n");
		MacroExpansion.getDefault().resetMacros();
		// Armed before the command because the migration wizard blocks execute until it closes:
		// Select All, then Finish once it is enabled.
		press("&Select All", "Finish");

		// A null label makes execute pass no trigger event, just the workspace root as selection.
		execute("com.daltelin.pdt.text.project.actions.migratemacros", ResourcesPlugin.getWorkspace().getRoot(), null);

		assertEquals("/* ${date} ${time} */", OETemplateSettings.getTemplateStore().findTemplate("STAMP").getPattern());
	}

	@Test
	void runOnWebServerFromTheExplorerOpensTheProgramInTheBrowser() throws Exception {
		IProject project = ablProject("AblWeb");
		IFile program = write(project, "hello.p", "{&OUT} \"hello\".\n");
		List<String> requested = new ArrayList<>();
		// Port 0 lets the system choose a free port, read back below through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Each request's path is recorded; the reply is status 200 with a length of -1, meaning no
		// body.
		server.createContext("/", exchange -> {
			requested.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			// With the base ending in /web, the request expected is /web/hello.p, the program's
			// path under the project appended to the base.
			OEProperties.setProperty(project, "web_broker_url", "http://localhost:" + server.getAddress().getPort() + "/web");
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			CommonNavigator explorer = (CommonNavigator) page.showView(PROJECT_EXPLORER);
			explorer.selectReveal(new StructuredSelection(program));

			// Executed through the explorer's site, so the handler sees the explorer's selection.
			explorer.getSite().getService(IHandlerService.class).executeCommand("com.daltelin.pdt.text.editor.actions.runweb", null);

			waitFor(() -> requested.contains("/web/hello.p"));
		} finally {
			server.stop(0);
			// Closes every editor without saving, including any the command opened, so later tests
			// start with an empty page.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		}
	}

	@Test
	void referencesOfAnIncludeListTheProceduresThatUseIt() throws Exception {
		IProject project = ablProject("AblReferenced");
		IFile include = write(project, "shared.i", "DEFINE VARIABLE shared AS INTEGER NO-UNDO.\n");
		write(project, "first.p", "{shared.i}\nMESSAGE shared.\n");
		// through another include
		write(project, "wrap.i", "{shared.i}\n");
		write(project, "second.p", "{wrap.i}\nDISPLAY shared.\n");
		// A procedure that includes nothing, which must not be listed.
		write(project, "other.p", "MESSAGE 1.\n");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IDE.openEditor(page, include);
		List<String> listed = new ArrayList<>();
		// Armed before the command because the References dialog is modal and blocks
		// executeCommand; the action copies the list's items and closes the shell.
		whenDialog(shell -> {
			listed.addAll(Arrays.asList(find(shell, org.eclipse.swt.widgets.List.class).getItems()));
			shell.close();
			return true;
		});

		page.getActiveEditor().getSite().getService(IHandlerService.class).executeCommand("com.daltelin.pdt.text.editor.references", null);

		// Exactly two, in order first.p then second.p, so the include reached through wrap.i
		// counts and other.p does not.
		assertEquals(2, listed.size(), listed.toString());
		assertTrue(listed.get(0).endsWith("first.p") && listed.get(1).endsWith("second.p"), listed.toString());
		page.closeAllEditors(false);
	}

	/** @return by Name and by Type, from the Sort menu of the view's menu */
	private static List<IAction> sortActions(CommonNavigator explorer) {
		// The first top-level submenu with text &Sort; get throws NoSuchElementException when the
		// view has contributed none.
		MenuManager sort = (MenuManager) Arrays.stream(explorer.getViewSite().getActionBars().getMenuManager().getItems())
				.filter(i -> i instanceof MenuManager && "&Sort".equals(((MenuManager) i).getMenuText())).findFirst().get();
		// Every item is cast to ActionContributionItem, so a separator or other kind of item in
		// that menu would fail the cast.
		return Arrays.stream(sort.getItems()).map(i -> ((ActionContributionItem) i).getAction()).toList();
	}

	/** Switches the workbench's resource content on or off in the view, and keeps the choice. */
	private static void switchResourceContent(CommonNavigator explorer, boolean on) {
		INavigatorActivationService activation = explorer.getNavigatorContentService().getActivationService();
		// The second argument false leaves the other content extensions as they are in both
		// branches.
		if (on) activation.activateExtensions(new String[] { RESOURCE_CONTENT }, false);
		else activation.deactivateExtensions(new String[] { RESOURCE_CONTENT }, false);
		// Persisting the activation is what keeps the choice when the view is opened again.
		activation.persistExtensionActivations();
		// The content service is updated, then the viewer refreshed, so the tree is rebuilt with
		// the new set of extensions.
		explorer.getNavigatorContentService().update();
		explorer.getCommonViewer().refresh();
	}

	private static List<String> children(CommonNavigator explorer, IProject project) {
		List<String> names = new ArrayList<>();
		for (TreeItem top : explorer.getCommonViewer().getTree().getItems()) {
			// The project is found by identity among the top-level items.
			if (top.getData() == project) {
				for (TreeItem child : top.getItems()) {
					// The pattern keeps only names ending in .p, .w or .i, so the lib folder and
					// the library node are left out.
					if (child.getText().matches(".*\\.[pwi]")) names.add(child.getText());
				}
			}
		}
		return names;
	}

	/** Puts a procedure library with members of those names (and no content) on the project's PROPATH. */
	private static void library(IProject project, String path, String... names) throws Exception {
		// Builds the library image in memory: the ASCII tag, a short, the encoding name, the
		// member count, then for each name its string followed by one zero byte and two zero
		// longs.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeBytes("PLIB");
		out.writeShort(1);
		// writeUTF writes a two-byte length before the modified UTF-8 bytes, as it does for every
		// member name.
		out.writeUTF("UTF-8");
		out.writeInt(names.length);
		for (String name : names) {
			out.writeUTF(name);
			out.writeByte(0);
			out.writeLong(0);
			out.writeLong(0);
		}
		// The lib folder is made on the first call only, so a second library in the same project
		// reuses it.
		if (!project.getFolder("lib").exists()) project.getFolder("lib").create(true, true, null);
		IFile library = project.getFile(path);
		library.create(new java.io.ByteArrayInputStream(bytes.toByteArray()), true, null);
		com.daltelin.pdt.project.OEProject oeProject = com.daltelin.pdt.project.OEProject.getOEProject(project);
		List<com.daltelin.pdt.project.PropathEntry> entries = new ArrayList<>(Arrays.asList(oeProject.getPropathHandler().getPropathEntries()));
		com.daltelin.pdt.project.PropathEntry entry = new com.daltelin.pdt.project.PropathEntry("lib");
		// The entry points to the library's file-system location, not its workspace path.
		entry.setPath(library.getLocation().toOSString());
		entries.add(entry);
		oeProject.getPropathHandler().setPropathEntries(entries.toArray(new com.daltelin.pdt.project.PropathEntry[0]));
		// The PROPATH is saved and then reloaded, so the explorer shows the new library.
		oeProject.getPropathHandler().savePropathFile(null);
		oeProject.refreshPropath();
	}

	/** @return the libraries under Procedure Libraries, each (by its file name) followed by its members */
	private static List<String> libraries(CommonNavigator explorer, IProject project) {
		List<String> labels = new ArrayList<>();
		for (TreeItem top : explorer.getCommonViewer().getTree().getItems())
			for (TreeItem node : top.getData() == project ? top.getItems() : new TreeItem[0])
				if (node.getData() instanceof com.daltelin.pdt.text.explorer.ProjectLibraries)
					for (TreeItem library : node.getItems()) {
						// File.getName keeps what follows the last separator, so a label ending in
						// lib/a.pl gives a.pl.
						labels.add(new File(library.getText()).getName());
						for (TreeItem member : library.getItems()) labels.add(member.getText());
					}
		return labels;
	}

	/** Runs a command as a pop-up menu item with that label does, on the selected resource. */
	private static void execute(String commandId, Object selected, String label) throws Exception {
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// With false the snapshot leaves out the current selection variables; the selection is
		// then set explicitly to the given element.
		IEvaluationContext context = handlers.createContextSnapshot(false);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(selected));
		Menu menu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
		try {
			Event trigger = new Event();
			// The trigger's widget is a menu item carrying the label, so the handler can read
			// which menu entry it came from.
			trigger.widget = new MenuItem(menu, SWT.PUSH);
			((MenuItem) trigger.widget).setText(label == null ? "" : label);
			ParameterizedCommand command = new ParameterizedCommand(
					PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId), null);
			// With no label the command runs with a null trigger.
			handlers.executeCommandInContext(command, label == null ? null : trigger, context);
		} finally {
			// Disposing the menu also disposes the menu item made on it.
			menu.dispose();
		}
	}

	/** Presses the buttons with those labels in turn, in the dialogs that come up. */
	private static void press(String... labels) {
		// A mutable copy, consumed from the front as each button is pressed, so labels are pressed
		// strictly in the given order.
		List<String> left = new ArrayList<>(Arrays.asList(labels));
		whenDialog(shell -> {
			// Only an enabled button matching the first remaining label counts; a disabled Finish
			// is retried on later ticks until it becomes enabled.
			Button button = HostWorkspace.find(shell, Button.class, b -> b.getText().equals(left.get(0)) && b.isEnabled());
			if (button != null) {
				left.remove(0);
				button.notifyListeners(SWT.Selection, new Event());
			}
			// True only once every label is pressed, which ends the polling in whenDialog.
			return left.isEmpty();
		});
	}

	/** Hands each dialog that comes up to the action, until it answers true, for a minute at most. */
	private static void whenDialog(Function<Shell, Boolean> action) {
		Display display = Display.getCurrent();
		// The deadline is one minute after the call, not after the first dialog appears.
		long end = System.currentTimeMillis() + 60000;
		// timerExec runs on the UI thread and also fires inside a modal dialog's own event loop,
		// which is what lets it answer a dialog a blocked command opened.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Only visible shells whose data is a JFace Dialog are handed over; a true
					// answer returns without scheduling again.
					if (shell.isVisible() && shell.getData() instanceof Dialog && action.apply(shell)) return;
				}
				// Otherwise it schedules itself again after 100 ms, until the deadline passes.
				if (System.currentTimeMillis() < end) display.timerExec(100, this);
			}
		});
	}

	/** Spins the event loop until the condition holds, for a minute at most. */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Display.getCurrent must be the UI thread's display, so waitFor only works when called on
		// that thread.
		for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean();) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// readAndDispatch returns false when no event is pending; only then does the loop
			// sleep 20 ms.
			if (!Display.getCurrent().readAndDispatch()) Thread.sleep(20);
		}
	}

	private static <T extends Control> T find(Control control, Class<T> type) {
		return HostWorkspace.find(control, type, t -> true);
	}

	@Test
	void aLibrarysDirectoriesListTheirOwnMembersOnly() throws Exception {
		IProject project = ablProject("AblLibraryDirs");
		com.daltelin.pdt.text.OEPlugin.getDefault().getPreferenceStore().setValue("PLInResourceTree", true);
		// two directories whose names begin alike, and a file name that stands in both
		library(project, "lib/dirs.pl", "src/a.p", "srcold/a.p", "srcold/b.p");
		CommonNavigator explorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(PROJECT_EXPLORER);
		try {
			switchResourceContent(explorer, false);
			// Five levels reach the project, Procedure Libraries, the library, its directories and
			// their members.
			explorer.getCommonViewer().expandToLevel(project, 5);
			// A TreeMap keyed by directory label; each directory's member labels are sorted before
			// comparison.
			java.util.Map<String, List<String>> members = new java.util.TreeMap<>();
			for (TreeItem top : explorer.getCommonViewer().getTree().getItems())
				for (TreeItem node : top.getData() == project ? top.getItems() : new TreeItem[0])
					if (node.getData() instanceof com.daltelin.pdt.text.explorer.ProjectLibraries)
						for (TreeItem library : node.getItems())
							for (TreeItem directory : library.getItems())
								members.put(directory.getText(), Arrays.stream(directory.getItems()).map(TreeItem::getText).sorted().toList());
			// src holds only its own a.p, so the prefix does not pull in members of srcold.
			assertEquals(java.util.Map.of("src", List.of("a.p"), "srcold", List.of("a.p", "b.p")), members);
		} finally {
			// Turns the resource content back on and resets the preference, even when the check
			// fails.
			switchResourceContent(explorer, true);
			com.daltelin.pdt.text.OEPlugin.getDefault().getPreferenceStore().setToDefault("PLInResourceTree");
		}
	}
}
