/*
 * Serves one language client: main builds the server, wraps it in a launcher over standard input
 * and output, and hands the client proxy to the text document service before listening begins.
 * initialize advertises incremental text sync, completion and hover, which the text document
 * service answers through its handlers. Workspace notifications are accepted and ignored, and exit
 * ends the whole process.
 */
package org.galletro.abl.tools.lsp.internal;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.launch.LSPLauncher;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageClientAware;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

/**
 * The ABL language server: connects the handlers to a client. {@link #main(String[])} serves one
 * client over standard input and output.
 */
public class ABLLanguageServer implements LanguageServer, LanguageClientAware {

    /**
     * Made at once, because the launcher collects the service's methods when it is created.
     */
    private final ABLTextDocumentService textDocumentService = new ABLTextDocumentService();

    private final WorkspaceService workspaceService = new WorkspaceService() {
        @Override
        public void didChangeConfiguration(DidChangeConfigurationParams params) {
            // no settings
        }

        @Override
        public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
            // files are read when they are opened
        }
    };

    public static void main(String[] args) throws Exception {
        ABLLanguageServer server = new ABLLanguageServer();
        Launcher<LanguageClient> launcher = LSPLauncher.createServerLauncher(server, System.in, System.out);
        // Must run before startListening, because the text document service creates its life cycle
        // handler in connect and didOpen would find none if a request were read first.
        server.connect(launcher.getRemoteProxy());
        // get() blocks the main thread until the launcher stops listening, which keeps the process
        // alive while the client is served.
        launcher.startListening().get();
    }

    @Override
    public void connect(LanguageClient client) {
        textDocumentService.connect(new ABLClientConnection(client));
    }

    @Override
    public CompletableFuture<InitializeResult> initialize(InitializeParams params) {
        ServerCapabilities capabilities = new ServerCapabilities();
        // With incremental sync each didChange carries ranged edits instead of the whole text.
        capabilities.setTextDocumentSync(TextDocumentSyncKind.Incremental);
        // Default options: no trigger characters are set here, so the client asks for completion
        // only on its own rules.
        capabilities.setCompletionProvider(new CompletionOptions());
        capabilities.setHoverProvider(true);
        return CompletableFuture.completedFuture(new InitializeResult(capabilities));
    }

    @Override
    public CompletableFuture<Object> shutdown() {
        // The server holds no state to release, so shutdown completes at once.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void exit() {
        // Exits with status 0 whether or not shutdown was received first.
        System.exit(0);
    }

    @Override
    public TextDocumentService getTextDocumentService() {
        return textDocumentService;
    }

    @Override
    public WorkspaceService getWorkspaceService() {
        return workspaceService;
    }
}
