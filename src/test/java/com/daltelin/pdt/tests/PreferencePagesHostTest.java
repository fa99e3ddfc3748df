/*
 * Opens preference and property pages in the workbench's own dialogs without blocking, changes a
 * widget as a user would, presses OK through the shell's default button, and then reads the value
 * back from the store the program uses. Widgets are found through HostWorkspace.find by label text
 * or style. The helpers keep everything on the UI thread: open and ok pump the event loop until it
 * is idle, and open polls every 100 ms for the JFace page-error dialog so that a page failing
 * while being shown fails the test instead of leaving it waiting. check sets a button and fires
 * its Selection listeners, and waitFor polls a condition for up to 20 seconds.
 */
package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static com.daltelin.pdt.tests.HostWorkspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.core.analytics.AnalyticsHandler;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.OETextEditorActionDefinitions;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.properties.OEBuildPage;
import com.daltelin.pdt.text.preferences.PreferenceMessages;
import com.daltelin.pdt.text.preferences.format.FormatterPreferences;
import com.daltelin.pdt.text.preferences.format.Messages;

/**
 * Preference and property pages opened in the workbench's own dialogs, as Window > Preferences
 * and a project's Properties open them: a value changed there and the dialog's OK button pressed
 * reaches the program's reader of that value.
 */
class PreferencePagesHostTest {

	@Test
	void theFormatterPreviewFormatsItsSampleAndOkStoresTheOption() throws Exception {
		BehindLicenceCheck.core();
		String key = "formatter_keep_ifthen_in_one_line";
		// Stored as "false" first, so ticking the box is a real change for OK to store.
		FormatterPreferences.setPreference(key, "false");
		PreferenceDialog dialog = preferences("com.daltelin.pdt.text.preferences.format.OECodeFormattingPreferences");
		// The preview is the styled text that shows the sample with "IF TRUE".
		StyledText preview = find(dialog.getShell(), StyledText.class, t -> t.getText().contains("IF TRUE"));
		assertNotNull(preview, "the preview shows no sample");
		check(find(dialog.getShell(), Button.class, b -> Messages.ControlStatementsFormatTabPage_keep_ifthen_in_one_line.equals(b.getText())), true);
		// the sample's statement under IF starts its line; formatted, it is indented
		assertTrue(preview.getText().contains("IF TRUE") && !preview.getText().contains("\nMESSAGE"), preview.getText());
		ok(dialog);
		// The option is kept as the string "true", not as a boolean.
		assertEquals("true", FormatterPreferences.getPreference(key));
	}

	@Test
	void theRefactoringPageUnderlinesItsLinksAndStoresTheCheckbox() throws Exception {
		BehindLicenceCheck.core();
		// Starts unchecked so the checkbox below makes a change.
		OEPreferences.setValue("enable.refactoring", false);
		PreferenceDialog dialog = preferences("com.daltelin.pdt.text.preferences.Refactoring");
		StyledText disclaimer = find(dialog.getShell(), StyledText.class, t -> t.getText().startsWith("IMPORTANT"));
		for (String link : new String[] { "EndUserAgreementText", "CVPText" }) {
			// The link texts come from the same PreferenceMessages bundle as the page, so the
			// offsets are found whatever their wording.
			StyleRange range = disclaimer.getStyleRangeAtOffset(disclaimer.getText().indexOf(PreferenceMessages.getString(link)));
			// A null range means no style at that offset, which fails as well.
			assertTrue(range != null && range.underlineStyle == SWT.UNDERLINE_LINK, link);
		}
		check(find(dialog.getShell(), Button.class, b -> PreferenceMessages.getString("EnableRefactoringCheckLabel").equals(b.getText())), true);
		ok(dialog);
		assertTrue(OEPreferences.getBoolean("enable.refactoring"));
	}

	@Test
	void theFormattingPagesLinkShowsTheTextEditorsPage() throws Exception {
		BehindLicenceCheck.core();
		PreferenceDialog dialog = preferences("com.daltelin.pdt.text.preferences.FormattingPreferences");
		// The page's first Link is followed by firing its Selection listeners.
		find(dialog.getShell(), org.eclipse.swt.widgets.Link.class, l -> true).notifyListeners(SWT.Selection, new Event());
		while (Display.getCurrent().readAndDispatch());
		// getSelectedPage returns Object, so it is cast to read the page title.
		assertEquals("Text Editors", ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getTitle());
		dialog.close();
	}

	@Test
	void theSharedAVMCompilerPageStoresTheSharedAVMsOptions() throws Exception {
		BehindLicenceCheck.core();
		PreferenceDialog dialog = preferences("com.daltelin.pdt.text.preferences.sharedavm.Compiler");
		Button saveRCode = find(dialog.getShell(), Button.class,
				b -> com.daltelin.pdt.text.properties.Messages.getString("BuildPage.savercodelabel").equals(b.getText()));
		assertNotNull(saveRCode, "the page was not built");
		// Read with a null project, the same scope the page's values are checked in below.
		boolean stored = OEProperties.isTrue(null, "bld_rcodesave");
		// Set to the opposite of the stored value so OK must write a change.
		check(saveRCode, !stored);
		// the xcode key is stored as the shared AVM's too
		Label xcode = find(dialog.getShell(), Label.class,
				l -> com.daltelin.pdt.text.properties.Messages.getString("BuildPage.xcodelabel").equals(l.getText()));
		// A label's text field is the sibling right after it in its parent's children.
		List<Control> row = List.of(xcode.getParent().getChildren());
		((Text) row.get(row.indexOf(xcode) + 1)).setText("sharedkey");
		ok(dialog);
		assertEquals(String.valueOf(!stored), OEProperties.getProperty(null, "bld_rcodesave"));
		assertEquals("sharedkey", OEProperties.getProperty(null, "bld_xcode"));
	}

	@Test
	void aTickedConnectionReachesTheProjectsConnections() throws Exception {
		IProject project = ablProject("PagesConnections");
		DatabaseConnectionManager connections = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		// The current profiles are copied so that writing the file keeps them and only adds
		// pagesdb.
		List<DatabaseConnectionProfile> profiles = new ArrayList<>(List.of(connections.getDatabaseConnectionProfiles()));
		profiles.add(new DatabaseConnectionProfile("pagesdb", "-db pagesdb -H localhost -S 5432"));
		assertTrue(connections.writeDatabaseConnectionFile(profiles));
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell(), project,
				"com.daltelin.pdt.text.properties.DatabaseConnections", null, null);
		open(dialog);
		// The profile list is the table with checkboxes.
		Table table = find(dialog.getShell(), Table.class, t -> (t.getStyle() & SWT.CHECK) != 0);
		TableItem item = null;
		for (TableItem i : table.getItems()) {
			// Column 1 holds the profile name; if several rows match, the last one is used.
			if (i.getText(1).equals("pagesdb")) item = i;
		}
		assertNotNull(item, "the profile is not listed");
		item.setChecked(true);
		Event tick = new Event();
		tick.detail = SWT.CHECK;
		tick.item = item;
		// setChecked fires nothing; a Selection event with detail CHECK and the item is what a
		// click on the box sends.
		table.notifyListeners(SWT.Selection, tick);
		ok(dialog);
		assertTrue(connections.getProjectDBConnectionProfiles(project).stream().anyMatch(p -> "pagesdb".equals(p.getName())));
	}

	@Test
	void theAnalyticsOptInStartsAndStopsTheTracking() throws Exception {
		BehindLicenceCheck.core();
		// The private started flag is read through reflection, as the handler exposes no getter
		// for it in this test.
		Field started = AnalyticsHandler.class.getDeclaredField("started");
		started.setAccessible(true);
		// Opts in then out, opening a new dialog each time, so both the start and the stop of
		// tracking are checked.
		for (boolean record : new boolean[] { true, false }) {
			PreferenceDialog dialog = preferences("com.daltelin.pdt.text.preferences.analytics");
			check(find(dialog.getShell(), Button.class, b -> (b.getStyle() & SWT.CHECK) != 0), record);
			ok(dialog);
			// Starting or stopping may finish after OK returns, so waitFor polls the flag for up
			// to 20 seconds.
			waitFor(() -> {
				try {
					return started.getBoolean(AnalyticsHandler.getInstance()) == record;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
		}
	}

	@Test
	void onANewWorkspaceTheLaunchingPageHasBothBoxesUnticked() throws Exception {
		BehindLicenceCheck.core();
		// Both keys reset to their defaults, as in a new workspace.
		OEPreferences.getPreferenceStore().setToDefault("launch.use.avm");
		OEPreferences.getPreferenceStore().setToDefault("launch.use.selection");
		PreferenceDialog dialog = preferences("com.daltelin.pdt.text.preferences.Launching");
		try {
			// The labels are matched literally, the first one including its trailing space.
			for (String box : new String[] { "Use project AVM for new launch configurations ", "Use selection in workspace for new launch configurations" })
				assertFalse(find(dialog.getShell(), Button.class, b -> box.equals(b.getText())).getSelection(), box);
		} finally {
			dialog.close();
		}
	}

	@Test
	void withTheDefaultsRenameEditsAPlainProceduresName() throws Exception {
		IProject project = ablProject("PagesRename");
		// The read-only flag for generated code is left at its default for this test.
		OEPreferences.getPreferenceStore().setToDefault("appbuilder.auto_gen_code_read_only");
		IFile file = HostWorkspace.write(project, "plain.p", "PROCEDURE doIt:\nEND PROCEDURE.\nRUN doIt.\n");
		// Opening the .p file through IDE gives the program's text editor.
		OETextEditor editor = (OETextEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		try {
			IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			while (Display.getCurrent().readAndDispatch());
			editor.selectAndReveal("PROCEDURE do".length(), 0);
			List<String> messages = new ArrayList<>();
			// The action below may open a modal message dialog and not return until it closes;
			// this timer runs inside that dialog's loop after 500 ms, records each visible
			// MessageDialog's title and closes it.
			Display.getCurrent().timerExec(500, () -> {
				for (Shell shell : Display.getCurrent().getShells()) {
					if (shell.isVisible() && shell.getData() instanceof MessageDialog) {
						messages.add(shell.getText());
						shell.close();
					}
				}
			});
			// run returns after the editor has set up the rename or after any dialog is closed by
			// the timer.
			editor.getAction(OETextEditorActionDefinitions.RENAME).run();
			// An empty list means no message dialog objected to the rename.
			assertEquals(List.of(), messages);
			assertTrue(LinkedModeModel.hasInstalledModel(document), "no linked edit of the name");
			// Linked mode is left so closing the editor does not meet an active linked edit.
			LinkedModeModel.getModel(document, "PROCEDURE do".length()).exit(ILinkedModeListener.NONE);
		} finally {
			// false closes without saving, so the workspace file keeps its text.
			editor.close(false);
		}
	}

	private static PreferenceDialog preferences(String id) {
		// Passing only the page's own ID as the filter shows just that page in the dialog.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), id, new String[] { id }, null);
		open(dialog);
		return dialog;
	}

	private static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** Opens the dialog; the error dialog it shows when a page fails is closed and fails the test. */
	private static void open(PreferenceDialog dialog) {
		Display display = Display.getCurrent();
		List<String> errors = new ArrayList<>();
		// A one-element array lets the lambda reschedule itself by reference.
		Runnable[] watch = { null };
		watch[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && JFaceResources.getString("AbortPageFlippingDialog.title").equals(shell.getText())) {
					errors.add(shell.getText());
					shell.close();
				}
			}
			// Keeps polling while the dialog's shell does not exist yet or is still open, and
			// stops once it has been disposed.
			if (dialog.getShell() == null || !dialog.getShell().isDisposed()) display.timerExec(100, watch[0]);
		};
		display.timerExec(100, watch[0]);
		// Not blocking, so open returns and the test can work the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		while (display.readAndDispatch());
		// Any error dialog seen while the page opened fails here with its title.
		assertEquals(List.of(), errors);
	}

	/** Presses the dialog's default button, OK ("Apply and Close"), which must close it. */
	private static void ok(PreferenceDialog dialog) {
		Shell shell = dialog.getShell();
		// The default button is OK, labelled "Apply and Close"; its listeners run as for a click.
		shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		while (Display.getCurrent().readAndDispatch());
		// A page that rejects its values keeps the dialog open, so an undisposed shell means OK
		// was refused.
		assertTrue(shell.isDisposed(), "the dialog refused OK");
	}

	private static void check(Button box, boolean checked) {
		assertNotNull(box);
		box.setSelection(checked);
		// setSelection alone notifies no listener, so the event is fired after it.
		box.notifyListeners(SWT.Selection, new Event());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Each pass dispatches at most one event, then sleeps 50 ms.
			Display.getCurrent().readAndDispatch();
			Thread.sleep(50);
		}
		// The condition is checked once more after the deadline; still false fails the test.
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void aLowerPortCorrectedIntoTheRangeCanBeStored() throws Exception {
		BehindLicenceCheck.core();
		PreferenceDialog dialog = preferences("com.daltelin.pdt.text.preferences.Startup");
		Label label = find(dialog.getShell(), Label.class, l -> PreferenceMessages.getString("BasePreferences.lowerportnumber").equals(l.getText()));
		List<Control> row = List.of(label.getParent().getChildren());
		Text lower = (Text) row.get(row.indexOf(label) + 1);
		try {
			// 80 is typed first and then 3340, each followed by KeyUp, so the page validates an
			// out-of-range value before the corrected one.
			for (String typed : new String[] { "80", "3340" }) {
				lower.setText(typed);
				lower.notifyListeners(SWT.KeyUp, new Event());
			}
			// After the correction the page must clear its error and enable OK again.
			assertTrue(dialog.getShell().getDefaultButton().isEnabled(), "OK is blocked");
			ok(dialog);
			// The lower port is stored as an int in the project plug-in's store.
			assertEquals(3340, OEProjectPlugin.getDefault().getPreferenceStore().getInt("portMinPreference"));
		} finally {
			dialog.close();
			// Reset in finally so later tests see the default port.
			OEProjectPlugin.getDefault().getPreferenceStore().setToDefault("portMinPreference");
		}
	}

	@Test
	void theBuildPageMadeAsTheWorkbenchMakesPropertyPagesShowsItsProjectsDestination() throws Exception {
		IProject project = ablProject("PagesBuild");
		OEProperties.setProperty(project, "bld_rcodepath", "rcode");
		// The page is made directly; setElement comes before createControl, the order the
		// workbench uses for property pages.
		OEBuildPage page = new OEBuildPage();
		// The project is the element whose properties the page shows.
		page.setElement(project);
		Shell shell = new Shell();
		try {
			page.createControl(shell);
			// A text field showing "rcode" means the page read the project's build destination.
			assertNotNull(find(shell, Text.class, t -> "rcode".equals(t.getText())));
		} finally {
			page.dispose();
			shell.dispose();
		}
	}
}
