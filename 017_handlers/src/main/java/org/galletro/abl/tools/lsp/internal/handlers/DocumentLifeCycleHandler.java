package org.galletro.abl.tools.lsp.internal.handlers;

import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.IASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.codeinfo.CodeModelBuilder;
import com.daltelin.pdt.project.codeinfo.CodeModelContext;
import com.daltelin.pdt.project.codeinfo.CodeModelManager;
import com.daltelin.pdt.project.codeinfo.ICodeModelContext;
import com.daltelin.pdt.project.codeinfo.reader.CodeReaderUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.galletro.abl.editor.contentassist.CodeModelInitializer;
import org.galletro.abl.text.ProjectUtil;
import org.galletro.abl.tools.lsp.internal.ABLClientConnection;
import org.galletro.abl.tools.lsp.internal.VersionedContent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DocumentLifeCycleHandler
 * This class handles all the changes related to the lifecycle of the document being edited. The events handled include
 * <p>
 *     <li>didOpen - The open event for the file being edited</li>
 *     <li>didChange - The change event like input text, delete, etc..</li>
 *     <li>didSave - The save event when a file is saved </li>
 *     <li>didClose - The close event when a file is closed</li>
 * </p>
 *
 */
public class DocumentLifeCycleHandler {
    private static final Logger log = LoggerFactory.getLogger(DocumentLifeCycleHandler.class);
    private final Map<URI, VersionedContent> activeDocuments;
    private final ABLClientConnection connection;
    private BuildDiagnosticsHandler buildDiagnosticsHandler;

    public DocumentLifeCycleHandler(ABLClientConnection connection) {
        this.activeDocuments = new ConcurrentHashMap<URI, VersionedContent>();
        this.connection = connection;
        this.buildDiagnosticsHandler = new BuildDiagnosticsHandler(this.connection) ;
    }
    
    /**
     * performValidation
     * Performs compilation checks on the source file. This is called when the document is opened or saved.
     * @param docURI - String containing the URI (full path) of the document being scanned.
     */
    private void performValidation(String docURI){

        this.buildDiagnosticsHandler.runANTBuild(docURI);

    }

    public void didOpen(DidOpenTextDocumentParams params) {
            handleOpen(params);
    }

    private void handleOpen(DidOpenTextDocumentParams params) {
        TextDocumentItem document = params.getTextDocument();
        URI uri = URI.create(document.getUri());

        // Replaces any earlier entry for this URI, so a reopen starts from the client's text and
        // version.
        this.activeDocuments.put(uri, new VersionedContent(document.getText(), document.getVersion()));
        
        // Trigger compilation on OPEN
        performValidation(params.getTextDocument().getUri());
    }

    public void didChange(DidChangeTextDocumentParams params) {
            handleChange(params);
    }

    private void handleChange(DidChangeTextDocumentParams params) {
        VersionedTextDocumentIdentifier document = params.getTextDocument();
        URI uri = URI.create(document.getUri());

        // Assumes didOpen has already stored this URI. A change for an unopened document gets null
        // here and fails at getContent.
        VersionedContent existing = this.activeDocuments.get(uri);
        String newText = existing.getContent();
        // Changes whose version is not newer than the stored one are dropped, so replayed or
        // out-of-order events cannot overwrite newer text.
        if (document.getVersion() > existing.getVersion()) {
            for (TextDocumentContentChangeEvent change : params.getContentChanges()) {
                // A change without a range replaces the whole document. Later events in the same
                // batch patch against this new text, so the events must be applied in the order
                // they arrive.
                if (change.getRange() == null) {
                    this.activeDocuments.put(uri,
                            new VersionedContent(change.getText(), document.getVersion()));
                    newText = change.getText();
                } else {
                    newText = patch(newText, change);
                }
            }
            // The map is updated once, with the final text of the batch, stamped with the batch
            // version.
            this.activeDocuments.put(uri, new VersionedContent(newText, document.getVersion()));
        } else {
            log.warn("Ignored change with version " + document.getVersion() + " <= " + existing.getVersion());
        }
    }

    /**
     * getCompilationUnit
     * This method returns the ABL AST compilation unit for the source. The active (or saved) content
     * is written to a temporary file which is fed into the AST manager to create an AST
     * @param file - the source file
     * @return the compilation unit, or null if it could not be created
     */
    public ICompilationUnit getCompilationUnit(File file){

        ICompilationUnit cu = null;
        try{
            // The in-editor text takes priority over the file on disk, so the AST reflects unsaved
            // edits. The file on disk is read only when the document is not open.
            Optional<String> docText = this.activeDocuments.entrySet().stream()
                    .filter(e -> e.getKey().getPath() != null
                            && new File(e.getKey().getPath()).getAbsoluteFile().equals(file.getAbsoluteFile()))
                    .map(e -> e.getValue().getContent()).findFirst();

            String content = docText.isPresent() ? docText.get()
                    : new String(Files.readAllBytes(Paths.get(file.toURI())));

            IASTManager astManager = ASTManager.getASTManager();
            File tempFile = null;
            try {
                // The AST is built from a temp copy rather than the source file, because the saved
                // file may differ from the editor buffer. The prefix comes from the source name,
                // and createTempFile requires it to be at least three characters.
                tempFile = File.createTempFile(file.getName(), ".tmp");
                try ( BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile, true))) {
                    writer.write(content);
                }
            } catch(Exception ex){
                log.info(ex.getMessage());
                if (tempFile != null) {
                    tempFile.delete();
                }
                return null;
            }
            // This runs only after the temp file was written.
            try {
                cu = astManager.createAST(tempFile, new PropathASTContext(null), new NullProgressMonitor(), 1);
            } finally {
                // Removes the temp copy once parsing is done, whether or not createAST throws.
                tempFile.delete();
            }

        } catch (Exception e){
            // Any failure is logged and null is returned, so callers must handle a null unit.
            log.info(e.getMessage());
        }
        return cu;

    }

    public void didClose(DidCloseTextDocumentParams params) {
            handleClose(params);
    }

    private void handleClose(DidCloseTextDocumentParams params) {
        this.activeDocuments.remove(URI.create(params.getTextDocument().getUri()));
        // Clears diagnostics on every close, not only those for the closed URI.
        this.buildDiagnosticsHandler.clearDiagnostics();
    }

    public void didSave(DidSaveTextDocumentParams params) {
            handleSave(params);

    }
    
    private void handleSave(DidSaveTextDocumentParams params){
        TextDocumentIdentifier document = params.getTextDocument();
        URI uri = URI.create(document.getUri());

        performValidation(params.getTextDocument().getUri());

    }

    /**
     * Updates the code model library with the code container info
     * of the given source file
     */
    private void updateCodeModel(URI uri){

        File file = new File(uri.getPath());

        String projectName = ProjectUtil.getProjectName(file);

        CodeModelManager manager = CodeModelInitializer.getInstance().getCmManager();
        ICodeModelContext context =
                new CodeModelContext( projectName, new Path("/projects/"+projectName), new Path("/usr/dlc"), manager);
        ICompilationUnit cu =  getCompilationUnit(file);
        ICodeContainerInfo info = ProjectUtil.getCodeContainerInfo(cu, uri.getPath());
        // Nothing is updated when no container info is found for the unit, including when the
        // compilation unit is null.
        if(info != null) {
            ILibraryInfo[] libs = manager.getLibraries(context);
            log.info( "ssize" + libs.length);
            CodeReaderUtil.updateCodeContainerToLibrary(info, manager.getLibraries(context), true);
        }
    }

    private void buildCodeModel(){
        CodeModelBuilder.buildCodeModel("/usr/dlc", "/projects");
    }

    /**
     * Applies one ranged change to the text. The line and character positions are read as counts
     * of chars in the text, and lines are split by BufferedReader.readLine. Copied lines are
     * always written back with '\n', so "\r\n" endings before the change come out as "\n".
     */
    private String patch(String sourceText, TextDocumentContentChangeEvent change) {
        try {
            Range range = change.getRange();
            BufferedReader reader = new BufferedReader(new StringReader(sourceText));
            StringWriter writer = new StringWriter();
            // Copy from source to writer until the changed part
            int rangeLength = range.getEnd().getCharacter() - range.getStart().getCharacter();
            int lineDiff = range.getEnd().getLine() - range.getStart().getLine();

            for (int line = 0; line < range.getStart().getLine(); line++) {
                writer.write(reader.readLine() + '\n');
            }

            // Copies the start column's worth of characters from the start line, so the inserted
            // text lands at that column. For example, a start of (2, 4) copies two full lines,
            // then 4 chars of line 2.
            for (int character = 0; character < range.getStart().getCharacter(); character++) {
                writer.write(reader.read());
            }

            writer.write(change.getText());

            if (lineDiff == 0) {
                // Skip the replaced characters on the line being edited
                if (rangeLength > 0) {
                    reader.skip(rangeLength);
                }
            } else {
                // Skip the replaced lines and the replaced part of the end line
                int startLine = range.getStart().getLine();
                int endLine = range.getEnd().getLine();
                for (int line = startLine; line < endLine; line++) {
                    // Each readLine consumes one line, including the start line's tail after the
                    // start column. After endLine - startLine calls, the reader sits at column 0
                    // of the end line.
                    reader.readLine();
                }
                rangeLength = range.getEnd().getCharacter() - 0;
                // Skips to the end column on the end line. For example, a range (1,3)-(3,5) drops
                // the rest of line 1, all of line 2, and the first 5 chars of line 3.
                reader.skip(rangeLength);
            }
            // Write out the remains of the source
            for (int nextChar = reader.read(); nextChar != -1; nextChar = reader.read()) {
                writer.write(nextChar);
            }
            return writer.toString();
        } catch (IOException e) {
            log.info("Exception" + e.getMessage());
            // Wraps the IOException so the caller does not have to handle a checked exception. As
            // a result, a failed patch aborts handleChange before the map is updated.
            throw new RuntimeException(e);
        }
    }

    public Optional<String> activeContent(URI file) {
        return Optional.ofNullable(this.activeDocuments.get(file)).map(doc -> doc.getContent());
    }

    public Map<URI, VersionedContent> getActiveDocuments() {
        return this.activeDocuments;
    }
    
    

}
