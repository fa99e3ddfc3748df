package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static com.daltelin.pdt.tests.HostWorkspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.project.IAssemblyChangedEvent;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.RuntimePVM;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.text.properties.Messages;
import com.daltelin.pdt.text.properties.OERuntimePage;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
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
import org.junit.jupiter.api.Test;

/**
 * The runtime settings of a project and of the shared AVM as their pages store them: a project
 * ticked on the Shared AVM's Projects page or unticked on its Runtime page has the runtime it uses
 * then started, the Runtime pages show the working directory the runtime runs in and OK stores a
 * change, and OK on the Assemblies page writes the file and tells the listeners.
 */
class RuntimeSettingsHostTest {

	@Test
	void aProjectTickedForTheSharedAVMRunsThereAndUntickedInItsOwnRuntime() throws Exception {
		IProject project = ablProject("SettingsShared");
		RuntimePVM own = HostWorkspace.startedRuntime(project);
		// the runtime that the project goes to runs before OK in neither case
		SharedAVM.getSharedAVM().stop();
		useSharedAVM(project, true);
		assertTrue(HostWorkspace.startedRuntime(project).isShared());

		// unticked on the project's Runtime page, which stores the setting only
		own.stop();
		PreferenceDialog dialog = open(PreferencesUtil.createPropertyDialogOn(shell(), project, "com.daltelin.pdt.text.properties.Runtime", null, null));
		Button box = find(dialog.getShell(), Button.class, b -> OERuntimePage.USE_WORKSPACE_AVM_LABEL.equals(b.getText()));
		box.setSelection(false);
		ok(dialog);
		assertSame(own, HostWorkspace.startedRuntime(project));
	}

	@Test
	void theRuntimePagesShowTheWorkingDirectoryInUseAndOkStoresAChange() throws Exception {
		IProject project = ablProject("SettingsWorkdir");
		PreferenceDialog dialog = open(PreferencesUtil.createPropertyDialogOn(shell(), project, "com.daltelin.pdt.text.properties.Runtime", null, null));
		try {
			assertEquals(project.getLocation().toOSString(), field(dialog, Messages.getString("RuntimePage.workingdirectory")).getText());
			field(dialog, Messages.getString("RuntimePage.startupparameters")).setText("-q");
			ok(dialog);
		} finally {
			dialog.close();
		}
		assertEquals("-q", OEProperties.getProperty(project, "pvm_startup"));

		String id = "com.daltelin.pdt.text.preferences.SharedAVMPreferences";
		dialog = open(PreferencesUtil.createPreferenceDialogOn(shell(), id, new String[] { id }, null));
		try {
			assertEquals(SharedAVM.getInstance().getLocation().toOSString(), field(dialog, Messages.getString("RuntimePage.workingdirectory")).getText());
			ok(dialog);
		} finally {
			dialog.close();
		}
	}

	@Test
	void okOnTheAssembliesPageWritesTheFileAndTellsTheListeners() throws Exception {
		IProject project = ablProject("SettingsAssemblies");
		List<IAssemblyChangedEvent> told = new ArrayList<>();
		OEProject.getOEProject(project).getAssemblyManager().addAssemblyChangeListener(told::add);
		List<IStatus> errors = new ArrayList<>();
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR && status.getPlugin().startsWith("com.daltelin")) errors.add(status);
		};
		Platform.addLogListener(log);
		try {
			PreferenceDialog dialog = open(PreferencesUtil.createPropertyDialogOn(shell(), project, "com.daltelin.pdt.text.properties.Assemblies", null, null));
			// an error that the page shows in a dialog is read in the log
			Display.getCurrent().timerExec(1000, () -> {
				for (Shell shell : Display.getCurrent().getShells())
					if (shell.isVisible() && shell.getData() instanceof MessageDialog) shell.close();
			});
			ok(dialog);
		} finally {
			Platform.removeLogListener(log);
		}
		assertTrue(errors.isEmpty(), () -> errors.get(0).getMessage());
		assertEquals(1, told.size());
		IFile file = project.getFile("assemblies.xml");
		assertTrue(Files.readString(file.getLocation().toFile().toPath()).contains("<references"));
		assertTrue(EditorHostTest.waitFor(file::exists), "the workspace has the file");
	}

	/** Ticks or unticks the project on the Shared AVM's Projects page and presses OK. */
	private static void useSharedAVM(IProject project, boolean shared) {
		String id = "com.daltelin.pdt.text.preferences.sharedavm.Projects";
		PreferenceDialog dialog = open(PreferencesUtil.createPreferenceDialogOn(shell(), id, new String[] { id }, null));
		Table table = find(dialog.getShell(), Table.class, t -> (t.getStyle() & SWT.CHECK) != 0);
		for (TableItem item : table.getItems()) {
			if (item.getData() == project) item.setChecked(shared);
		}
		ok(dialog);
	}

	private static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	private static PreferenceDialog open(PreferenceDialog dialog) {
		dialog.setBlockOnOpen(false);
		dialog.open();
		while (Display.getCurrent().readAndDispatch());
		return dialog;
	}

	/** Presses the dialog's default button, OK ("Apply and Close"), which must close it. */
	private static void ok(PreferenceDialog dialog) {
		Shell shell = dialog.getShell();
		shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		while (Display.getCurrent().readAndDispatch());
		assertTrue(shell.isDisposed(), "the dialog refused OK");
	}

	/** @return the text field after the label with that text */
	private static Text field(PreferenceDialog dialog, String label) {
		Label found = find(dialog.getShell(), Label.class, l -> label.equals(l.getText()));
		Control[] row = found.getParent().getChildren();
		for (int i = List.of(row).indexOf(found) + 1; i < row.length; i++) {
			if (row[i] instanceof Text) return (Text) row[i];
		}
		return null;
	}

	@Test
	void startupParametersEditedFromABareAssembliesOptionCanBeStored() throws Exception {
		IProject project = ablProject("SettingsBareAssemblies");
		PreferenceDialog dialog = open(PreferencesUtil.createPropertyDialogOn(shell(), project, "com.daltelin.pdt.text.properties.Runtime", null, null));
		try {
			Text parameters = field(dialog, Messages.getString("RuntimePage.startupparameters"));
			parameters.setText("-assemblies");
			parameters.setText("-q");
			assertTrue(dialog.getShell().getDefaultButton().isEnabled(), "OK stays blocked");
			ok(dialog);
		} finally {
			dialog.close();
		}
		assertEquals("-q", OEProperties.getProperty(project, "pvm_startup"));
	}
}
