/*
 * Feeds open, change, save and close notifications straight to the document life-cycle handler and
 * watches what it sends back to the client. Diagnostics and log messages are collected in queues
 * and read with a 30-second timeout, since they arrive on the handler's own threads. Each test
 * gets a new, uniquely named project folder under /projects containing a src folder, and tearDown
 * deletes it.
 */
package org.galletro.abl.tools.lsp.internal.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.services.LanguageClient;
import org.galletro.abl.tools.lsp.internal.ABLClientConnection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the document life cycle as a client's notifications would, in a project below /projects,
 * the folder the handlers look in.
 */
class DocumentLifeCycleHandlerTest {

	/**
	 * Filled by the client's publishDiagnostics and read by nextDiagnostics.
	 */
	private final BlockingQueue<PublishDiagnosticsParams> diagnostics = new LinkedBlockingQueue<>();
	/**
	 * Filled by logMessage; read by the test that has no build.xml.
	 */
	private final BlockingQueue<MessageParams> messages = new LinkedBlockingQueue<>();
	private Path project;
	private String docUri;
	private DocumentLifeCycleHandler handler;

	@BeforeEach
	void setUp() throws Exception {
		// Surefire sets the basedir system property, which Ant would take over the build file's folder
		System.clearProperty("basedir");
		// The nanoTime suffix gives each test its own project folder.
		project = Files.createDirectories(Paths.get("/projects", "lsptest" + System.nanoTime()));
		Files.createDirectories(project.resolve("src"));
		// Only the src folder is created, so a.p does not exist on disk unless a test writes it.
		docUri = project.resolve("src/a.p").toUri().toString();
		handler = new DocumentLifeCycleHandler(new ABLClientConnection(new LanguageClient() {
			@Override
			public void telemetryEvent(Object object) {
			}

			@Override
			public void publishDiagnostics(PublishDiagnosticsParams params) {
				diagnostics.add(params);
			}

			@Override
			public void showMessage(MessageParams params) {
			}

			@Override
			public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams params) {
				// The client asks the user nothing, so it returns no future.
				return null;
			}

			@Override
			public void logMessage(MessageParams params) {
				messages.add(params);
			}
		}));
	}

	@AfterEach
	void tearDown() throws Exception {
		try (Stream<Path> files = Files.walk(project)) {
			// A walk lists each folder before its contents; reversing that order deletes files
			// before the folders that hold them.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	private void open(String text) {
		handler.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(docUri, "abl", 1, text)));
	}

	/** The next diagnostics published for the document, skipping those of other files. */
	private PublishDiagnosticsParams nextDiagnostics() throws InterruptedException {
		PublishDiagnosticsParams params;
		do {
			// Returns null once 30 seconds pass with no diagnostics.
			params = diagnostics.poll(30, TimeUnit.SECONDS);
		} while (params != null && !docUri.equals(params.getUri()));
		return params;
	}

	@Test
	void savingAProjectWhoseBuildFailsPublishesTheBuildsDiagnostics() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/lsp/build.xml")) {
			// REPLACE_EXISTING lets the copy run whatever is already in the folder.
			Files.copy(in, project.resolve("build.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
		open("DEFINE VARIABLE x AS INTEGER NO-UNDO.\nDISPLAY y.\n");
		PublishDiagnosticsParams afterOpen = nextDiagnostics();
		// The undeclared y on the second line gives one diagnostic.
		assertEquals(1, afterOpen.getDiagnostics().size());

		handler.didSave(new DidSaveTextDocumentParams(new TextDocumentIdentifier(docUri)));
		// the save's build first clears the document's diagnostics, then publishes its own
		assertTrue(nextDiagnostics().getDiagnostics().isEmpty());
		PublishDiagnosticsParams afterSave = nextDiagnostics();
		assertEquals(1, afterSave.getDiagnostics().size());
		assertEquals("Unknown variable name", afterSave.getDiagnostics().get(0).getMessage());
		assertEquals(1, afterSave.getDiagnostics().get(0).getRange().getStart().getLine());
	}

	@Test
	void changesPatchTheOpenDocumentAndClosingDropsIt() throws Exception {
		open("DEFINE VARIABLE x AS INTEGER.\nDISPLAY x.\n");
		// without build.xml the client is told so instead of getting diagnostics
		assertTrue(messages.poll(30, TimeUnit.SECONDS).getMessage().contains("build.xml"));

		TextDocumentContentChangeEvent rename = new TextDocumentContentChangeEvent(
				new Range(new Position(0, 16), new Position(0, 17)), "cnt");
		TextDocumentContentChangeEvent display = new TextDocumentContentChangeEvent(
				new Range(new Position(1, 8), new Position(1, 9)), "cnt");
		// Version 2 is newer than the version 1 the document was opened with, so both edits are
		// applied.
		handler.didChange(new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(docUri, 2),
				List.of(rename, display)));
		URI uri = URI.create(docUri);
		assertEquals("DEFINE VARIABLE cnt AS INTEGER.\nDISPLAY cnt.\n", handler.activeContent(uri).get());

		// a change that is not newer than the document is dropped
		handler.didChange(new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(docUri, 2),
				List.of(new TextDocumentContentChangeEvent("MESSAGE 1."))));
		assertEquals("DEFINE VARIABLE cnt AS INTEGER.\nDISPLAY cnt.\n", handler.activeContent(uri).get());

		handler.didClose(new DidCloseTextDocumentParams(new TextDocumentIdentifier(docUri)));
		// After the close, the handler no longer holds content for the URI.
		assertFalse(handler.activeContent(uri).isPresent());
	}

	@Test
	void anOpenDocumentNotYetSavedIsParsedFromItsText() {
		open("DEFINE VARIABLE x AS INTEGER.\n");
		// The file was never written, so the compilation unit can only come from the opened text.
		assertNotNull(handler.getCompilationUnit(new File(URI.create(docUri))));
	}
}
