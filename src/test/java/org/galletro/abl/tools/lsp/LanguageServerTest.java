/*
 * Starts the ABL language server directly, connects it to a client that ignores everything, and
 * opens one file through didOpen. Completion and hover requests then go to the text document
 * service, and their futures are read at once. Positions are zero-based lines and characters, as
 * in the protocol.
 */
package org.galletro.abl.tools.lsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.galletro.abl.tools.lsp.internal.ABLLanguageServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The language server as its command runs it, without the workbench: completion offers the open
 * document's variables and the language's keywords, hover gives a keyword's help and a variable's
 * declaration.
 */
class LanguageServerTest {

	@TempDir
	Path dir;

	@Test
	void completesAndHoversWithoutTheWorkbench() throws Exception {
		Path file = Files.writeString(dir.resolve("a.p"),
				"DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\nFIND FIRST Customer NO-ERROR.\nMESSAGE cName.\ncN\nDEF\n");
		String uri = file.toUri().toString();
		ABLLanguageServer server = new ABLLanguageServer();
		// Every client method of the proxy returns null, so notifications from the server go
		// nowhere.
		server.connect((LanguageClient) Proxy.newProxyInstance(LanguageClient.class.getClassLoader(),
				new Class<?>[] { LanguageClient.class }, (proxy, method, args) -> null));
		TextDocumentService service = server.getTextDocumentService();
		service.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "abl", 1, Files.readString(file))));

		assertEquals(List.of("cName"), labels(service, uri, 3, 2));
		assertTrue(labels(service, uri, 4, 3).contains("DEFINE VARIABLE - Statement"));
		// Character 2 of the second line falls inside FIND.
		assertTrue(hover(service, uri, 1, 2).startsWith("FIND - Statement"));
		// In "MESSAGE cName." the name covers characters 8 to 12, so 10 is inside the variable and
		// its declaration is shown.
		assertEquals("cName - CHARACTER", hover(service, uri, 2, 10));
	}

	private static List<String> labels(TextDocumentService service, String uri, int line, int character) throws Exception {
		// The result's left side is the list form of the completion answer, and only the labels
		// are kept.
		return service.completion(new CompletionParams(new TextDocumentIdentifier(uri), new Position(line, character)))
				.get().getLeft().stream().map(item -> item.getLabel()).collect(Collectors.toList());
	}

	private static String hover(TextDocumentService service, String uri, int line, int character) throws Exception {
		// Takes the hover's list form and returns the first entry's plain string.
		return service.hover(new HoverParams(new TextDocumentIdentifier(uri), new Position(line, character))).get()
				.getContents().getLeft().get(0).getLeft();
	}
}
