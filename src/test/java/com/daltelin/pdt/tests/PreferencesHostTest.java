/*
 * Builds preference and property pages directly on a throwaway Shell, and wizards and the launch
 * dialog as non-blocking dialogs, then drives them through their widgets as a user would. Modal
 * dialogs opened by the code under test are handled by whenOpen, which must be armed before the
 * call that opens them: a timer runs inside the modal dialog's own event loop every 50 ms, acts on
 * the visible shell with the matching title, and records any throwable in a failures list that the
 * test asserts empty afterwards. finish and launchDialog pump the event loop until idle, and find
 * and all walk the widget tree depth-first from the given control, so find returns the earliest
 * match in that order. Temporary files get System.nanoTime() in their names and are deleted on
 * exit.
 */
package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationTabGroupViewer;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.text.launch.MainABLLaunchConfigurationTab;
import com.daltelin.pdt.text.launch.Messages;
import com.daltelin.pdt.text.preferences.AnnotationGenerationPreferences;
import com.daltelin.pdt.text.preferences.DatabaseConnectionPreference;
import com.daltelin.pdt.text.preferences.OEEditorPreferences;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.preferences.PreferenceMessages;
import com.daltelin.pdt.text.properties.OECompilerOptionsPage;
import com.daltelin.pdt.text.properties.ProjectPropathFolder;
import com.daltelin.pdt.text.wizards.ExportConnectionProfilesWizard;
import com.daltelin.pdt.text.wizards.ImportConnectionProfilesWizard;
import com.daltelin.pdt.text.workspace.preferences.ExportWorkspacePreferencesWizard;
import com.daltelin.pdt.text.workspace.preferences.ImportWorkspacePreferencesWizard;

/**
 * The preference and property pages, the import and export wizards and the launch dialog as the
 * workbench makes them: a page shows the stored values and OK stores a change that the program
 * then reads; the project pages change the PROPATH and a compiler option of the project model; a
 * connection profile added on its page goes through the export wizard into an XML file and back
 * through the import wizard; the workspace settings go into a zip and back; the launch tabs keep
 * their fields in the configuration, refuse a launch without a program, and a launch starts the
 * runtime stand-in.
 */
class PreferencesHostTest {


	@Test
	void theEditorPageShowsAndStoresTheAssistTimeout() throws Exception {
		BehindLicenceCheck.core();
		// The current timeout as stored; the page is expected to show exactly this text.
		String stored = OEPreferences.getPreference("assistanceTimeout");
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			OEEditorPreferences page = new OEEditorPreferences();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);

			// The field is located by showing the stored value, which also proves the page read
			// it.
			Text field = find(shell, Text.class, t -> stored.equals(t.getText()));
			assertNotNull(field, "no field shows the stored timeout " + stored);
			field.setText("7000");
			// performOk is called directly, without any dialog; true means the page accepted its
			// values.
			assertTrue(page.performOk());

			// The new text is read back as an int from the store.
			assertEquals(7000, OEPreferences.getInt("assistanceTimeout"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void theProjectPagesAddAPropathEntryAndSetACompilerOption() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("PrefsPages");
		// The lib folder must exist so the folder chooser can list it.
		project.getFolder("lib").create(true, true, null);
		OEProject oeProject = OEProject.getOEProject(project);
		// One failures list serves both the PROPATH half and the compiler half of the test.
		List<Throwable> failures = new ArrayList<>();
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			ProjectPropathFolder propath = new ProjectPropathFolder();
			propath.setElement(project);
			propath.createControl(shell);
			// the page's Add button opens a folder chooser; the folder is picked there
			whenOpen("Directory Selection", failures, dialog -> {
				Tree tree = find(dialog, Tree.class, t -> true);
				TreeItem item = Arrays.stream(tree.getItems()).filter(i -> "PrefsPages".equals(i.getText())).findFirst().get();
				Event expand = new Event();
				expand.item = item;
				// Firing Expand lets a lazily filled tree add the project's children before the
				// item is expanded.
				tree.notifyListeners(SWT.Expand, expand);
				item.setExpanded(true);
				// get throws if lib is not listed; whenOpen records that throwable and closes the
				// chooser.
				TreeItem lib = Arrays.stream(item.getItems()).filter(i -> "lib".equals(i.getText())).findFirst().get();
				tree.setSelection(lib);
				Event select = new Event();
				select.item = lib;
				tree.notifyListeners(SWT.Selection, select);
				click(find(dialog, Button.class, b -> IDialogConstants.OK_LABEL.equals(b.getText())));
			});
			// The click returns only after the chooser closes, so the whenOpen handler above had
			// to be armed first.
			click(find(shell, Button.class, b -> com.daltelin.pdt.text.properties.Messages.getString("OEPropathPage.adddirectory").equals(b.getText())));
			assertEquals(List.of(), failures);
			assertTrue(propath.performOk());
			// PROPATH entries hold workspace paths, here /PrefsPages/lib.
			assertTrue(Arrays.stream(oeProject.getPropathHandler().getPropathEntries())
					.anyMatch(e -> "/PrefsPages/lib".equals(e.getPath())));
			// The page is disposed before its shell in the finally block.
			propath.dispose();
		} finally {
			shell.dispose();
		}

		// The compiler half uses a fresh shell on the same project.
		shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			OECompilerOptionsPage compiler = new OECompilerOptionsPage();
			compiler.setElement(project);
			compiler.createControl(shell);
			Button saveRCode = find(shell, Button.class, b -> com.daltelin.pdt.text.properties.Messages.getString("BuildPage.savercodelabel").equals(b.getText()));
			boolean stored = oeProject.isTrue("bld_rcodesave");
			// The page's checkbox must match the project's stored option before it is changed.
			assertEquals(stored, saveRCode.getSelection());
			saveRCode.setSelection(!stored);
			// a project's own strict option: the first row, "Require full names", set to Error
			Button own = find(shell, Button.class, b -> com.daltelin.pdt.text.properties.Messages.getString("CompilerOptionsPage.projectavmsettings").equals(b.getText()));
			own.setSelection(true);
			// The selection is set before the click so the listeners see the new state and enable
			// the project's own options.
			click(own);
			// The first combo that offers "Error" is the first row of the strict options.
			Combo fullNames = find(shell, Combo.class, c -> Arrays.asList(c.getItems()).contains("Error"));
			fullNames.select(fullNames.indexOf("Error"));
			fullNames.notifyListeners(SWT.Selection, new Event());
			// the changed strict option asks for a build, which is declined here
			whenOpen(com.daltelin.pdt.text.properties.Messages.getString("ABLCompilerOptions.needsbuild_title"), failures,
					dialog -> click(find(dialog, Button.class, b -> IDialogConstants.NO_LABEL.equals(b.getText()))));
			// performOk triggers the build question, so the whenOpen handler declining it is armed
			// just before this call.
			assertTrue(compiler.performOk());
			assertEquals(List.of(), failures);
			assertEquals(!stored, oeProject.isTrue("bld_rcodesave"));
			// The strict option is stored under the property key require-full-names with the value
			// "Error".
			assertEquals("Error", oeProject.getProperty("require-full-names"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void theAnnotationsPageExportsTheAnnotationsItShows() throws Exception {
		BehindLicenceCheck.core();
		List<Throwable> failures = new ArrayList<>();
		// A unique name in the temp folder, so the export writes a new file.
		File exported = new File(System.getProperty("java.io.tmpdir"), "annotations" + System.nanoTime() + ".xml");
		exported.deleteOnExit();
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			AnnotationGenerationPreferences page = new AnnotationGenerationPreferences();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);
			// The new annotation dialog must have exactly two editable fields, the annotation's
			// name and its text.
			whenOpen(PreferenceMessages.getString("EditAddAnnotationDialog.newannotationtitle"), failures, dialog -> {
				List<Text> fields = all(dialog, Text.class).stream().filter(Text::getEditable).toList();
				assertEquals(2, fields.size(), fields.toString());
				fields.get(0).setText("Exported");
				fields.get(1).setText("@exported.");
				click(find(dialog, Button.class, b -> IDialogConstants.OK_LABEL.equals(b.getText())));
			});
			click(find(shell, Button.class, b -> PreferenceMessages.getString("AnnotationGenerationPreferences.addannotationbuttonlabel").equals(b.getText())));
			assertEquals(List.of(), failures);
			// the export asks for the file in a native dialog: its name is selected, the path typed over it
			// and Enter pressed, until the dialog has closed
			Display display = Display.getCurrent();
			// Set once the export click returns, which stops the typing timer.
			boolean[] done = { false };
			Runnable[] type = new Runnable[1];
			// Each run posts Ctrl+A to select the file name, types the path and a carriage return
			// as key down and up pairs, then schedules itself again after 2 seconds until done is
			// set.
			type[0] = () -> {
				if (done[0])
					return;
				key(display, SWT.KeyDown, SWT.CTRL, '\0');
				key(display, SWT.KeyDown, 0, 'a');
				key(display, SWT.KeyUp, 0, 'a');
				key(display, SWT.KeyUp, SWT.CTRL, '\0');
				for (char c : (exported.getPath() + "\r").toCharArray()) {
					// A carriage return is posted with keyCode CR; other characters carry only
					// their character with keyCode 0.
					key(display, SWT.KeyDown, c == '\r' ? SWT.CR : 0, c);
					key(display, SWT.KeyUp, c == '\r' ? SWT.CR : 0, c);
				}
				display.timerExec(2000, type[0]);
			};
			display.timerExec(2000, type[0]);
			// The click returns when the native dialog has closed and the export has run.
			click(find(shell, Button.class, b -> PreferenceMessages.getString("AnnotationGenerationPreferences.exportbuttonlabel").equals(b.getText())));
			done[0] = true;

			// Reading throws if the export wrote no file at that path.
			String xml = Files.readString(exported.toPath());
			assertTrue(xml.contains("@exported."), xml);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aProfileAddedOnItsPageGoesThroughTheExportAndImportWizards() throws Exception {
		BehindLicenceCheck.core();
		DatabaseConnectionManager connections = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		List<Throwable> failures = new ArrayList<>();
		// finish[0] holds Finish's state before the name is entered, finish[1] after it.
		boolean[] finish = new boolean[2];
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			DatabaseConnectionPreference page = new DatabaseConnectionPreference();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);
			whenOpen("Add Database Connection", failures, dialog -> {
				List<Text> fields = all(dialog, Text.class);
				// Read-only fields are dropped, leaving the name at index 0 and the parameters at
				// index 1.
				fields.removeIf(t -> (t.getStyle() & SWT.READ_ONLY) != 0);
				// Only the parameters are filled first, leaving the name empty for the check
				// below.
				fields.get(1).setText("-db prefsdb -H localhost -S 5432");
				// a profile without a name can't be finished
				Button finishButton = find(dialog, Button.class, b -> IDialogConstants.FINISH_LABEL.equals(b.getText()));
				finish[0] = finishButton.isEnabled();
				fields.get(0).setText("prefsdb");
				finish[1] = finishButton.isEnabled();
				click(finishButton);
			});
			click(find(shell, Button.class, b -> PreferenceMessages.getString("DatabaseConnectionPreference.New").equals(b.getText())));
			assertEquals(List.of(), failures);
			assertFalse(finish[0]);
			assertTrue(finish[1]);
			// OK on the page stores the new profile through the connection manager.
			assertTrue(page.performOk());
		} finally {
			shell.dispose();
		}
		// The profile must now be among the manager's profiles.
		assertNotNull(profile(connections, "prefsdb"));

		File xml = new File(System.getProperty("java.io.tmpdir"), "prefs-profiles-" + System.nanoTime() + ".xml");
		xml.deleteOnExit();
		WizardDialog export = wizard(new ExportConnectionProfilesWizard());
		// The export page's first CCombo is the destination file field.
		find(export.getShell(), CCombo.class, c -> true).setText(xml.getPath());
		// The button is found by its label with the & mnemonic marker included.
		click(find(export.getShell(), Button.class, b -> "&Select All".equals(b.getText())));
		finish(export);
		assertTrue(Files.readString(xml.toPath()).contains("prefsdb"));

		List<DatabaseConnectionProfile> without = new ArrayList<>(Arrays.asList(connections.getDatabaseConnectionProfiles()));
		without.remove(profile(connections, "prefsdb"));
		// The profile is removed and the file rewritten, so only the import can bring it back.
		assertTrue(connections.writeDatabaseConnectionFile(without));
		assertNull(profile(connections, "prefsdb"));

		WizardDialog importer = wizard(new ImportConnectionProfilesWizard());
		CCombo from = find(importer.getShell(), CCombo.class, c -> true);
		from.setText(xml.getPath());
		// the page reads the file when the path field loses the focus
		from.notifyListeners(SWT.FocusOut, new Event());
		click(find(importer.getShell(), Button.class, b -> "&Select All".equals(b.getText())));
		finish(importer);
		DatabaseConnectionProfile imported = profile(connections, "prefsdb");
		assertNotNull(imported);
		// The parameters must survive the round trip through the XML file unchanged.
		assertEquals("-db prefsdb -H localhost -S 5432", imported.getParameters());
	}

	@Test
	void theWorkspaceSettingsGoIntoAZipAndBack() throws Exception {
		BehindLicenceCheck.core();
		List<Throwable> failures = new ArrayList<>();
		// 4321 marks the value the zip must carry.
		OEPreferences.setPreference("assistanceTimeout", "4321");
		File zip = new File(System.getProperty("java.io.tmpdir"), "prefs-settings-" + System.nanoTime() + ".zip");
		zip.deleteOnExit();

		WizardDialog export = wizard(new ExportWorkspacePreferencesWizard());
		// The export page's first Combo takes the zip path.
		find(export.getShell(), Combo.class, c -> true).setText(zip.getPath());
		finish(export);
		// A non-empty file shows that the export wrote the zip.
		assertTrue(zip.length() > 0);

		// Changed so that only the import can bring 4321 back.
		OEPreferences.setPreference("assistanceTimeout", "99");
		WizardDialog importer = wizard(new ImportWorkspacePreferencesWizard());
		find(importer.getShell(), Combo.class, c -> true).setText(zip.getPath());
		// the import ends with a note that the workspace must restart
		whenOpen("Workspace restart", failures, dialog -> click(find(dialog, Button.class,
				b -> IDialogConstants.OK_LABEL.equals(b.getText()))));
		// finish blocks in the restart note until the whenOpen handler above presses its OK.
		finish(importer);
		assertEquals(List.of(), failures);
		// The imported value is readable at once, without a restart of the workspace.
		assertEquals("4321", OEPreferences.getPreference("assistanceTimeout"));
	}

	@Test
	void theLaunchTabsKeepTheProgramAndTheLaunchStartsTheRuntime() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("PrefsLaunch");
		// The program file is created at the project root.
		project.getFile("hello.p").create(new ByteArrayInputStream("MESSAGE \"hello\".".getBytes(StandardCharsets.UTF_8)), true, null);
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// doSave turns the working copy into a saved configuration that the dialog can select.
		ILaunchConfiguration config = manager.getLaunchConfigurationType("abl.launchType").newInstance(null, "PrefsLaunch").doSave();

		LaunchConfigurationsDialog dialog = launchDialog(config);
		// Each field is found through the group that carries its label as title.
		Text program = field(dialog, Messages.MainABLLaunchConfigurationTab_StartupProgramLabel);
		field(dialog, Messages.MainABLLaunchConfigurationTab_ProjectLabel).setText("PrefsLaunch");
		field(dialog, Messages.MainABLLaunchConfigurationTab_WorkingDirectoryLabel).setText(project.getLocation().toOSString());
		program.setText("hello.p");
		LaunchConfigurationTabGroupViewer viewer = dialog.getTabViewer();
		// On failure the viewer's error message explains why launching is refused.
		assertTrue(viewer.canLaunch(), viewer.getErrorMesssage());
		// The Apply label may carry an & mnemonic, which is stripped before comparing.
		click(find(dialog.getShell(), Button.class, b -> "Apply".equals(b.getText().replace("&", ""))));
		dialog.close();
		// The attribute is read from the saved configuration after the dialog has gone.
		assertEquals("hello.p", config.getAttribute("abl.debug.ABL_PROGRAM", ""));

		// A second dialog on the same configuration must show the applied program.
		dialog = launchDialog(config);
		program = field(dialog, Messages.MainABLLaunchConfigurationTab_StartupProgramLabel);
		assertEquals("hello.p", program.getText());
		// a launch without a program is refused with the tab's error
		program.setText("");
		// get takes the main tab, which must be among the viewer's tabs.
		ILaunchConfigurationTab main = Arrays.stream(dialog.getTabViewer().getTabs())
				.filter(t -> t instanceof MainABLLaunchConfigurationTab).findFirst().get();
		// With the program field empty, the main tab reports its program-not-specified message.
		assertEquals(Messages.MainABLLaunchConfigurationTab_ProgramNotSpecifiedError, main.getErrorMessage());
		assertFalse(dialog.getTabViewer().canLaunch());
		dialog.close();

		// The saved configuration is launched in run mode; the first process is the one started.
		ILaunch launch = config.launch(ILaunchManager.RUN_MODE, null);
		IProcess process = launch.getProcesses()[0];
		// StringBuffer is synchronized, so appends from the stream listener and reads by the
		// polling loop share it without extra locking.
		StringBuffer output = new StringBuffer();
		// the console takes what the process writes, so it is followed as it comes
		process.getStreamsProxy().getOutputStreamMonitor().addListener((text, monitor) -> output.append(text));
		try {
			// the stand-in answers each command line on its input; it runs no ABL code
			process.getStreamsProxy().write("1\tRUN\t\t\thello.p\n");
			// The output is polled for up to 20 seconds, dispatching UI events between checks.
			long end = System.currentTimeMillis() + 20000;
			while (output.indexOf("runs no ABL code") < 0 && System.currentTimeMillis() < end) {
				Display.getCurrent().readAndDispatch();
				Thread.sleep(50);
			}
			assertTrue(output.indexOf("runs no ABL code") >= 0, output.toString());
		} finally {
			// The launch is terminated even when the output check fails.
			launch.terminate();
		}
	}

	/**
	 * Opens the run launch group's dialog on the given configuration without blocking, then pumps
	 * events until idle so its tabs are built.
	 */
	private static LaunchConfigurationsDialog launchDialog(ILaunchConfiguration config) {
		LaunchConfigurationsDialog dialog = new LaunchConfigurationsDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchGroup(IDebugUIConstants.ID_RUN_LAUNCH_GROUP));
		// This open mode makes the dialog show the selected configuration's tabs.
		dialog.setOpenMode(LaunchConfigurationsDialog.LAUNCH_CONFIGURATION_DIALOG_OPEN_ON_SELECTION);
		dialog.setInitialSelection(new StructuredSelection(config));
		dialog.setBlockOnOpen(false);
		dialog.open();
		while (Display.getCurrent().readAndDispatch());
		return dialog;
	}

	/** The text field in the group with this title. */
	private static Text field(LaunchConfigurationsDialog dialog, String group) {
		// The group must match the title exactly; the first Text inside it is returned.
		Group found = find(dialog.getShell(), Group.class, g -> group.equals(g.getText()));
		assertNotNull(found, group);
		return find(found, Text.class, t -> true);
	}

	/**
	 * Returns the first profile with this name, or null when none has it.
	 */
	private static DatabaseConnectionProfile profile(DatabaseConnectionManager connections, String name) {
		return Arrays.stream(connections.getDatabaseConnectionProfiles()).filter(p -> name.equals(p.getName())).findFirst()
				.orElse(null);
	}

	private static WizardDialog wizard(IWizard wizard) {
		// A workbench wizard gets init with an empty selection before the dialog builds its pages.
		if (wizard instanceof org.eclipse.ui.IWorkbenchWizard) {
			((org.eclipse.ui.IWorkbenchWizard) wizard).init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		}
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Not blocking, so the test can fill the pages before finishing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Presses Finish, which must be enabled, and waits until the dialog has closed. */
	private static void finish(WizardDialog dialog) {
		Button finish = find(dialog.getShell(), Button.class, b -> IDialogConstants.FINISH_LABEL.equals(b.getText()));
		// If Finish is disabled, the current page's error message explains why.
		assertTrue(finish.isEnabled(), dialog.getCurrentPage().getErrorMessage());
		Shell shell = dialog.getShell();
		click(finish);
		while (Display.getCurrent().readAndDispatch());
		// The current page can be null once the dialog has closed, so the message is guarded.
		assertTrue(shell.isDisposed(), dialog.getCurrentPage() == null ? "" : dialog.getCurrentPage().getErrorMessage());
	}

	/** Runs the action on the shell with this title once the program has opened it (modally). */
	private static void whenOpen(String title, List<Throwable> failures, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		// The counter sits in an array so the anonymous Runnable can change it; 400 tries of 50 ms
		// give about 20 seconds.
		int[] tries = { 0 };
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// Only a visible shell whose title matches exactly is acted on.
					if (shell.isVisible() && title.equals(shell.getText())) {
						try {
							action.accept(shell);
						} catch (Throwable e) {
							failures.add(e);
							shell.close();
						}
						// The handler acts once and does not schedule itself again.
						return;
					}
				}
				// Rescheduled until a matching shell is found or the tries run out; after that
				// nothing happens and the test goes on.
				if (++tries[0] < 400) display.timerExec(50, this);
			}
		});
	}

	private static void key(Display display, int type, int keyCode, char character) {
		Event key = new Event();
		key.type = type;
		key.keyCode = keyCode;
		key.character = character;
		// display.post puts the event into the system's input queue, so it reaches whichever
		// window has the focus, unlike notifyListeners.
		display.post(key);
	}

	private static void click(Button button) {
		// Listeners run directly, whether or not the button is enabled.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test) {
		List<T> found = all(control, type);
		return found.stream().filter(test).findFirst().orElse(null);
	}

	/**
	 * Collects in pre-order: the control itself first if it is of the type, then each child's
	 * subtree in child order.
	 */
	private static <T extends Control> List<T> all(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) found.add(type.cast(control));
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	@Test
	void theWorkspaceSettingsComeBackFromAZipThatListsItsFolders() throws Exception {
		BehindLicenceCheck.core();
		List<Throwable> failures = new ArrayList<>();
		OEPreferences.setPreference("assistanceTimeout", "4322");
		File zip = new File(System.getProperty("java.io.tmpdir"), "prefs-folders-" + System.nanoTime() + ".zip");
		zip.deleteOnExit();
		WizardDialog export = wizard(new ExportWorkspacePreferencesWizard());
		find(export.getShell(), Combo.class, c -> true).setText(zip.getPath());
		finish(export);
		// the zip packed again by a tool that writes a folder's entry before the files in it
		byte[] exported = Files.readAllBytes(zip.toPath());
		// The exported bytes are read first because the same file is overwritten with the repacked
		// zip.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
				ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(exported))) {
			// The folder entry comes before its file and before every original entry.
			out.putNextEntry(new ZipEntry("notes/"));
			out.putNextEntry(new ZipEntry("notes/readme.txt"));
			out.write("workspace settings".getBytes(StandardCharsets.UTF_8));
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// A new ZipEntry with only the name, so size and checksum are computed again for
				// the copy.
				out.putNextEntry(new ZipEntry(entry.getName()));
				in.transferTo(out);
			}
		}

		// Changed so that only the import of the repacked zip can bring back 4322.
		OEPreferences.setPreference("assistanceTimeout", "99");
		WizardDialog importer = wizard(new ImportWorkspacePreferencesWizard());
		find(importer.getShell(), Combo.class, c -> true).setText(zip.getPath());
		// Armed before finish, which blocks in the restart note until this handler presses OK.
		whenOpen("Workspace restart", failures, dialog -> click(find(dialog, Button.class,
				b -> IDialogConstants.OK_LABEL.equals(b.getText()))));
		finish(importer);
		assertEquals(List.of(), failures);
		// 4322 shows the settings were read from the zip despite the added folder and file
		// entries.
		assertEquals("4322", OEPreferences.getPreference("assistanceTimeout"));
	}
}
