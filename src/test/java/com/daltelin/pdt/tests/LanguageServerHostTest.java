/*
 * Drives the ABL language server's text document service the way an editor would, on files of
 * fresh workspace projects, and checks completion, hover and published diagnostics. Each test
 * makes a project file with projectFile and gets a new service from server(), whose client pushes
 * each published diagnostic into the diagnostics queue. It then sends didOpen before any request,
 * and the tests expect completion on a document that was never opened, or was closed, to give no
 * items. Requests answer with futures that await completes by pumping the SWT event loop, so the
 * calling thread must own a Display. Diagnostics are taken from the queue in publish order, each
 * with a timeout.
 */
package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.galletro.abl.tools.lsp.internal.ABLLanguageServer;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.project.OEProject;

/**
 * The language server's text document service inside the workbench, as an editor drives it:
 * completion on the open document's edited text, hover with the started help plug-in, and the
 * project's build on open and save.
 */
class LanguageServerHostTest {

	/** The diagnostics the server published to the client */
	private final BlockingQueue<PublishDiagnosticsParams> diagnostics = new LinkedBlockingQueue<>();

	@Test
	void completesVariablesAndKeywordsInAnOpenDocumentOnly() throws Exception {
		// The text is one line ending in a newline, so the document has an empty second line for
		// the change below to insert into.
		Path file = projectFile("DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\n");
		String uri = file.toUri().toString();
		TextDocumentService service = server();
		// The document opens as version 1 with the text read back from disk.
		service.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "abl", 1, Files.readString(file))));
		// typing "cN" on the second line
		TextDocumentContentChangeEvent typed = new TextDocumentContentChangeEvent(
				new Range(new Position(1, 0), new Position(1, 0)), "cN");
		service.didChange(new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(uri, 2), List.of(typed)));

		List<String> variables = labels(service, uri, 1, 2);
		assertTrue(variables.stream().anyMatch(l -> l.startsWith("cName")), variables.toString());
		List<String> keywords = labels(service, uri, 0, 3);
		assertTrue(keywords.stream().anyMatch(l -> l.toUpperCase().startsWith("DEF")), keywords.toString());
		// never.p is never opened, so the server has no text for it and the list must be empty.
		assertTrue(labels(service, file.resolveSibling("never.p").toUri().toString(), 0, 0).isEmpty());
	}

	@Test
	void hoverOnAKeywordGivesItsHelp() throws Exception {
		Path file = projectFile("FIND FIRST Customer NO-ERROR.\n");
		String uri = file.toUri().toString();
		TextDocumentService service = server();
		service.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "abl", 1, Files.readString(file))));
		Hover hover = await(service.hover(new HoverParams(new TextDocumentIdentifier(uri), new Position(0, 2))));
		// Reads the first entry of the hover's list form as a plain string.
		String help = hover.getContents().getLeft().get(0).getLeft();
		assertTrue(help.startsWith("FIND"), help);
	}

	@Test
	void savingPublishesTheFailedBuildsDiagnosticsAndClosingDropsThem() throws Exception {
		Path file = projectFile("MESSAGE \"hi\".\n");
		// file.getParent() is the src folder, so resolveSibling puts build.xml at the project
		// root, next to src.
		Path buildXml = file.getParent().resolveSibling("build.xml");
		// The only target always fails; its fail element is on the file's third line, index 2 when
		// counted from 0, which the save check below expects.
		Files.writeString(buildXml, "<project default=\"build\">\n  <target name=\"build\">\n"
				+ "    <fail message=\"compile failed\"/>\n  </target>\n</project>\n");
		String uri = file.toUri().toString();
		TextDocumentService service = server();
		service.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "abl", 1, Files.readString(file))));
		// Opening alone starts a build; poll returns null if nothing arrives within 60 seconds,
		// and the next line then fails.
		PublishDiagnosticsParams opened = diagnostics.poll(60, TimeUnit.SECONDS);
		assertEquals("compile failed", opened.getDiagnostics().get(0).getMessage());
		service.didSave(new DidSaveTextDocumentParams(new TextDocumentIdentifier(uri)));
		// the build clears what the last one published, then publishes its own
		assertTrue(diagnostics.poll(60, TimeUnit.SECONDS).getDiagnostics().isEmpty());
		PublishDiagnosticsParams saved = diagnostics.poll(60, TimeUnit.SECONDS);
		// The failed build's diagnostic is published against build.xml's URI, not against the
		// saved source file.
		assertEquals(buildXml.toUri().toString(), saved.getUri());
		assertEquals(2, saved.getDiagnostics().get(0).getRange().getStart().getLine());

		service.didClose(new DidCloseTextDocumentParams(new TextDocumentIdentifier(uri)));
		// Closing the document publishes an empty diagnostics list.
		assertTrue(diagnostics.poll(10, TimeUnit.SECONDS).getDiagnostics().isEmpty());
		// After didClose the document counts as not open, so completion gives no labels, as for
		// never.p.
		assertTrue(labels(service, uri, 0, 3).isEmpty());
	}

	/**
	 * Makes a file of an ABL project of the workspace, below /projects where the handlers look.
	 */
	private static Path projectFile(String text) throws Exception {
		BehindLicenceCheck.core();
		// System.nanoTime() gives each call its own project name and folder, so projects made by
		// earlier tests in the same workspace don't clash.
		String name = "lsphost" + System.nanoTime();
		// The folders are created on disk under the absolute /projects root before the workspace
		// knows of the project.
		Path project = Files.createDirectories(Paths.get("/projects", name, "src"));
		Path file = Files.writeString(project.resolve("a.p"), text);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription description = workspace.newProjectDescription(name);
		// The project's location is the parent of src, so the new workspace project maps onto the
		// folder that already holds src/a.p.
		description.setLocation(new org.eclipse.core.runtime.Path(project.getParent().toString()));
		// The nature ID from OEProject marks the project as an ABL project.
		description.setNatureIds(new String[] { OEProject.NATURE_ID });
		IProject ablProject = workspace.getRoot().getProject(name);
		ablProject.create(description, null);
		// IProject.create leaves the project closed; opening it makes its files visible as
		// workspace resources.
		ablProject.open(null);
		return file;
	}

	/**
	 * Every call connects a new server to an anonymous client that only records diagnostics;
	 * telemetry, messages and log output are dropped.
	 */
	private TextDocumentService server() {
		ABLLanguageServer server = new ABLLanguageServer();
		server.connect(new LanguageClient() {
			@Override
			public void telemetryEvent(Object object) {
			}

			@Override
			public void publishDiagnostics(PublishDiagnosticsParams params) {
				// The queue is a field of the test instance, which JUnit 5 by default creates anew
				// for each test method.
				diagnostics.add(params);
			}

			@Override
			public void showMessage(MessageParams params) {
			}

			@Override
			public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams params) {
				// No reply is offered to a message request; the server gets null instead of a
				// future.
				return null;
			}

			@Override
			public void logMessage(MessageParams params) {
			}
		});
		// Only the text document service is returned; the server object itself is not kept by the
		// test.
		return server.getTextDocumentService();
	}

	private static List<String> labels(TextDocumentService service, String uri, int line, int character)
			throws Exception {
		// Positions are zero-based line and character, as in the protocol.
		CompletionParams params = new CompletionParams(new TextDocumentIdentifier(uri), new Position(line, character));
		// Takes the list form of the completion answer and keeps only each item's label.
		return await(service.completion(params)).getLeft().stream().map(CompletionItem::getLabel)
				.collect(Collectors.toList());
	}

	/** Waits for the server's answer, spinning the event loop for the work it posts to the UI thread. */
	private static <T> T await(CompletableFuture<T> future) throws Exception {
		// Display.getCurrent() returns null off the UI thread, so await only works when called on
		// it.
		Display display = Display.getCurrent();
		// The loop waits at most 60 seconds from now.
		long end = System.currentTimeMillis() + 60000;
		while (!future.isDone() && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event is pending; the thread then sleeps 10 ms
			// instead of spinning.
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		// If the future is still not done after the deadline, get throws TimeoutException after
		// one more second; a future completed with an error is rethrown wrapped in
		// ExecutionException.
		return future.get(1, TimeUnit.SECONDS);
	}
}
