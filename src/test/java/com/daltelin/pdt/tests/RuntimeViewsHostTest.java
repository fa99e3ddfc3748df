/*
 * Tests the views and commands that get their content from an ABL runtime inside the workbench,
 * and checks what they show, write or log. Projects come from HostWorkspace.ablProject, and
 * runtimes are started or restarted before the views are used. Views, jobs and dialogs answer
 * asynchronously, so results are awaited with EditorHostTest.waitFor or by joining jobs. Log and
 * job listeners are added around a step and removed after it, and they collect statuses into lists
 * that the assertions read. The helper field reaches private widgets of a view by reflection, and
 * messageDialogs catches and closes message dialogs from a timer loop on the display.
 */
package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static com.daltelin.pdt.tests.HostWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.otm.OTM;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.core.runtime.RuntimeServer;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.RestartRuntimeJob;
import com.daltelin.pdt.project.RuntimePVM;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.views.PreprocessorView;
import com.daltelin.pdt.text.views.scratchpad.ABLScratchPad;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

/**
 * The views that ask the runtime (the stand-in installation) for their content, as the workbench
 * shows them: the preprocessor view, the scratch pad's check syntax, run and save as, and the class
 * browser where the type library is not available.
 */
class RuntimeViewsHostTest {

	@Test
	void preprocessorViewShowsTheExpandedSource() throws Exception {
		IProject project = ablProject("AblExpanded");
		// The include uses one positional argument, {1}, and one named argument, {&whom}. main.p
		// passes "hello" and whom="{&who} and all", and it defines mark globally and who in scope.
		write(project, "greet.i", "MESSAGE \"{1} {&whom}\" {&mark}.\n");
		IFile file = write(project, "main.p", "&GLOBAL-DEFINE mark \"!\"\n&SCOPED-DEFINE who world\n"
				+ "/* greeting */\n{greet.i hello &whom=\"{&who} and all\"}\n");
		HostWorkspace.startedRuntime(project);
		// the runtime has compiled what the builder gave it
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		IWorkbenchPage page = page();
		IDE.openEditor(page, file);

		PreprocessorView view = (PreprocessorView) page.showView(PreprocessorView.VIEW_ID);
		((Action) field(view, "refreshAction")).run();
		Label status = (Label) field(view, "statusLabel");
		// The refresh answers later, so this waits until the status label names the file before
		// the content is compared.
		assertTrue(EditorHostTest.waitFor(() -> status.getText().endsWith("main.p")), status.getText());

		assertEquals("Preprocessed content for main.p", status.getText());
		// Trace: {1} becomes hello, {&whom} becomes "{&who} and all" and then "world and all", and
		// {&mark} becomes "!". The two define lines become empty lines, which gives the leading
		// "\n\n".
		assertEquals("\n\n/* greeting */\nMESSAGE \"hello world and all\" \"!\".\n\n",
				((SourceViewer) field(view, "svc")).getDocument().get());
		page.closeAllEditors(false);
		page.hideView(view);
	}

	@Test
	void scratchPadChecksSyntaxRunsAndOffersSaveAs() throws Exception {
		BehindLicenceCheck.core();
		ABLScratchPad pad = (ABLScratchPad) page().showView("com.daltelin.pdt.text.views.ABLScratchPad");
		pad.getSourceViewer(pad.getCurrentTab()).getDocument().set("DISPLAY 1.\n");
		// the program starts the shared runtime, which no project uses here
		assertTrue(EditorHostTest.waitFor(SharedAVM::isRuntimeStarted), "the shared runtime runs");
		IHandlerService handlers = pad.getSite().getService(IHandlerService.class);
		// The catcher is armed before the command runs, so a dialog raised during the command is
		// caught too.
		List<String> dialogs = messageDialogs();

		handlers.executeCommand("com.daltelin.pdt.text.scratchpad.checksyntaxaction", null);
		assertTrue(EditorHostTest.waitFor(() -> !dialogs.isEmpty()), "a message comes");
		assertTrue(dialogs.get(0).contains("The runtime stand-in compiles no ABL code"), dialogs.toString());

		// Deleting the temporary program first means the content check can only pass on the file
		// this run writes. Until then, text returns "".
		File program = new File(OEPlugin.getDefault().getStateLocation().append("ABLScratchpad_temp.p").toOSString());
		program.delete();
		handlers.executeCommand("com.daltelin.pdt.text.scratchpad.runaction", null);
		// The wait ends once the file holds the pad's text and the shared AVM reports itself
		// available again.
		assertTrue(EditorHostTest.waitFor(() -> text(program).equals("DISPLAY 1.\n") && SharedAVM.getSharedAVM().isAvailable()),
				text(program));

		// a new tab keeps the text of the one before in its own file of the state location
		String tab = pad.getCurrentTab().getText();
		pad.createNewTab("Second", "Shared AVM");
		// The earlier tab's text is saved in the state location under the tab's name plus ".txt".
		assertEquals("DISPLAY 1.\n", text(OEPlugin.getDefault().getStateLocation().append(tab + ".txt").toFile()));

		// Activating the pad makes its handlers the active ones, which isHandled depends on.
		page().activate(pad);
		Command saveAs = pad.getSite().getService(ICommandService.class).getCommand("com.daltelin.pdt.text.scratchpad.saveasaction");
		assertTrue(saveAs.isDefined() && saveAs.isHandled());
		page().hideView(pad);
	}

	@Test
	void scratchPadRunsInANewRuntimeWithoutAFault() throws Exception {
		IProject project = ablProject("AblScratchNew");
		ABLScratchPad pad = (ABLScratchPad) page().showView("com.daltelin.pdt.text.views.ABLScratchPad");
		pad.createNewTab("NewRuntime", project.getName());
		pad.getSourceViewer(pad.getCurrentTab()).getDocument().set("DISPLAY 2.\n");
		List<IStatus> logged = new ArrayList<>();
		// Every logged status counts here, of any severity.
		ILogListener log = (status, plugin) -> logged.add(status);
		List<Job> runs = new ArrayList<>();
		JobChangeAdapter done = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if ("Run".equals(event.getJob().getName())) runs.add(event.getJob());
			}
		};
		Platform.addLogListener(log);
		Job.getJobManager().addJobChangeListener(done);
		try {
			pad.getSite().getService(IHandlerService.class).executeCommand("com.daltelin.pdt.text.scratchpad.runaction1", null);
			assertTrue(EditorHostTest.waitFor(() -> !runs.isEmpty()), "the run ends");
			// After the Run job ends, the test waits 2 more seconds so that log entries written
			// late are still caught. The result of this wait is ignored on purpose.
			long after = System.currentTimeMillis() + 2000;
			EditorHostTest.waitFor(() -> System.currentTimeMillis() > after);
		} finally {
			Job.getJobManager().removeJobChangeListener(done);
			Platform.removeLogListener(log);
		}
		assertTrue(logged.isEmpty(), () -> logged.get(0).getMessage());
		page().hideView(pad);
	}

	@Test
	void aProjectThatUsesTheSharedRuntimeStartsThatOne() throws Exception {
		// the shared runtime runs for none of the projects yet
		SharedAVM.getSharedAVM().stop();
		IProject project = ablProject("AblUsesShared", "pvm_use_workspace_avm", "true");

		assertTrue(HostWorkspace.startedRuntime(project).isShared());
		assertTrue(SharedAVM.isRuntimeStarted());
	}

	@Test
	void aProjectWhoseRuntimeSettingsAreInvalidSaysWhyItsRuntimeDidNotStart() throws Exception {
		List<IStatus> warnings = new ArrayList<>();
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.WARNING) warnings.add(status);
		};
		Platform.addLogListener(log);
		try {
			// The working directory points to a folder that does not exist. The warning is logged
			// asynchronously, with the project name and the path in its message.
			IProject project = ablProject("AblNoWorkdir", "pvm_workdir", "/no/such/folder");
			assertTrue(EditorHostTest.waitFor(() -> !warnings.isEmpty()), "a warning is logged");
			assertEquals("The runtime of AblNoWorkdir could not be started: Working directory not found: /no/such/folder",
					warnings.get(0).getMessage());
			assertFalse(OEProject.getOEProject(project).getRuntime().isConnected());
		} finally {
			Platform.removeLogListener(log);
		}
	}

	@Test
	void runtimeAnswersAfterEachRestart() throws Exception {
		// a project with the default settings: its runtime is the GUI client
		IProject project = ablProject("AblRestart");
		// updateProperties reloads the configuration, so the restart jobs below use the changed
		// property.
		OEProperties.setProperty(project, "pvm_usetty", "false");
		OEProject owner = OEProject.getOEProject(project);
		owner.getConfiguration().updateProperties();
		// Two rounds check that a runtime that has already been restarted once still answers.
		for (int restart = 1; restart <= 2; restart++) {
			RestartRuntimeJob job = new RestartRuntimeJob(owner);
			job.schedule();
			job.join();
			assertTrue(job.getResult().isOK(), job.getResult().getMessage());
			// A GetDatabaseSchemas command in database scope is run with an empty argument. A
			// COMPLETE status within 30 seconds shows that the restarted runtime is serving
			// commands.
			ProgressCommand schemas = new ProgressCommand("GetDatabaseSchemas", "", RuntimePVM.DATABASE_SCOPE);
			owner.getRuntime().runProgressCommand(schemas);
			schemas.waitforResult(30000);
			assertEquals(ProgressCommand.STATUS_COMPLETE, schemas.getCompletionStatus(), "after restart " + restart);
		}
	}

	@Test
	void runtimeServerAnswersTheWebRunWithItsPage() throws Exception {
		RuntimeServer server = BehindLicenceCheck.core().getRuntimeServer();
		// A port above zero shows that the server is listening.
		assertTrue(EditorHostTest.waitFor(() -> server.getServerPort() > 0));
		HttpURLConnection web = (HttpURLConnection) new URL("http://localhost:" + server.getServerPort() + "/AblWeb/hello.r").openConnection();
		assertEquals(501, web.getResponseCode());
		// For an error status, HttpURLConnection gives the body through getErrorStream;
		// getInputStream would throw instead.
		assertTrue(new String(web.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).contains("/AblWeb/hello.r was not run"));
	}

	@Test
	void classBrowserOpensWithoutTheTypeLibrary() throws Exception {
		// the project's folder holds r-code, which only the type library's native calls read
		write(ablProject("AblClasses"), "Circle.r", "r-code");
		List<Throwable> errors = new ArrayList<>();
		// getException can be null. noneMatch with instanceof treats a null as no LinkageError.
		ILogListener log = (status, plugin) -> errors.add(status.getException());
		Platform.addLogListener(log);

		page().showView("com.daltelin.pdt.text.views.ClassBrowserView");

		Platform.removeLogListener(log);
		assertTrue(errors.stream().noneMatch(e -> e instanceof LinkageError), errors.toString());
		assertFalse(OTM.isAvailable() || OTM.isAvailable(), "the type library is Windows-only");
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Any IOException, such as a missing file, gives "", so polling conditions read false instead
	 * of throwing.
	 */
	private static String text(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (IOException e) {
			return "";
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only in the object's own runtime class, so a field declared in a
		// superclass would not be found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Notes the message of each message dialog that comes up, and closes it. */
	private static List<String> messageDialogs() {
		List<String> texts = new ArrayList<>();
		Display display = Display.getCurrent();
		// The one-element array lets the lambda schedule itself again.
		Runnable[] check = new Runnable[1];
		check[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && shell.getData() instanceof MessageDialog) {
					texts.add(labels(shell));
					shell.close();
				}
			}
			// The check repeats every 100 ms until at least one message is caught, then stops.
			// Dialogs that come later stay open.
			if (texts.isEmpty()) display.timerExec(100, check[0]);
		};
		display.timerExec(100, check[0]);
		// The list fills later on the display thread. The caller must keep the event loop running,
		// as waitFor does, to see it.
		return texts;
	}

	/**
	 * Label texts are gathered depth first and joined with no separator.
	 */
	private static String labels(Composite composite) {
		StringBuilder text = new StringBuilder();
		for (Control child : composite.getChildren())
			text.append(child instanceof Label ? ((Label) child).getText() : child instanceof Composite ? labels((Composite) child) : "");
		return text.toString();
	}

	@Test
	void scratchPadBlockCommentCommentsALineWithCodeBetweenTwoComments() throws Exception {
		BehindLicenceCheck.core();
		ABLScratchPad pad = (ABLScratchPad) page().showView("com.daltelin.pdt.text.views.ABLScratchPad");
		SourceViewer viewer = pad.getSourceViewer(pad.getCurrentTab());
		viewer.getDocument().set("/* a */ x = 1. /* b */\n");
		viewer.setSelectedRange(0, 0);
		pad.getSite().getService(IHandlerService.class).executeCommand("com.daltelin.pdt.text.scratchpad.comment", null);
		assertEquals("/*/* a */ x = 1. /* b */*/\n", viewer.getDocument().get());
		page().hideView(pad);
	}
}
