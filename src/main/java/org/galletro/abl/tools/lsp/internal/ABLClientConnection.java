package org.galletro.abl.tools.lsp.internal;

import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * The server's side of the connection to the language client: the notifications the handlers send
 * go through here.
 */
public class ABLClientConnection {

    private final LanguageClient client;

    public ABLClientConnection(LanguageClient client) {
        this.client = client;
    }

    public void sendLogMessageNotification(MessageType type, String message) {
        client.logMessage(new MessageParams(type, message));
    }

    public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
        client.publishDiagnostics(diagnostics);
    }
}
