package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.galletro.abl.tools.lsp.internal.ABLLanguageServer;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.project.OEProject;

/**
 * Completion through the language server's text document service, as an editor drives it: it runs
 * the text plug-in's content assist on the open document's text, so it needs the running plug-ins.
 */
class LanguageServerHostTest {

	@Test
	void completesKeywordsInAnOpenDocumentOnly() throws Exception {
		BehindLicenceCheck.core();
		// the file is in an ABL project of the workspace, below /projects where the handlers look
		String name = "lsphost" + System.nanoTime();
		Path project = Files.createDirectories(Paths.get("/projects", name, "src"));
		Path file = Files.writeString(project.resolve("a.p"), "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\ncN");
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription description = workspace.newProjectDescription(name);
		description.setLocation(new org.eclipse.core.runtime.Path(project.getParent().toString()));
		description.setNatureIds(new String[] { OEProject.NATURE_ID });
		IProject ablProject = workspace.getRoot().getProject(name);
		ablProject.create(description, null);
		ablProject.open(null);
		String uri = file.toUri().toString();
		ABLLanguageServer server = new ABLLanguageServer();
		server.connect(new LanguageClient() {
			@Override
			public void telemetryEvent(Object object) {
			}

			@Override
			public void publishDiagnostics(PublishDiagnosticsParams params) {
			}

			@Override
			public void showMessage(MessageParams params) {
			}

			@Override
			public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams params) {
				return null;
			}

			@Override
			public void logMessage(MessageParams params) {
			}
		});
		TextDocumentService service = server.getTextDocumentService();
		service.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "abl", 1, Files.readString(file))));

		List<String> keywords = labels(service, uri, 0, 3);
		assertTrue(keywords.stream().anyMatch(l -> l.toUpperCase().startsWith("DEF")), keywords.toString());
		assertTrue(labels(service, project.resolve("never.p").toUri().toString(), 0, 0).isEmpty());
	}

	private static List<String> labels(TextDocumentService service, String uri, int line, int character)
			throws Exception {
		CompletionParams params = new CompletionParams(new TextDocumentIdentifier(uri), new Position(line, character));
		return await(service.completion(params)).getLeft().stream().map(CompletionItem::getLabel)
				.collect(Collectors.toList());
	}

	/** Waits for the server's answer, spinning the event loop for the work it posts to the UI thread. */
	private static <T> T await(CompletableFuture<T> future) throws Exception {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		while (!future.isDone() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		return future.get(1, TimeUnit.SECONDS);
	}
}
