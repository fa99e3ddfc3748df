/*
 * Keeps the text of open documents in memory, applies LSP edits to it, and triggers project builds
 * and code-model updates. Open and save start an Ant build through a single shared
 * BuildDiagnosticsHandler, and open also stores the text with its version. A change applies its
 * edits to the stored text when its version is newer. It then re-parses the file from that text,
 * reads type information from the AST and adds it to the project's code-model libraries. Close
 * drops the document and clears diagnostics. didOpen must come before didChange for a URI, because
 * a change looks up the stored entry without a null check.
 */
package org.galletro.abl.tools.lsp.internal.handlers;

import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.impl.LibraryInfo;
import com.daltelin.core.metadata.impl.TypeInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.IASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.codeinfo.CodeModelContext;
import com.daltelin.pdt.project.codeinfo.CodeModelManager;
import com.daltelin.pdt.project.codeinfo.ICodeModelContext;
import com.daltelin.pdt.project.codeinfo.reader.ASTClassCodeReader;
import com.daltelin.pdt.project.codeinfo.reader.BuildScope;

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

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.galletro.abl.editor.contentassist.CodeModelInitializer;
import org.galletro.abl.tools.lsp.internal.ABLClientConnection;
import org.galletro.abl.tools.lsp.internal.VersionedContent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the lifecycle of the files managed by the ABL Language Server. This
 * also includes managing the diagnostic events on these files.
 */
public class DocumentLifeCycleHandler  {

    private static final Logger log = LoggerFactory.getLogger(DocumentLifeCycleHandler.class);

    private final ABLClientConnection connection;
    /**
     * Keyed by the parsed document URI; getCompilationUnit matches entries by file path, so
     * client URI forms need not equal file.toURI().
     */
    private final Map<URI, VersionedContent> activeDocuments = new ConcurrentHashMap<>();
    /**
     * Created once in the constructor; open, save and close all go through this instance, so their
     * builds share one lock and one set of diagnostics.
     */
    private BuildDiagnosticsHandler buildDiagnosticsHandler;

    public DocumentLifeCycleHandler(ABLClientConnection connection) {
        this.connection = connection;
        buildDiagnosticsHandler = new BuildDiagnosticsHandler(this.connection);
    }

    /**
     * Each call starts a new build thread and returns at once; the build reads files from disk,
     * not the in-memory text.
     */
    private void performValidation(String docURI) {

        buildDiagnosticsHandler.runANTBuild(docURI);
    }

    public void didOpen(DidOpenTextDocumentParams params) {
        
        handleOpen(params);

    }

    private void handleOpen(DidOpenTextDocumentParams params) {
        TextDocumentItem document = params.getTextDocument();
        // The key is whatever URI.create parses from the client's string, so didChange and
        // didClose must send the same string form to hit this entry.
        URI uri = URI.create(document.getUri());

        activeDocuments.put(uri, new VersionedContent(document.getText(),
                document.getVersion()));
        performValidation(params.getTextDocument().getUri());

    }

    public void didChange(DidChangeTextDocumentParams params) {
        handleChange(params);

    }

    private void handleChange(DidChangeTextDocumentParams params) {

        VersionedTextDocumentIdentifier document = params.getTextDocument();
        URI uri = URI.create(document.getUri());

        // A change for a URI that was never opened makes existing null, and the next line then
        // throws.
        VersionedContent existing = activeDocuments.get(uri);
        String newText = existing.getContent();

        // Changes with a version not greater than the stored one are ignored, but the code-model
        // update below still runs on the stored text.
        if (document.getVersion() > existing.getVersion()) {
            // Changes are applied in order, each to the result of the previous one, as LSP
            // requires for batched edits.
            for (TextDocumentContentChangeEvent change : params
                    .getContentChanges()) {
                if (change.getRange() == null) {
                    // Full document replacement
                    newText = change.getText();
                } else {
                    newText = patch(newText, change);
                }
            }
            activeDocuments.put(uri,
                    new VersionedContent(newText, document.getVersion()));
        } else {
            log.warn("Ignored change with version " + document.getVersion()
                    + " <= " + existing.getVersion());
        }
        File file = new File(uri.getPath());
        log.info("length" + file.length());
        log.info("pp " + uri.getPath());
        try {
            
            // Example: /projects/foo/src/A.cls gives name(1) "foo" and projectPath
            // "/projects/foo". Any failure here or below is caught and only logged at the end of
            // the method.
            String projectName = file.toPath().getName(1).toString();
            String projectPath = "/projects/"+projectName;
            log.info("project Path " + projectPath);
            CodeModelManager manager =
                    CodeModelInitializer.getInstance().getCmManager();
            ICodeModelContext context =
                    new CodeModelContext(projectName,
                            new Path(projectPath), new Path("/usr/dlc"),
                            manager);
            context.getCodeModel();

            // The AST is built from the stored text just updated above, not from the file on disk.
            ICompilationUnit cu = getCompilationUnit(file);
            ITypeInfo ti = null;
            if (cu != null) {
                log.info("TD " + cu.getTypeDeclaration());
             
                   
               
                // Reads the class definition from the AST with full build scope; the cast fails if
                // the reader returns some other kind of container, and the catch below absorbs
                // that.
                ti = (ITypeInfo) new ASTClassCodeReader(cu).readFileContent(
                        new Path(uri.getPath()), BuildScope.FULL);
                
                if (ti != null) {
                    log.info("TI Path" +ti.getFullPath());
                    log.info("typeinfo not null");
                    ILibraryInfo[] libs = manager.getLibraries(context);
                    
                    log.info("ssize" +libs.length);
                    // updateIfExists is true, so an entry already in a library is replaced with
                    // the newly read type information.
                    updateCodeContainerToLibrary(ti,manager.getLibraries(context),true);
                    
                }
           }
         
        }
        catch (Exception e) {
            log.info(e.getMessage());
        }

    }
    
    /**
     * Registers a procedure or class with the code-model libraries. A procedure is added to every
     * LibraryInfo whose path is a prefix of its own path. A class is offered to each LibraryInfo
     * in turn until one accepts it. Containers of any other type are ignored.
     */
    private void updateCodeContainerToLibrary(ICodeContainerInfo cci, ILibraryInfo[] libs, boolean updateIfExists)
    {
        log.info("UPDATE");
        if ((cci == null) || (libs == null)) return;
        if (cci instanceof IProcedureInfo)
        {
            IPath containerPath = new Path(cci.getFullPath());
            
            // Update Procedure Container
            for (ILibraryInfo lib : libs)
            {
                // Example: a library at /projects/foo is a prefix of /projects/foo/src/a.p, so the
                // procedure is added there; a library at /projects/bar is skipped.
                if (lib instanceof LibraryInfo && lib.getFullIPath().isPrefixOf(containerPath))
                {
                    LibraryInfo libInfo = (LibraryInfo)lib;
                    libInfo.addProcedureEntry((IProcedureInfo)cci, updateIfExists);
                }
            }
        }
        else if (cci instanceof TypeInfo)
        {
            log.info("Up 2");
            // Update Class Container
            for (ILibraryInfo lib : libs)
            {
                if (lib instanceof LibraryInfo)
                {
                    LibraryInfo libInfo= (LibraryInfo)lib;
               
                    boolean addedToLibrary = libInfo.addClassEntry((ITypeInfo)cci, updateIfExists);
                    log.info("1 "+ cci.getFullPath());
                    log.info("2" +libInfo.getFullPath());
                    
                    log.info("boolean " +addedToLibrary);
                    if (addedToLibrary)
                    {
                        // Stops at the first library that reports the class as added, so libraries
                        // after it are not offered the class.
                        return; // We have found the code container in the list
                    }
                }
            }
        }
    }
    
    /**
     * Returns null when the temp file cannot be written or when parsing throws; errors are logged,
     * not rethrown. The text comes from the active document with the same absolute path if one
     * exists, and otherwise from disk.
     */
    public ICompilationUnit getCompilationUnit(File file) {
        // create the compilation unit 
        ICompilationUnit cu = null;
        try {
             // Matches on absolute file path rather than on the URI key, so differently encoded
             // URIs for the same file still find the in-memory text.
             Optional<String> docText = activeDocuments.entrySet().stream()
                     .filter(e -> e.getKey().getPath() != null
                             && new File(e.getKey().getPath()).getAbsoluteFile().equals(file.getAbsoluteFile()))
                     .map(e -> e.getValue().getContent()).findFirst();
             // Disk content is decoded with the platform default charset through new
             // String(byte[]).
             String content = docText.isPresent() ? docText.get()
                     : new String(Files.readAllBytes(Paths.get(file.toURI())));
                
            IASTManager m_astManager = ASTManager.getASTManager();
            File tempFile = null;
           
            try {
                // The parser reads a file, so the content is written to a fresh temp file named
                // after the source. If this fails, no AST is built.
                tempFile = File.createTempFile(file.getName(), ".tmp"); 
                // The file is opened in append mode, but createTempFile has just created it empty,
                // so it ends up holding exactly the content.
                try(BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile, true))){
                bw.write(content);
                }
            } catch (Exception e) {
                log.info(e.getMessage());
                if (tempFile != null) {
                    tempFile.delete();
                }
                return null;
            }
            try {
                // Parsing runs on the temp file, so the compilation unit refers to the temp path
                // and not to the source path.
                cu = m_astManager.createAST(tempFile, new PropathASTContext(null), new NullProgressMonitor(), 1);
            } finally {
                // The temp file is deleted whether or not createAST returns normally.
                tempFile.delete();
            }
            
        } catch (Exception e) {
            log.info(e.getMessage());
        }
        return cu;
    }

    public void didClose(DidCloseTextDocumentParams params) {

        handleClose(params);

    }

    /**
     * Diagnostics are cleared through the shared handler whichever document closes, so closing one
     * file clears every published diagnostic.
     */
    private void handleClose(DidCloseTextDocumentParams params) {
        activeDocuments.remove(URI.create(params.getTextDocument().getUri()));
        buildDiagnosticsHandler.clearDiagnostics();
    }

    public void didSave(DidSaveTextDocumentParams params) {

        handleSave(params);

    }

    /**
     * Save only triggers a build; the stored text is left unchanged and still reflects the last
     * change.
     */
    private void handleSave(DidSaveTextDocumentParams params) {

        performValidation(params.getTextDocument().getUri());

    }


    
    /**
     * Rebuilds the text as a stream: lines before the range are copied, then characters up to the
     * start column, then the new text; the replaced span is skipped and the rest is copied.
     * Example: "abc\ndefgh" with range 1:2–1:4 and text "XY" gives "abc\ndeXYh".
     */
    private String patch(String sourceText,
            TextDocumentContentChangeEvent change) {
        try {
            final Range range = change.getRange();
            final BufferedReader reader =
                    new BufferedReader(new StringReader(sourceText));
            StringWriter writer = new StringWriter();

            // Only used when the range starts and ends on the same line; for multi-line ranges the
            // end column is used on its own.
            final int rangeLength = range.getEnd().getCharacter()
                    - range.getStart().getCharacter();

            // Number of line breaks the range spans; zero means a single-line edit.
            final int offset = range.getEnd().getLine()
                    - range.getStart().getLine();

            // readLine strips the line terminator and "\n" is written back, so any "\r\n" ending
            // before the range becomes "\n".
            for (int i = 0; i < range.getStart().getLine(); i++) {
                // Write out a line at a time
                writer.write(reader.readLine() + '\n');
            }

            for (int i = 0; i < range.getStart().getCharacter(); i++) {
                // Write single characters up to the start of the range
                writer.write(reader.read());
            }
            String text = change.getText();
            writer.write(text);

            if (offset == 0) {
                if (rangeLength > 0) {
                    // The range ends on the same line on which it starts. Skip
                    // the next rangeLength number of characters.
                    reader.skip(rangeLength);
                }
            } else {
                // The first readLine consumes the rest of the start line, and each further one
                // consumes a whole line, which leaves the reader at the start of the end line.
                int currentLine = range.getStart().getLine();
                int endLine = range.getEnd().getLine();
                while (currentLine < endLine) {
                    // Skip over the lines that this range spans
                    reader.readLine();
                    currentLine++;
                }

                int endCharacter = range.getEnd().getCharacter();
                int startCharacter = 0;
                int charactersToSkip = endCharacter - startCharacter;

                // The range is multi-line. Skip over single characters up to
                // the end character of the range
                reader.skip(charactersToSkip);
            }

            int character;
            // Write the rest of the data
            while ((character = reader.read()) != -1) {
                writer.write(character);
            }

            return writer.toString();

        } catch (IOException e) {
            log.info("Exception"+e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up by exact URI key, unlike getCompilationUnit, which matches by file path; a URI in a
     * different form returns empty.
     */
    public Optional<String> activeContent(URI file) {
        return Optional.ofNullable(activeDocuments.get(file))
                .map(doc -> doc.getContent());
    }

    /**
     * Returns the live map itself, so changes made by callers change this handler's state.
     */
    public Map<URI, VersionedContent> getActiveDocuments() {
        return this.activeDocuments;
    }

}
