/*
 * Drives the editor and the workbench of a running Eclipse host. Tests create projects through
 * HostWorkspace, open files in OETextEditor, then run the editor's registered actions or execute
 * commands through the handler service, and check the document, markers, annotations, .propath
 * contents, templates or connection profiles. Work that finishes later, such as reconciling,
 * compiling, jobs and dialogs, is awaited by waitFor, which pumps the SWT event loop, and by
 * answerDialogs, which looks at open shells on a timer to answer them and record their messages.
 * Both helpers use Display.getCurrent(), so the tests run on the UI thread. Preferences and
 * workspace settings that a test changes are put back in finally blocks.
 */
package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.RuntimePVM;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.text.ExcludeIncludeAction;
import com.daltelin.pdt.text.actions.OELaunchActionDelegate;
import com.daltelin.pdt.text.annotations.AddDynamicAnnotation;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage;
import com.daltelin.pdt.text.editor.Macro;
import com.daltelin.pdt.text.editor.MacroExpansion;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.OETextEditorActionDefinitions;
import com.daltelin.pdt.text.format.DefaultOECodeFormatter;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.preferences.format.FormatterPreferences;
import com.daltelin.pdt.text.template.OETemplateSettings;

/**
 * The editor actions and command handlers as the program joins them: the actions registered in
 * the ABL editor (toggle comment, correct case, open declaration, check syntax, run), the
 * formatter as the format command calls it, and the commands run with a selection as a menu runs
 * them (compile, clear error markers, exclude from and include in the build, data administration,
 * the macro and database-connection migrations). The runtime is the stand-in installation.
 */
class ActionsHostTest {

	@Test
	void toggleCommentCommentsSelectedLinesAndBack() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("AblActions");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("hello.p");
		String text = "DEFINE VARIABLE i AS INTEGER NO-UNDO.\ni = 1.\nMESSAGE i.\n";
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		// IDE.openEditor chooses the editor from the file, so this cast holds only if .p files
		// open in the ABL editor.
		OETextEditor editor = (OETextEditor) IDE.openEditor(page, file);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		editor.selectAndReveal(0, document.getLineOffset(1) + 3);
		editor.getAction(OETextEditorActionDefinitions.TOGGLE_COMMENT).run();
		assertTrue(document.get(document.getLineOffset(0), document.getLineLength(0)).trim().startsWith("/*"));
		assertTrue(document.get(document.getLineOffset(1), document.getLineLength(1)).trim().endsWith("*/"));
		assertEquals("MESSAGE i.", document.get(document.getLineOffset(2), document.getLineLength(2)).trim());

		// The second toggle on the same selection removes the comment, and any blanks left at line
		// ends are stripped before the text is compared with the original.
		editor.getAction(OETextEditorActionDefinitions.TOGGLE_COMMENT).run();
		assertEquals(text, document.get().replaceAll("[ \t]+\n", "\n"));
		while (Display.getCurrent().readAndDispatch());
		// false closes the editor without saving, which leaves the file as it was created.
		editor.close(false);
	}

	@Test
	void toggleCommentCommentsALineOfCodeBetweenTwoComments() throws Exception {
		String text = "/* a */ i = 1. /* b */\n";
		OETextEditor editor = open(ablProject("AblToggle"), "toggle.p", text);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		editor.getAction(OETextEditorActionDefinitions.TOGGLE_COMMENT).run();
		// The whole line, both of its comments included, goes inside one new pair of comment
		// marks, with no space added.
		assertEquals("/*" + text.trim() + "*/\n", document.get());
		editor.close(false);
	}

	@Test
	void theFormatterIndentsABlockOneLevel() throws Exception {
		BehindLicenceCheck.core();
		FormatterPreferences.initPreferences();
		// The body lines start with zero, eight and three spaces, so the check is that all three
		// come out with one common indent.
		IDocument document = new Document("PROCEDURE doIt:\nDEFINE VARIABLE i AS INTEGER NO-UNDO.\n"
				+ "        i = 1.\n   MESSAGE i.\nEND PROCEDURE.\n");

		// format() edits the document in place and returns true for this input.
		assertTrue(new DefaultOECodeFormatter(document, new Region(0, document.getLength())).format());

		String[] lines = document.get().split("\n");
		assertEquals("PROCEDURE doIt:", lines[0]);
		// The indent is taken from whatever the formatter put before DEFINE, so the test holds
		// whether tabs or spaces are configured.
		String indent = lines[1].substring(0, lines[1].indexOf("DEFINE"));
		assertTrue(indent.length() > 0, document.get());
		assertEquals(indent + "i = 1.", lines[2]);
		assertEquals(indent + "MESSAGE i.", lines[3]);
		assertEquals("END PROCEDURE.", lines[4]);
	}

	@Test
	void correctCaseUpperCasesTheKeywords() throws Exception {
		BehindLicenceCheck.core();
		// The current casing is saved so that the finally block can restore it for later tests.
		String casing = OEPreferences.getPreference("keywordCasing");
		OEPreferences.setPreference("keywordCasing", "upper");
		OETextEditor editor = open(ablProject("AblCase"), "case.p", "define variable i as integer no-undo.\ni = 1.\nmessage i.\n");
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		try {
			// Only keywords are rewritten, and the variable i keeps its lower case.
			editor.getAction(OETextEditorActionDefinitions.CORRECT_CASE).run();
		} finally {
			OEPreferences.setPreference("keywordCasing", casing);
		}

		assertEquals("DEFINE VARIABLE i AS INTEGER NO-UNDO.\ni = 1.\nMESSAGE i.\n", document.get());
		editor.close(false);
	}

	@Test
	void surroundWithCatchWrapsTheSelectionInTheDefaultTemplate() throws Exception {
		BehindLicenceCheck.core();
		OETextEditor editor = open(ablProject("AblSurround"), "surround.p", "MESSAGE 1.\n");
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		// The selection is exactly the statement, without its line break.
		editor.selectAndReveal(0, "MESSAGE 1.".length());
		editor.getAction(OETextEditorActionDefinitions.SURROUND_CATCH_BLOCK).run();

		String text = document.get();
		// The text must open a DO ON ERROR block, keep the selected statement inside it, and put a
		// CATCH block after it; the type of err is not checked.
		assertTrue(text.startsWith("DO ON ERROR UNDO, LEAVE:") && text.contains("MESSAGE 1.")
				&& text.indexOf("CATCH err AS") > text.indexOf("MESSAGE 1.") && text.contains("END CATCH."), text);
		editor.close(false);
	}

	@Test
	void openDeclarationJumpsToAMethodInTheSameFile() throws Exception {
		BehindLicenceCheck.core();
		String text = "CLASS Jump:\n  METHOD PUBLIC VOID doWork():\n  END METHOD.\n"
				+ "  METHOD PUBLIC VOID caller():\n    THIS-OBJECT:doWork().\n  END METHOD.\nEND CLASS.\n";
		OETextEditor editor = open(ablProject("AblJump"), "Jump.cls", text);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// F3 works on the unit the reconciler parsed
		waitFor(() -> ASTManager.getASTManager().getAST(document, -1L) != null);

		// The caret is placed at the call doWork() inside caller, with nothing selected.
		editor.selectAndReveal(text.indexOf("doWork()."), 0);
		editor.getAction(OETextEditorActionDefinitions.OPEN_DECLARATION).run();

		int offset = ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset();
		// The selection moves to where the method's definition begins.
		assertEquals(text.indexOf("METHOD PUBLIC VOID doWork"), offset);
		editor.close(false);
	}

	@Test
	void checkSyntaxShowsTheRuntimeMessageAsAnAnnotation() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("AblSyntax");
		OETextEditor editor = open(project, "broken.p", "DEFINE VARIABLE i AS INTEGER NO-UNDO.\ni = .\n");
		HostWorkspace.startedRuntime(project);
		// The dialog watcher starts before the action, so a message box shown while the action
		// runs is caught; one message is expected.
		List<String> dialogs = answerDialogs(1);

		editor.getAction(OETextEditorActionDefinitions.CHECK_SYNTAX).run();

		IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
		List<String> errors = new ArrayList<>();
		// The list is rebuilt on every poll because annotations arrive later, and the wait ends
		// only once an error annotation and the message dialog are both there.
		waitFor(() -> {
			errors.clear();
			for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
				Annotation a = it.next();
				// Only annotations of the error type are counted; the model's other annotations
				// are ignored.
				if ("com.daltelin.pdt.text.error".equals(a.getType())) errors.add(a.getText());
			}
			return !errors.isEmpty() && !dialogs.isEmpty();
		});
		// The annotation and the dialog both carry the runtime's message text.
		assertTrue(errors.get(0).contains("runtime stand-in"), errors.toString());
		assertTrue(dialogs.get(0).contains("runtime stand-in"), dialogs.toString());
		editor.close(false);
	}

	@Test
	void compileThroughTheRuntimeMarksTheFileAndClearErrorsRemovesTheMarks() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("AblCompile");
		IFile file = project.getFile("broken.p");
		file.create(new ByteArrayInputStream("i = .\n".getBytes(StandardCharsets.UTF_8)), true, null);
		HostWorkspace.startedRuntime(project);

		// The compile command runs with the file as the selection and no menu item as its trigger.
		execute("com.daltelin.pdt.text.project.actions.compilefiles", file, null);
		// the marker is made first and given its attributes after, its severity last
		waitFor(() -> markers(file).length > 0 && markers(file)[0].getAttribute(IMarker.SEVERITY, -1) != -1);
		IMarker marker = markers(file)[0];
		assertEquals(IMarker.SEVERITY_ERROR, marker.getAttribute(IMarker.SEVERITY, -1));
		assertTrue(marker.getAttribute(IMarker.MESSAGE, "").contains("runtime stand-in"));

		// The assertion runs right after the command, so clearing the markers has happened by the
		// time the command returns.
		execute("com.daltelin.pdt.text.project.actions.clearerrors", project, null);
		assertEquals(0, markers(file).length);
	}

	@Test
	void aFileSavedWhileTheRuntimeConnectsItsDatabaseIsCompiledInItsTurn() throws Exception {
		IProject project = ablProject("AblBusy");
		RuntimePVM runtime = HostWorkspace.startedRuntime(project);
		// a database server that takes the runtime's connection and answers nothing until it closes
		ServerSocket database = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// accept gives up after 30 seconds instead of hanging the test if the runtime never
		// connects.
		database.setSoTimeout(30000);
		IFile file;
		// The accepted socket closes at the end of the inner block and the server socket at the
		// end of the outer one; until then the connection gets no answer.
		try (database) {
			runtime.connectDatabases(new String[] { "-db slow -H localhost -S " + database.getLocalPort() });
			try (Socket connecting = database.accept()) {
				// The file is saved while the runtime is still inside its connect.
				file = HostWorkspace.write(project, "saved.p", "i = .\n");
				// Events run for three seconds before the check that nothing was compiled
				// meanwhile.
				long built = System.currentTimeMillis() + 3000;
				waitFor(() -> System.currentTimeMillis() > built);
				// The runtime reports itself unavailable while its connect is pending.
				assertFalse(runtime.isAvailable());
				assertEquals(0, markers(file).length, "nothing is compiled while the runtime connects");
			}
		}

		// Once both sockets are closed the connect ends, the compile that was held back runs, and
		// the marker appears.
		waitFor(() -> markers(file).length > 0 && markers(file)[0].getAttribute(IMarker.SEVERITY, -1) != -1);
		assertTrue(markers(file)[0].getAttribute(IMarker.MESSAGE, "").contains("runtime stand-in"));
	}

	@Test
	void runSendsTheProgramToTheRuntimeAndWaitsForItsAnswer() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("AblRun");
		OETextEditor editor = open(project, "hello.p", "MESSAGE \"hello\".\n");
		RuntimePVM runtime = HostWorkspace.startedRuntime(project);
		List<Job> runs = new ArrayList<>();
		// The listener collects the run job by name when it finishes; it is added before the
		// action so that a quick run is not missed.
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if ("Run hello.p".equals(event.getJob().getName())) runs.add(event.getJob());
			}
		};
		Job.getJobManager().addJobChangeListener(listener);

		// the stand-in marks each file it is asked to compile with an error, which a run warns about
		String warn = OEPreferences.getPreference("warnonerror");
		// With the warning turned off the run goes ahead without a dialog, and the finally block
		// restores the old value.
		OEPreferences.setPreference("warnonerror", "false");
		try {
			editor.getAction(OETextEditorActionDefinitions.RUN_GUI).run();
		} finally {
			OEPreferences.setPreference("warnonerror", warn);
		}

		waitFor(() -> !runs.isEmpty());
		Job.getJobManager().removeJobChangeListener(listener);
		// Once the run job is done, the runtime is available again.
		assertTrue(runtime.isAvailable());
		editor.close(false);
	}

	@Test
	void runConfigurationInTheRunPulldownOpensTheLaunchDialog() throws Exception {
		BehindLicenceCheck.core();
		IFile file = HostWorkspace.write(ablProject("AblRunMenu"), "menu.p", "MESSAGE 1.\n");
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		OELaunchActionDelegate pulldown = new OELaunchActionDelegate();
		pulldown.init(window);
		// The empty Action only carries the id set on it; its run does nothing.
		IAction action = new Action() {};
		action.setId("com.daltelin.pdt.text.editor.actions.rungui");
		// The delegate receives the file as the current selection.
		pulldown.selectionChanged(action, new StructuredSelection(file));
		// get() throws if the pulldown has no "Run Configuration..." item, which fails the test.
		MenuItem item = Arrays.stream(pulldown.getMenu(window.getShell()).getItems())
				.filter(i -> "Run Configuration...".equals(i.getText())).findFirst().get();
		List<Object> opened = new ArrayList<>();
		Display display = Display.getCurrent();
		// opened is checked right after notifyListeners returns, so the dialog has to be found
		// while the selection handler is still running; the 200 ms timer looks for its shell and
		// closes it.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof LaunchConfigurationsDialog) {
						opened.add(shell.getData());
						shell.close();
						return;
					}
				}
				// The timer re-arms itself until a dialog has been seen or the menu item is
				// disposed, so it stops after the pulldown goes away.
				if (opened.isEmpty() && !item.isDisposed()) display.timerExec(200, this);
			}
		});

		item.notifyListeners(SWT.Selection, new Event());

		pulldown.dispose();
		assertEquals(1, opened.size());
	}

	@Test
	void excludeFoldersFromTheBuildAndIncludeOneBack() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("AblExclude");
		IFolder old = project.getFolder("old");
		old.create(true, true, null);
		IFolder gen = project.getFolder("gen");
		gen.create(true, true, null);
		IFile generated = gen.getFile("made.p");
		generated.create(new ByteArrayInputStream("MESSAGE 1.\n".getBytes(StandardCharsets.UTF_8)), true, null);
		OEProject oeProject = OEProject.getOEProject(project);

		// Exclude and include go through the same command, and the menu item's label picks which
		// one is done.
		execute("com.daltelin.pdt.text.project.actions.excludeinclude", old, "Exclude from Build");
		execute("com.daltelin.pdt.text.project.actions.excludeinclude", gen, "Exclude from Build");
		// The .propath is read again before the check, so the assertion sees what the command
		// wrote.
		oeProject.refreshPropath();
		// Excluded folders are kept as full paths ending in "/", joined by "¦" in the order they
		// were excluded.
		assertEquals("/AblExclude/old/¦/AblExclude/gen/", oeProject.getPropathHandler().getPropathEntries()[0].getExcludedEntry().getExcludedEntryString());
		assertTrue(project.getFile(".propath").exists());
		// A file inside an excluded folder counts as excluded.
		assertTrue(OEBuildUtil.isExcluded(generated, project));

		execute("com.daltelin.pdt.text.project.actions.excludeinclude", old, "Include in Build");
		oeProject.refreshPropath();
		// Including old removes only its pattern, and gen stays excluded.
		assertEquals("/AblExclude/gen/", oeProject.getPropathHandler().getPropathEntries()[0].getExcludedEntry().getExcludedEntryString());
	}

	@Test
	void excludeFilesOfTwoProjectsInOneRun() throws Exception {
		BehindLicenceCheck.core();
		IFile one = HostWorkspace.write(ablProject("AblExcludeOne"), "one.p", "MESSAGE 1.\n");
		IFile two = HostWorkspace.write(ablProject("AblExcludeTwo"), "two.p", "MESSAGE 2.\n");
		ExcludeIncludeAction exclude = new ExcludeIncludeAction();
		IAction action = new Action() {};

		// One run of the action takes files from two projects, and each project's .propath
		// receives only its own file.
		exclude.selectionChanged(action, new StructuredSelection(new Object[] { one, two }));
		exclude.run(action);
		// the menu's command, on a file of each project
		IFile three = HostWorkspace.write(one.getProject(), "three.p", "MESSAGE 3.\n");
		IFile four = HostWorkspace.write(two.getProject(), "four.p", "MESSAGE 4.\n");
		execute("com.daltelin.pdt.text.project.actions.excludeinclude", new StructuredSelection(new Object[] { three, four }), "Exclude from Build");

		// Each project ends up with two files, the one from the action first and then the one from
		// the command.
		for (IFile[] files : new IFile[][] { { one, three }, { two, four } }) {
			OEProject oeProject = OEProject.getOEProject(files[0].getProject());
			oeProject.refreshPropath();
			assertEquals(files[0].getFullPath() + "¦" + files[1].getFullPath(), oeProject.getPropathHandler().getPropathEntries()[0].getExcludedEntry().getExcludedEntryString());
		}
		// The wait lasts until no full build job is left, so none is still running when the next
		// test starts.
		waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> "Full Build Job".equals(j.getName())));
	}

	@Test
	void anAnnotationTextThatIsNoAnnotationLeavesTheFileAsItWas() throws Exception {
		BehindLicenceCheck.core();
		String text = "PROCEDURE doIt:\nEND PROCEDURE.\n";
		IFile file = HostWorkspace.write(ablProject("AblDynamicAnnotation"), "service.p", text);
		AddDynamicAnnotation annotations = new AddDynamicAnnotation();
		// The file is mapped to an empty list inside a HashMap, which can be modified, unlike the
		// result of Map.of.
		annotations.setProcessFiles(new HashMap<>(Map.of(file, new ArrayList<>())));
		annotations.setDefinitionMode(DefineServiceInterfaceWizardPage.DefinitionMode.REST);
		// This main annotation text is not an annotation, so the file must come out unchanged byte
		// for byte.
		annotations.setMainAnnotation("no annotation");
		annotations.setDetailAnnotation("");

		annotations.doProcess(new NullProgressMonitor());

		// The text is read back from the workspace file, not from an editor, so any write by
		// doProcess would show here.
		assertEquals(text, new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void aRuntimeToolWithoutARuntimeSaysSo() throws Exception {
		BehindLicenceCheck.core();
		// a project whose runtime cannot start: its working directory is missing
		IProject project = ablProject("AblNoRuntime", "pvm_workdir", "/no/such/folder");
		IFile file = project.getFile("tool.p");
		file.create(new ByteArrayInputStream("MESSAGE 1.\n".getBytes(StandardCharsets.UTF_8)), true, null);
		// One message is expected: the dialog that says the runtime has not started.
		List<String> dialogs = answerDialogs(1);

		execute("com.daltelin.pdt.text.project.actions.dataadministration", file, null);

		waitFor(() -> !dialogs.isEmpty());
		// The message names both the state of the runtime and the tool that could not run.
		assertTrue(dialogs.get(0).contains("has not started"), dialogs.toString());
		assertTrue(dialogs.get(0).contains("Data Administration cannot be performed"), dialogs.toString());
	}

	@Test
	void buildWorkingSetAutomaticallyRunWithoutAMenuItemTurnsOn() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("AblWorkingSet");
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		// Auto build is switched off for the test and restored in the finally block.
		boolean autoBuilding = description.isAutoBuilding();
		description.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(description);
		OEBuildUtil.setWorkingSet(PlatformUI.getWorkbench().getWorkingSetManager().createWorkingSet("AblWorkingSet",
				new IAdaptable[] { project }));
		try {
			// the command search runs it with no menu item as its trigger
			execute("com.daltelin.pdt.text.actions.resource.BuildWSAutomatically", project, null);
			// Run with no menu item as its trigger, the command turns the option on.
			assertTrue(OEBuildUtil.isWorkingSetAutoChecked());
			waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> "Full Build Job".equals(j.getName())));
		} finally {
			// Each setting the test changed is reset, the plugin's build manager included, and
			// then the workspace's auto-build setting is restored.
			OEBuildUtil.setWorkingSetAutoBuild(false);
			OEBuildUtil.setWorkingSet(null);
			OEProjectPlugin.getDefault().getBuildManager().setWSAutoBuild(false);
			description.setAutoBuilding(autoBuilding);
			ResourcesPlugin.getWorkspace().setDescription(description);
		}
	}

	@Test
	void migrateMacrosToEditorTemplates() throws Exception {
		BehindLicenceCheck.core();
		MacroExpansion macros = MacroExpansion.getDefault();
		// In the macro text, the escaped \n becomes a real line break in the template, and the
		// trailing %\c becomes ${cursor}.
		macros.put("HELLO", new Macro("HELLO", "says hello", "MESSAGE \"hello\".\\n%\\c"));
		// Saving writes the macros file, which the migration has to delete.
		macros.save();
		File saved = macros.getMacrosFiles()[0];
		assertTrue(saved.exists());
		// The wizard is answered by pressing Select All and then Finish, and no message dialog is
		// expected.
		List<String> dialogs = answerDialogs(0, "&Select All", "Finish");

		execute("com.daltelin.pdt.text.project.actions.migratemacros", ResourcesPlugin.getWorkspace().getRoot(), null);

		Template template = OETemplateSettings.getTemplateStore().findTemplate("HELLO");
		assertEquals("MESSAGE \"hello\".\n${cursor}", template.getPattern());
		assertEquals("says hello", template.getDescription());
		// The migration deletes the macros file and empties the macro store.
		assertFalse(saved.exists());
		assertTrue(macros.isEmpty());
		// An empty list shows that no message box came up during the migration.
		assertTrue(dialogs.isEmpty(), dialogs.toString());
	}

	@Test
	void migrateAProjectsDatabaseConnectionsToWorkspaceProfiles() throws Exception {
		BehindLicenceCheck.core();
		// the migration looks at the first ABL project of the workspace
		IProject project = ablProject("A0Migrate");
		// The old project property holds one connection as a name, an empty field and the
		// connection parameters, separated by commas.
		OEProperties.setProperty(project, "pvm_connections", "migrated,,-db migrated -H localhost -S 5432");
		// The wizard is stepped through with Next and then Finish, and one message, the success
		// note, is awaited.
		List<String> dialogs = answerDialogs(1, "&Next >", "&Finish");

		execute("com.daltelin.pdt.text.project.actions.migratedbconnections", project, null);

		waitFor(() -> !dialogs.isEmpty());
		assertTrue(dialogs.get(0).contains("completed successfully"), dialogs.toString());
		DatabaseConnectionManager connections = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		List<DatabaseConnectionProfile> workspace = new ArrayList<>(Arrays.asList(connections.getDatabaseConnectionProfiles()));
		DatabaseConnectionProfile migrated = workspace.stream().filter(p -> "migrated".equals(p.getName())).findFirst().get();
		assertEquals("-db migrated -H localhost -S 5432", migrated.getParameters());
		// The project now refers to the new workspace profile, and its old property is emptied.
		assertEquals("migrated", connections.getProjectDBConnectionProfiles(project).get(0).getName());
		assertEquals("", OEProject.getOEProject(project).getProperty("pvm_connections"));
		// The profile is taken out of the workspace file again, so later runs start without it.
		workspace.remove(migrated);
		connections.writeDatabaseConnectionFile(workspace);
	}

	/**
	 * This helper creates the file, opens it in the active page and drains pending events, so the
	 * editor is ready before the caller uses it.
	 */
	private static OETextEditor open(IProject project, String name, String text) throws Exception {
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		OETextEditor editor = (OETextEditor) IDE.openEditor(page, file);
		while (Display.getCurrent().readAndDispatch());
		return editor;
	}

	/**
	 * Runs a command as a menu does: the handler gets the selection in the evaluation context and,
	 * when a label is given, a menu item with that label as the trigger.
	 */
	private static void execute(String commandId, IResource selected, String label) throws Exception {
		execute(commandId, new StructuredSelection(selected), label);
	}

	private static void execute(String commandId, StructuredSelection selected, String label) throws Exception {
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// A snapshot of the current context with the selection added makes the handler see the
		// given resource, whatever is selected in the workbench.
		IEvaluationContext context = handlers.createContextSnapshot(false);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selected);
		Event trigger = null;
		Menu menu = null;
		if (label != null) {
			// The pop-up menu item only carries the label, and the handler can read it from the
			// event's widget.
			menu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(label);
			trigger = new Event();
			trigger.widget = item;
		}
		try {
			// The command runs without parameters; the handler gets the trigger event and the
			// prepared context.
			handlers.executeCommandInContext(new ParameterizedCommand(commands.getCommand(commandId), null), trigger, context);
		} finally {
			// The temporary menu is disposed even if the handler throws.
			if (menu != null) menu.dispose();
		}
	}

	private static IMarker[] markers(IFile file) {
		try {
			// This returns only markers of this type on the file itself, not on its children.
			return file.findMarkers("com.daltelin.pdt.text.progressMarker", true, IResource.DEPTH_ZERO);
		} catch (Exception e) {
			// A failure, such as a file that does not exist yet, reads as no markers, so that
			// polling can go on.
			return new IMarker[0];
		}
	}

	/** Spins the event loop until the condition holds, for 60 seconds at most. */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			// The assertion fails with "timed out" once a minute has passed.
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// It sleeps 20 ms only when no event was waiting, so pending UI work runs without
			// delay.
			if (!display.readAndDispatch()) Thread.sleep(20);
		}
	}

	/**
	 * Answers the dialogs that come up, as a user would: presses the given buttons of a dialog in
	 * turn, and notes the text of each message dialog and closes it; until the buttons are pressed
	 * and the given number of messages has come, for a minute at most.
	 */
	private static List<String> answerDialogs(int messages, String... buttons) {
		List<String> texts = new ArrayList<>();
		List<String> toPress = new ArrayList<>(Arrays.asList(buttons));
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		// The one-slot array lets the lambda refer to itself when it re-arms the timer.
		Runnable[] check = new Runnable[1];
		check[0] = () -> {
			boolean late = System.currentTimeMillis() > end;
			// The timer is renewed before the shells are looked at; it stops once every button is
			// pressed and enough messages are noted, or after a minute.
			if ((texts.size() < messages || !toPress.isEmpty()) && !late) display.timerExec(100, check[0]);
			for (Shell shell : display.getShells()) {
				if (!shell.isVisible()) continue;
				if (shell.getData() instanceof MessageDialog) {
					// The text noted is the shell title followed by each label, one per line.
					StringBuilder sb = new StringBuilder(shell.getText());
					labels(shell, sb);
					texts.add(sb.toString());
					shell.close();
				} else if (shell.getData() instanceof Dialog && late) {
					// a dialog that was not answered in time fails the test rather than hanging the run
					shell.close();
				} else if (shell.getData() instanceof Dialog && !toPress.isEmpty()) {
					Button button = button(shell, toPress.get(0));
					// A button that is missing or still disabled is tried again on the next tick,
					// so a page that enables it later is still answered.
					if (button != null && button.isEnabled()) {
						// Buttons are pressed in the given order, each one once.
						toPress.remove(0);
						button.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		};
		display.timerExec(100, check[0]);
		// The timer fills the list later, so callers poll it with waitFor rather than reading it
		// at once.
		return texts;
	}

	/**
	 * This searches the widget tree depth-first for a button with exactly this text and returns
	 * null when there is none.
	 */
	private static Button button(Composite composite, String label) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText())) return (Button) child;
			if (child instanceof Composite) {
				Button button = button((Composite) child, label);
				if (button != null) return button;
			}
		}
		return null;
	}

	private static void labels(Composite composite, StringBuilder sb) {
		for (Control child : composite.getChildren()) {
			// Labels are collected in tree order, those in nested composites included.
			if (child instanceof Label) sb.append('\n').append(((Label) child).getText());
			if (child instanceof Composite) labels((Composite) child, sb);
		}
	}
}
