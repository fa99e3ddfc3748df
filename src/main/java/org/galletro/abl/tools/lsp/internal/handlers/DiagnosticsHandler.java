package org.galletro.abl.tools.lsp.internal.handlers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.galletro.abl.tools.lsp.internal.ABLClientConnection;

/**
 * Publishes diagnostics to the client and remembers the documents that got some, so that they can
 * be cleared again.
 */
public class DiagnosticsHandler {

    protected ABLClientConnection connection;
    private final Set<String> published = new HashSet<>();

    /**
     * Publishes the problems, keyed by document URI, each document's list replacing what it had.
     */
    public synchronized void setABLDiagnostics(Map<String, List<Diagnostic>> problems) {
        for (Map.Entry<String, List<Diagnostic>> entry : problems.entrySet()) {
            connection.publishDiagnostics(new PublishDiagnosticsParams(entry.getKey(), entry.getValue()));
            published.add(entry.getKey());
        }
    }

    /**
     * Publishes an empty list for every document that was given diagnostics before.
     */
    public synchronized void clearDiagnostics() {
        for (String uri : published) {
            connection.publishDiagnostics(new PublishDiagnosticsParams(uri, new ArrayList<>()));
        }
        published.clear();
    }
}
