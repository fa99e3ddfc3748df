package org.galletro.abl.tools.lsp.internal;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.galletro.abl.tools.lsp.internal.handlers.CompletionHandler;
import org.galletro.abl.tools.lsp.internal.handlers.DocumentLifeCycleHandler;
import org.galletro.abl.tools.lsp.internal.handlers.HoverHandler;

/**
 * Hands the client's text document requests to the handlers: the document life cycle to
 * DocumentLifeCycleHandler, completion to CompletionHandler on the open document's text, hover to a
 * HoverHandler of the document's file.
 */
public class ABLTextDocumentService implements TextDocumentService {

    private DocumentLifeCycleHandler lifeCycleHandler;

    /**
     * Called once the client is known, before the first request is read.
     */
    public void connect(ABLClientConnection connection) {
        lifeCycleHandler = new DocumentLifeCycleHandler(connection);
    }

    @Override
    public void didOpen(DidOpenTextDocumentParams params) {
        lifeCycleHandler.didOpen(params);
    }

    @Override
    public void didChange(DidChangeTextDocumentParams params) {
        lifeCycleHandler.didChange(params);
    }

    @Override
    public void didClose(DidCloseTextDocumentParams params) {
        lifeCycleHandler.didClose(params);
    }

    @Override
    public void didSave(DidSaveTextDocumentParams params) {
        lifeCycleHandler.didSave(params);
    }

    /**
     * Completes on the text of an open document; a document that is not open gets an empty list.
     */
    @Override
    public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams params) {
        return CompletableFuture.supplyAsync(() -> {
            URI uri = URI.create(params.getTextDocument().getUri());
            Optional<String> text = lifeCycleHandler.activeContent(uri);
            List<CompletionItem> items = text.isPresent()
                    ? new CompletionHandler().computeContentAssist(params, new File(uri), text.get())
                    : new ArrayList<>();
            return Either.forLeft(items);
        });
    }

    @Override
    public CompletableFuture<Hover> hover(HoverParams params) {
        return CompletableFuture.supplyAsync(() -> {
            File file = new File(URI.create(params.getTextDocument().getUri()));
            return new HoverHandler(file).hover(params, file);
        });
    }
}
