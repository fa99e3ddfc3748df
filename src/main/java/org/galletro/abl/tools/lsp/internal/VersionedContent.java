package org.galletro.abl.tools.lsp.internal;

/**
 * The text of an open document together with the version the client gave it.
 */
public class VersionedContent {

    private final String content;
    private final int version;

    public VersionedContent(String content, int version) {
        this.content = content;
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public int getVersion() {
        return version;
    }
}
