/*
 * Keeps an ABL text editor in step with an AppBuilder designer that works on a linked file. Editor
 * text is written to a file and announced to the AppBuilder client, and the file the client
 * rewrites is merged back into the document as minimal text edits. It also builds trigger,
 * procedure and event headers, and places the caret at the start of a trigger or procedure body.
 * During Save and Save As it marks document changes as synchronization-driven and arranges for
 * AppBuilder to get a save event. It then waits for the matching .wrx file to change and refreshes
 * it. The save hooks expect doSaveBefore or doSaveAsBefore first and doSaveAfter last, because
 * they share abLocalPropertyChange, useSingleWorkspaceOperation and newWRXFile.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.ui.OEMessageDialog;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.refactor.DocumentUtilities;
import com.daltelin.pdt.text.wizards.ABLWidget;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * As an IDocumentListener only documentChanged does any work, clearing abSyncTimeStamp so the next
 * load from the linked file is not skipped as unchanged.
 */
public class AppbuilderEditorSupport implements IDocumentListener {

    private static final String TYPE_BROWSE_COLUMN = "BROWSE-COLUMN"; //$NON-NLS-1$
    private static final String DO_COLON = "DO:"; //$NON-NLS-1$
    private static final String COLON = ":"; //$NON-NLS-1$
    private static final String END_COMMENT = "*/"; //$NON-NLS-1$
    private static final String START_COMMENT = "/*"; //$NON-NLS-1$
    private static final String PROCEDURE = "PROCEDURE"; //$NON-NLS-1$
    private static final String END_PROCEDURE = "END " + PROCEDURE; //$NON-NLS-1$
    /**
     * Fallback for m_wrx_timeout when the appbuilder.wrx.timeout property is absent, unparsable,
     * zero or negative.
     */
    private static final int DEFAULT_WAIT_TIMEOUT = 900; // wait 900 ms to refresh the file in the workspace

    /**
     * Delay inside the refresh Job before it refreshes the .wrx file, giving AppBuilder time to
     * finish writing it.
     */
    private static final int SHORT_WAIT = 300; // wait 300 ms

    private static final String LINE_FEED = "\n"; //$NON-NLS-1$
    /**
     * Together with OCXFile_SEARCH_SUFFIX this wraps a path to form the exact text searched for in
     * the control_load procedure, e.g. OCXFile = SEARCH( "order.wrx":U ).
     */
    private static final String OCXFile_SEARCH_PREFIX = "OCXFile = SEARCH( \""; //$NON-NLS-1$
    private static final String OCXFile_SEARCH_SUFFIX = "\":U )"; //$NON-NLS-1$
    /**
     * Together with OCXFile_END_QUOTED_STRING this wraps a path to form the error MESSAGE text
     * inside control_load.
     */
    private static final String OCXFile_MESSAGE_PREFIX = "MESSAGE \""; //$NON-NLS-1$
    private static final String OCXFile_END_QUOTED_STRING = "\":U"; //$NON-NLS-1$
    /**
     * Marker that opens the control_load procedure; its first occurrence bounds the search and
     * replace in updateControlLoadProcedure.
     */
    private static final String OCXFile_CONTROL_LOAD_SECTION = "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _PROCEDURE control_load "; //$NON-NLS-1$
    /**
     * The first occurrence after the start marker is taken as the end of control_load; matches at
     * or past it are ignored.
     */
    private static final String OCXFile_CONTROL_LOAD_END_SECTION = "END PROCEDURE."; //$NON-NLS-1$
    private static final String ON = "ON"; //$NON-NLS-1$
    private static final String OF = "OF"; //$NON-NLS-1$
    private static final String IN = "IN"; //$NON-NLS-1$
    private static final String SPACE = " "; //$NON-NLS-1$
    private static final String PERIOD = "."; //$NON-NLS-1$

    private static final String TYPE_WINDOW = "WINDOW"; //$NON-NLS-1$
    private static final String TYPE_FRAME = "FRAME"; //$NON-NLS-1$
    private static final String TYPE_MENU = "MENU"; //$NON-NLS-1$
    private static final String TYPE_SUB_MENU = "SUB-MENU"; //$NON-NLS-1$
    private static final String TYPE_MENU_ITEM = "MENU-ITEM"; //$NON-NLS-1$

    /**
     * lastModified of the linked file at the last save to it or load from it; 0 means unknown, so
     * the next load always runs.
     */
    private long abSyncTimeStamp = 0;
    /**
     * True while synchronization or a save is changing the document, so isLocalPropertyChange can
     * tell those changes from user typing.
     */
    private boolean abLocalPropertyChange = false;
    private IOESourceEditorActionsDataProvider oeeditor;
    private boolean useSingleWorkspaceOperation = false; // Use one IWorkspaceRunnable to both save and refresh for Save As.
    private IPath newWRXFile = null; // Set in updateControlLoadProcedure for Save As operations

    /**
     * Source of the linked file path and the need-sync state; while null the editor counts as not
     * linked and the sync methods do nothing.
     */
    private IAppbuilderDesignerSynchInfo designerSynchInfo;

    // wait time in ms for Save and Reload operations to finish before synchronizing the editor:
    private static final int m_wrx_timeout = getWRXTimeoutPreference();

    /**
     * The provider is kept for the object's lifetime and reached by nearly every method, so it
     * must not be null.
     */
    public AppbuilderEditorSupport(IOESourceEditorActionsDataProvider oeeditor) {
        this.oeeditor = oeeditor;
    }

    public IOESourceEditorActionsDataProvider getOeeditor() {
        return oeeditor;
    }

    /**
     * Looked up on each call, so it can be null; insertTrigger and sendSaveEventToAppBuilder check
     * for that, while the sync paths call it directly.
     */
    public IAppbuilderClient getAppbuilderClient() {
        return OEPlugin.getDefault().getAppbuilderClient();
    }

    /**
     * Example: widget "btn" and event "WEB.Click" give "PROCEDURE btn.click"; an event that begins
     * with a period is rejected.
     */
    public static String getWebEventProcedureHeader(String widgetName, String event) {
        if (event.indexOf(PERIOD) == 0) {
            throw new IllegalArgumentException("The Web event '" + event + "' has no qualifier.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(PROCEDURE).append(SPACE).append(getWebEventProcedureName(widgetName, event));
        return sb.toString();
    }

    /**
     * Uses the segment after the first period, lowercased, e.g. "WEB.Click" becomes "click",
     * giving "btn.click".
     */
    public static String getWebEventProcedureName(String widgetName, String event) {
        if (event.indexOf(PERIOD) == 0) {
            throw new IllegalArgumentException("The Web event '" + event + "' has no qualifier.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(widgetName).append(PERIOD).append(event.split("[.]")[1].toLowerCase());
        return sb.toString();
    }

    /**
     * Example: widget "CtrlFrame", type "PSTimer" and event "OCX.Tick" give "PROCEDURE
     * CtrlFrame.PSTimer.Tick".
     */
    public static String getOCXProcedureHeader(String widgetName, String ocxType, String event) {
        if (event.indexOf(PERIOD) == 0) {
            throw new IllegalArgumentException("The OCX event '" + event + "' has no qualifier.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(PROCEDURE).append(SPACE).append(getOCXProcedureName(widgetName, ocxType, event));
        return sb.toString();
    }

    /**
     * Unlike the Web variant, the event segment keeps its case.
     */
    public static String getOCXProcedureName(String widgetName, String ocxType, String event) {
        if (event.indexOf(PERIOD) == 0) {
            throw new IllegalArgumentException("The OCX event '" + event + "' has no qualifier.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(widgetName).append(PERIOD).append(ocxType).append(PERIOD).append(event.split("[.]")[1]);
        return sb.toString();
    }

    /**
     * Builds an ON header, e.g. button "b1" in frame "f1" with event "CHOOSE" gives "ON CHOOSE OF
     * b1 IN FRAME f1"; inFrame holds the browse name for browse columns.
     */
    public static String getTriggerHeader(String widgetName, String widgetType, String event, String inFrame) {
        StringBuilder sb = new StringBuilder();
        boolean noframe = false;
        sb.append(ON).append(SPACE).append(event).append(SPACE).append(OF).append(SPACE);

        // handle exceptions (widgets lacking a frame var in a trigger header):
        if (TYPE_MENU.equalsIgnoreCase(widgetType) || TYPE_MENU_ITEM.equalsIgnoreCase(widgetType) || TYPE_FRAME.equalsIgnoreCase(widgetType)) {
            // AppBuilder does not use a frame name on a menu, menu-item or frame
            sb.append(widgetType);
            // The type is appended in the caller's own case, so "menu-item" stays lowercase: "ON
            // CHOOSE OF menu-item m1".
            sb.append(SPACE);
            // noframe suppresses the IN FRAME suffix even when inFrame is set.
            noframe = true;
        } else if (TYPE_SUB_MENU.equalsIgnoreCase(widgetType)) {
            // A sub-menu is written with the MENU keyword, e.g. "ON MENU-DROP OF MENU m2".
            sb.append(TYPE_MENU);
            sb.append(SPACE);
            noframe = true;
        } else if (TYPE_WINDOW.equalsIgnoreCase(widgetType)) {
            // A window gets neither a type keyword nor a frame: "ON CLOSE OF w1".
            noframe = true;
        }

        // OpenEdge DataSource SDO
        if (TYPE_BROWSE_COLUMN.equalsIgnoreCase(widgetType) && !widgetName.contains(".")) {
            // An unqualified browse column is qualified with rowObject, so "cust" becomes
            // "rowObject.cust"; a name that already contains a period is left alone.
            widgetName = "rowObject." + widgetName; //$NON-NLS-1$
        }

        // add the widget name:
        sb.append(widgetName);

        // for browse columns we need to add the browse name:
        if (TYPE_BROWSE_COLUMN.equalsIgnoreCase(widgetType)) {
            // Browse columns always get the browse suffix, even when inFrame is null, e.g. "ON
            // LEAVE OF rowObject.cust IN BROWSE br1".
            sb.append(SPACE).append(IN).append(SPACE).append("BROWSE").append(SPACE).append(inFrame); //$NON-NLS-1$
        } else if (!noframe && inFrame != null && !inFrame.isEmpty()) {
            // for other widget types we need to add the frame name:
            sb.append(SPACE).append(IN).append(SPACE).append("FRAME").append(SPACE).append(inFrame); //$NON-NLS-1$
        }
        // A null or empty inFrame on an ordinary widget leaves the header without any IN clause.
        return sb.toString();
    }

    /**
     * Runs once, while the class initializes m_wrx_timeout; any exception while reading or parsing
     * the property is swallowed and the default is used.
     */
    private static int getWRXTimeoutPreference() {

        int timeout = 0;

        try {
            String str = CorePdtUtil.getPluginProperty("com.daltelin.pdt.text", "appbuilder.wrx.timeout"); //$NON-NLS-1$ //$NON-NLS-2$
            if (str != null) {
                timeout = Integer.parseInt(str);
            }
        }
        catch (Exception e) { // ignore - use default
        }

        // A missing value leaves timeout at 0, so it falls through to the default just like a zero
        // or negative setting.
        if (timeout <= 0) {
            timeout = DEFAULT_WAIT_TIMEOUT;
        }
        return timeout;
    }

    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    /**
     * Any edit makes the recorded timestamp stale, so a later loadFromLinkedFile reloads the file
     * even if its lastModified matches.
     */
    public void documentChanged(DocumentEvent event) {
        abSyncTimeStamp = 0;
    }

    public void setDesignerSynchInfo(IAppbuilderDesignerSynchInfo info) {
        designerSynchInfo = info;
    }

    /**
     * Returns "" without synch info; isLinkedFile treats both null and "" as not linked.
     */
    private String getLinkedFileName() {
        if (designerSynchInfo != null) {
            return designerSynchInfo.getLinkedFilePath();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Without synch info no pull from AppBuilder is needed, so the save paths skip abSyncFromAB.
     */
    private boolean needSyncFromAppbuilder() {
        if (designerSynchInfo != null) {
            return designerSynchInfo.needSyncFromAppbuilder();
        }
        return false;
    }

    /**
     * The text variant pulls from AppBuilder before searching; the block variant below does not.
     */
    public void abFindAndSelect(String text) {
        abFindAndSelect(text, true);
    }

    public void abFindAndSelect(IBlockStatement block) {
        abFindAndSelect(block, false);
    }

    /**
     * Returns the absolute file-system path of a workspace file input; any other input type throws
     * IllegalArgumentException.
     */
    private String getFileName(ITextEditor editor) {
        if (editor.getEditorInput() instanceof IFileEditorInput) {
            return ((IFileEditorInput) editor.getEditorInput()).getFile().getLocation().toString();
        } else {
            throw new IllegalArgumentException("Editor does not have valid input file."); //$NON-NLS-1$
        }
    }

    /**
     * Picks the file AppBuilder edits: the editor's file after pushing to AppBuilder when linked,
     * a temporary copy when the editor is dirty, otherwise the saved file. Returns false only when
     * no AppBuilder client exists.
     */
    public boolean insertTrigger(ABLWidget widget, String event) throws Exception {
        if (getAppbuilderClient() != null) {
            boolean isTempfile = false;
            IOpenEdgeProject project = oeeditor.getABLContext().getOEProject();
            String fileName;
            if (isLinkedFile()) {
                // Pushes editor state to AppBuilder first so the trigger is added to current text.
                designerSynchInfo.synchToAppbuilder();
                fileName = getFileName(this.oeeditor.getTextEditor());
            } else if (oeeditor.getTextEditor().isDirty()) {
                try {
                    // A dirty editor is copied to a temp file so the trigger is inserted into
                    // unsaved text without saving the user's file.
                    File tmpFile = createTempFile();
                    fileName = tmpFile.getAbsolutePath();
                    isTempfile = true;
                    saveToFile(fileName);
                } catch (IOException e) {
                    throw new RuntimeException("Could not add trigger due to an error creating a temporary file. \n\n" + e.getMessage(), e); //$NON-NLS-1$
                }
            } else {
                fileName = getFileName(oeeditor.getTextEditor());
            }
            // The client returns the file it wrote; a path different from the one sent means the
            // result sits in a separate file.
            String response = getAppbuilderClient().insertTrigger(project, fileName, widget, event, isTempfile);

            boolean usereturned = false;
            if (!response.equals(fileName)) {
                fileName = response;
                usereturned = true;
            }

            // Only a linked editor whose file was edited in place is refreshed through the normal
            // sync; every other case loads the returned or temp file directly.
            if (!usereturned && isLinkedFile()) {
                abSyncFromAB();
            } else {
                loadFromLinkedFile(fileName);
                // need to cleanup tempfile
                File file = new File(fileName);
                // Temp and client-returned files are deleted after loading; the editor's own file
                // is never deleted here.
                if ((usereturned || isTempfile) && file.exists()) {
                    file.delete();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * text is a header from getTriggerHeader or a procedure header. The first case-insensitive
     * match from the document start is found and the caret is placed at the start of the line
     * after the body's opening.
     */
    public void abFindAndSelect(String text, boolean syncFromAB) {

        if (syncFromAB) {
            // When syncFromAB is requested for an unlinked editor the call does nothing, not even
            // a search.
            if (!isLinkedFile()) {
                return;
            }
            abSyncFromAB();
        }

        // select procedure or trigger section in the section editor property page
        //
        if (oeeditor.getTextEditor() instanceof OETextEditor) {
            OETextEditor txteditor = (OETextEditor) oeeditor.getTextEditor();

            // In section editor mode the section page highlights the block instead of the caret
            // moving.
            boolean isSectionEditorMode = txteditor.isSectionEditorMode() && txteditor.isAppbuilderFile();
            if (isSectionEditorMode) {
                if (text.startsWith(PROCEDURE)) {
                    // "PROCEDURE calcTotal" splits into tokens whose second element, "calcTotal",
                    // is the procedure to highlight.
                    String[] tokens = text.split(" ");
                    if (tokens.length > 1) {
                        String procName = tokens[1];
                        txteditor.getAbSectionEditorSupport().highlightProcedure(procName);
                    }
                } else {
                    txteditor.getAbSectionEditorSupport().highlightTriggerSelection(text);
                }
                return;
            }
        }

        // normal text editor selection processing --------------------

        IDocument doc = oeeditor.getDocument();

        int offset = -1;
        try {
            offset = doc.search(0, text, true, false, false);
            if (offset > -1) {
                int newoffset = -1;
                // Triggers open their body with DO:, e.g. header at 100 and "DO:" at 140 gives
                // offset 140 + 3 + 1 = 144.
                if (text.startsWith(ON)) {
                    newoffset = doc.search(offset, DO_COLON, true, false, false);
                    if (newoffset > -1) {
                        offset = newoffset + DO_COLON.length() + 1;
                    }
                } else {
                    // A procedure header ends at its first period, or at a colon when no period
                    // follows.
                    newoffset = doc.search(offset, PERIOD, true, false, false);
                    if (newoffset > -1) {
                        offset = newoffset + PERIOD.length() + 1;
                    } else {
                        newoffset = doc.search(offset, COLON, true, false, false);
                        if (newoffset > -1) {
                            offset = newoffset + COLON.length() + 1;
                        }
                    }
                    int endProc = doc.search(offset, END_PROCEDURE, true, false, false);
                    int startComment = doc.search(offset, START_COMMENT, true, false, false);
                    int endComment = doc.search(startComment + START_COMMENT.length(), END_COMMENT, true, false, false);
                    int nextStartComment = doc.search(startComment + START_COMMENT.length(), START_COMMENT, true, false, false);
                    if (startComment > -1 && endComment > -1 && endComment < endProc) // comment found
                    {
                        if (endComment < nextStartComment || nextStartComment == -1) // comment found inside the current
                                                                                     // procedure
                        {
                            offset = endComment + END_COMMENT.length();
                        }
                    }
                }
                // blank lines to make the ab search for triggers work:
                int foundline = doc.getLineOfOffset(offset);
                // When the walk passes the document end, getLineOfOffset throws and the catch
                // leaves the caret unchanged.
                for (; doc.getLineOfOffset(offset) <= foundline; offset++) {
                }
                oeeditor.selectAndReveal(offset, 0);
            }
        } catch (BadLocationException e) {
        }
    }

    /**
     * Works from the parsed block rather than text search; startpos defaults to one before the
     * block's start position.
     */
    public void abFindAndSelect(IBlockStatement block, boolean syncFromAB) {

        if (syncFromAB) {
            if (!isLinkedFile()) {
                return;
            }
            abSyncFromAB();
        }

        // select procedure or trigger section in the section editor property page
        //
        if (oeeditor.getTextEditor() instanceof OETextEditor) {
            OETextEditor txteditor = (OETextEditor) oeeditor.getTextEditor();

            boolean isSectionEditorMode = txteditor.isSectionEditorMode() && txteditor.isAppbuilderFile();
            if (isSectionEditorMode) {
                txteditor.getAbSectionEditorSupport().highlightBlock(block);
                return;
            }
        }

        // normal text editor selection processing ------------------

        int startpos = block.getStartPosition() - 1;
        if (block instanceof TriggerBlock) {
            // In ON ... DO triggers the siblings after DO are scanned: statement-end colons move
            // startpos to two past the colon, END statements are skipped, and the first other node
            // sets startpos to one before it, ending the scan.
            IASTNode doblock = ((TriggerBlock) block).getChild(ProgressParserTokenTypes.DO);
            // normal trigger beyond object control blocks ON ENTRY ... DO
            if (doblock != null) {
                for (IASTNode node = doblock.getNextSibling1(); node != null; node = node.getNextSibling1()) {
                    if (node.getType() == ProgressParserTokenTypes.EOS__COLON) { // new line
                        // Example: a colon node at 52 gives startpos 54, just past the colon and
                        // line break.
                        startpos = node.getStartPosition() + 2;
                    } else if (node.getType() == ProgressParserTokenTypes.END__STATEMENT) { // user defined trigger with colon
                        // do nothing just pass
                    } else {
                        startpos = node.getStartPosition() - 1;
                        break;
                    }
                }
            } else {
                // Without DO, a single-statement trigger starts at the node after the event
                // widget; with no such node the block default stays.
                IASTNode event = ((TriggerBlock) block).getChild(ProgressParserTokenTypes.EVENT__WIDGET);
                if (event != null) {
                    IASTNode first = event.getNextSibling1();
                    if (first != null) {
                        startpos = first.getStartPosition() - 1;
                    }
                }

            }
        }

        this.oeeditor.selectAndReveal(startpos, 0);

    }

    /**
     * Writes the editor's contents to fileName. For a linked editor it records the written file's
     * lastModified so the following load is skipped as unchanged. A null result or IOException is
     * only logged.
     */
    private void saveToFile(String fileName) {
        if (this.oeeditor == null) {
            return;
        }
        ITextEditor textEditor = this.oeeditor.getTextEditor();
        IDocumentProvider provider = textEditor.getDocumentProvider();
        try {
            File tmpFile = OEutil.saveToFile(textEditor.getEditorInput(), provider, fileName);
            if (tmpFile != null) {
                if (isLinkedFile()) {
                    this.abSyncTimeStamp = tmpFile.lastModified();
                }
            } else {
                OECommonServicesPlugin.log(
                        "com.daltelin.pdt.text", "Text Editor input cannot be exported to linked file.", 20001); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
        }
    }

    /**
     * Replaces the document with the file's contents while keeping the caret. It returns silently
     * on a null name, missing viewer or widget, missing file, unchanged timestamp of a linked
     * file, or refused edit.
     */
    public void loadFromLinkedFile(String abLinkedFileName) {
        if (abLinkedFileName == null) {
            return;
        }

        ISourceViewer sv = this.getSourceViewer();
        if (sv == null) {
            return;
        }
        StyledText st = sv.getTextWidget();
        if (st == null) {
            return;
        }

        File tmpFile = new File(abLinkedFileName);

        if (!tmpFile.exists()) {
            return;
        }

        // Compare the last synchronized time stamp with the file's lastModified() value
        if (isLinkedFile() && abSyncTimeStamp == tmpFile.lastModified()) {
            return;
        }

        ITextEditor textEditor = this.oeeditor.getTextEditor();
        if (!validateEdit(textEditor)) {
            return;
        }
        IDocumentProvider provider = textEditor.getDocumentProvider();
        IDocument document = provider.getDocument(textEditor.getEditorInput());
        try {
            // This flag marks the following document changes as coming from synchronization rather
            // than from the user. It is reset below, or in the catch block on an exception.
            this.abLocalPropertyChange = true;

            // Caret is captured before the change so it can be restored afterwards; its line may
            // shrink meanwhile.
            int offset = st.getCaretOffset();
            String fEncoding = OEutil.getEditorCharset(textEditor);
            String contents = OEutil.getFileContents(abLinkedFileName, fEncoding);
            boolean isContentMerged = false;
            try {
                // Applies only the differing regions as edits, so unchanged text keeps its
                // positions; UPDATE_REGIONS keeps the edit regions current as they apply.
                MultiTextEdit edit = DocumentUtilities.getDifferences(document, new Document(contents), new NullProgressMonitor());
                edit.apply(document, TextEdit.UPDATE_REGIONS);
                isContentMerged = true;
            } catch (MalformedTreeException e) {
                isContentMerged = false;
            } catch (BadLocationException e) {
                isContentMerged = false;
            }

            // When the diff cannot be applied the whole text is replaced, which loses finer
            // position tracking.
            if (!isContentMerged) {
                document.set(contents);
            }

            // if the current offset is at the line delimeter and AppBuilder deletes
            // a character we need to adjust
            if (isLineDelimiter(st.getContent(), offset)) {
                offset--;
            }
            st.setCaretOffset(offset);
            st.showSelection();
            // Raises the dirty property so the editor redraws its dirty state after content
            // arrived from the file.
            if (textEditor instanceof OETextEditor) {
                ((OETextEditor) textEditor).firePropertyChange(IEditorPart.PROP_DIRTY);
            }
            this.abLocalPropertyChange = false;
        } catch (Exception e) {
            this.abLocalPropertyChange = false;
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
        }
        // Recorded after the try, so even a failed merge stops the same unchanged file from being
        // reloaded again.
        this.abSyncTimeStamp = tmpFile.lastModified();
    }

    /**
     * Validate that it's OK to modify the current editor.
     * 
     * @param editor ITextEditor
     * @return <code>true</code> if OK to continue
     */
    private boolean validateEdit(ITextEditor editor) {
        // Only workspace files are validated; other inputs proceed unchecked.
        if (editor.getEditorInput() instanceof IFileEditorInput) {
            // File is from the workspace
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IFile[] files = new IFile[] { ((IFileEditorInput) editor.getEditorInput()).getFile() };
            // validateEdit may prompt through the shell, e.g. to make a read-only file writable.
            IStatus status = workspace.validateEdit(files, editor.getSite().getShell());
            if (status.getSeverity() == IStatus.ERROR) {
                // Cannot be edited
                OEMessageDialog.openError(editor.getSite().getShell(), "Synchronization Problems", "Synchronization could not be completed.\n\n" + status.getMessage() + "\n" + "\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "Save the design with a different filename. " + "Alternatively, make sure the UI Designer is active (has focus) when the file is made writable. " //$NON-NLS-1$ //$NON-NLS-2$
                        + "If the file is made writable when the text editor is active all changes in the UI Designer may be lost."); //$NON-NLS-1$

                return false;
            } else if (status.getSeverity() == IStatus.CANCEL) {
                // User refused to make file editable.
                return false;
            } else if (status.getSeverity() == IStatus.WARNING) {
                // User may proceed , but we should explain that file is read only
                OEMessageDialog.openWarning(editor.getSite().getShell(), "Synchronization Warning", status.getMessage()); //$NON-NLS-1$
                return true;
            } else if (status.getSeverity() == IStatus.INFO) {
                // Just update the user
                OEMessageDialog.openInformation(editor.getSite().getShell(), "Synchronization Info", status.getMessage()); //$NON-NLS-1$
                return true;
            }
        }
        // OK status and non-file inputs continue without a dialog.
        return true;
    }

    /**
     * True when offset lies beyond the line's text, i.e. inside its delimiter. Example: line "abc"
     * at offset 10; offset 14 gives offsetInLine 4 > 3, true, while offset 13 gives 3, false.
     */
    private boolean isLineDelimiter(StyledTextContent content, int offset) {
        int line = content.getLineAtOffset(offset);
        int lineOffset = content.getOffsetAtLine(line);
        int offsetInLine = offset - lineOffset;

        if (offsetInLine > content.getLine(line).length()) {
            return true;
        }
        return false;
    }

    /**
     * Unlinked editors count as already in sync, so the result is true.
     */
    public boolean abSyncToAB() {
        if (!isLinkedFile()) {
            return true;
        }
        return syncToAB(getLinkedFileName());
    }

    /**
     * Writes the editor text to fileName, then asks the client to sync AppBuilder from the linked
     * file.
     */
    private boolean syncToAB(String fileName) {
        saveToFile(fileName);
        return getAppbuilderClient().syncToAppbuilder(oeeditor.getTextEditor(), getLinkedFileName());
    }

    /**
     * Round-trips the text through a temp file that AppBuilder regenerates and that is loaded
     * back. The temp file is deleted in the finally block, and an IOException from creating it
     * returns false.
     */
    public boolean generateWithAB() {
        File tmpFile = null;
        try {
            tmpFile = createTempFile();
            saveToFile(tmpFile.getAbsolutePath());
            return syncFromAB(tmpFile.getAbsolutePath());
        } catch (IOException e) {
            return false;
        } finally {
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }

    private File createTempFile() throws IOException {
        File tmpFile = CorePdtUtil.createTempFile("aes", ".tmp", OEPlugin.getDefault()); //$NON-NLS-1$ //$NON-NLS-2$
        return tmpFile;
    }

    /**
     * Unlinked editors need no pull and report success.
     */
    public boolean abSyncFromAB() {
        if (!isLinkedFile()) {
            return true;
        }

        return syncFromAB(getLinkedFileName());
    }

    /**
     * Success reloads the file and re-enables typing. Failure makes the editor read-only with a
     * status-line error until a later sync succeeds.
     */
    private boolean syncFromAB(String file) {
        if (getAppbuilderClient().syncFromAppbuilder(oeeditor.getTextEditor(), file)) {
            loadFromLinkedFile(file);
            // Shutdown disable of synchronized editor
            setEditorEditable(true);
            return true;
        }

        setEditorEditable(false);
        return false;
    }

    /**
     * Does nothing when no viewer or text widget is available or the widget is disposed.
     */
    private void setEditorEditable(boolean editable) {
        if (getSourceViewer() != null) {
            StyledText st = getSourceViewer().getTextWidget();
            if (st != null && !st.isDisposed()) {
                st.setEditable(editable);
                IStatusLineManager statusLineManager = oeeditor.getTextEditor().getEditorSite().getActionBars().getStatusLineManager();
                if (editable) {
                    statusLineManager.setErrorMessage(""); //$NON-NLS-1$
                } else {
                    statusLineManager.setErrorMessage("AppBuilder appears to be busy for synchronization. Editor is not synchronized with AppBuilder."); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Acts only for linked files: saves to the linked file, then tells the client the text editor
     * changed it.
     */
    @Deprecated
    public void abSyncFromIDE() {
        if (isLinkedFile()) {
            saveToFile(getLinkedFileName());

            getAppbuilderClient().syncFromTextEditor(oeeditor.getTextEditor(), getLinkedFileName());
        }
    }

    public void dispose() {
    }

    /**
     * Pulls pending AppBuilder changes before saving. Only if that succeeds does it mark changes
     * as synchronization-driven and install the post-save runnable. A false result tells the
     * caller to abandon the save.
     */
    public boolean doSaveBefore() {
        boolean result = true;
        if (isLinkedFile() && needSyncFromAppbuilder()) {
            result = abSyncFromAB();
        }
        if (result) {
            this.abLocalPropertyChange = true;

            setSaveEventRunnable(false);
        }
        return result;
    }

    /**
     * Does not set abLocalPropertyChange; for Save As, performSaveAs sets it in
     * doSaveAsSynchronization.
     */
    public void doSaveAsBefore() {
        setSaveEventRunnable(true);
    }

    /**
     * Installs a runnable on OEDocumentProvider so the save event is sent inside the provider's
     * save work. Other providers get none, and doSaveAfter sends the event itself.
     */
    private void setSaveEventRunnable(boolean isSaveAsOperation) {
        // The document provider runs the save in one or more IWorkspaceRunnables. Pass a final
        // Runnable to be executed there so the save event is sent to AppBuilder after saving.
        this.useSingleWorkspaceOperation = false; // default

        // Note: there's no way to do this from outside the package without additional API:
        IDocumentProvider provider = this.oeeditor.getTextEditor().getDocumentProvider();

        if (provider instanceof OEDocumentProvider) {

            // True tells doSaveAfter that the post-save runnable will send the save event.
            useSingleWorkspaceOperation = true;

            // newInput and fileInput belong to the runnable's own type and are read when it runs.
            RunnableWithData runnable = new RunnableWithData() {
                public void run() {
                    // Use the new editor input's file object (if any) when sending the save event
                    // to App Builder, since the editor input is only replaced after saving:
                    IFile file = null;
                    // With no new input file is null, and sendSaveEventToAppBuilder falls back to
                    // the editor's current input.
                    if (this.newInput != null) {
                        file = this.newInput.getFile();
                    }
                    sendSaveEventToAppBuilder(file, false);
                }
            };

            // Save the current (old or null for SaveAs on a new editor) file input
            IEditorInput editorInput = this.oeeditor.getTextEditor().getEditorInput();

            // Only a Save As of a workspace file records the old input; a plain save or a non-file
            // input leaves it unset.
            if (isSaveAsOperation && editorInput instanceof IFileEditorInput) {
                runnable.fileInput = (IFileEditorInput) editorInput;
            }

            ((OEDocumentProvider) provider).setPostSaveRunnable(runnable);
        }

    }

    /**
     * Clears the synchronization flag and sends the save event only if no post-save runnable was
     * installed, then resets per-save state for the next save.
     */
    public void doSaveAfter() {
        this.abLocalPropertyChange = false;

        // if we are not doing a single refesh operation, then we need to refresh fns
        if (!useSingleWorkspaceOperation) {
            sendSaveEventToAppBuilder(null, true);
        }
        this.useSingleWorkspaceOperation = false;
        this.newWRXFile = null;
    }

    /**
     * Resolves the .wrx path, sends the save event with a refresh runnable, then blocks the
     * calling thread, polling every 30 ms until the .wrx lastModified changes or m_wrx_timeout
     * passes. A change triggers a direct refresh and disarms the runnable's delayed refresh.
     */
    private void sendSaveEventToAppBuilder(IFile editorFile, boolean useUIThread) {
        final IPath path;

        // For Save As, newWRXFile is set while updating the control load procedure. The new
        // file is resolved against the folder of the saved editor file:

        if ((editorFile != null) && (newWRXFile != null) && (editorFile.getLocation().segmentCount() > 0)) {
            // getLocation().segmentCount() > 0:
            // This avoids getting an empty path in case this method is called from outside
            // of the doSaveAsBefore/doSaveAfter sequence.
            path = editorFile.getLocation().removeLastSegments(1).append(newWRXFile);
        } else {
            // Example for Save As: editor file /proj/w/cust.w and newWRXFile cust.wrx give
            // /proj/w/cust.wrx; otherwise the .wrx is derived from the current input and document.
            path = getWRXPath();
        }

        // Without a .wrx path no save event is sent at all.
        if (path == null) {
            return;
        }
        // A path outside the workspace gives no resource, and the Job then runs without a
        // scheduling rule.
        final IFile resource = OEProjectUtil.findFileForLocation(null, path);
        // When the client runs this, a Job sleeps SHORT_WAIT and refreshes the .wrx if refreshFile
        // is still true.
        final RefreshRunnable runnable = new RefreshRunnable() {
            public void run() {
                Job j = new Job("Refreshing " + path.toOSString()) {
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            Thread.sleep(SHORT_WAIT);
                        } catch (InterruptedException e1) {
                            // do nothing
                        }
                        if (refreshFile) {
                            refreshWRX(path, monitor);
                        }
                        return Status.OK_STATUS;
                    }
                };
                // A system, non-user Job runs without appearing as a user task.
                j.setPriority(Job.SHORT);
                j.setSystem(true);
                j.setUser(false);
                if (resource != null) {
                    // The refresh rule serializes the Job with other workspace changes to that
                    // file.
                    j.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().refreshRule(resource));
                }
                j.schedule();
            }
        };
        // Timestamp is taken before the event is sent so a rewrite by AppBuilder shows as a
        // change; a missing file reads 0 and the loop waits for it to appear.
        File file = path.toFile();
        long timestamp = file.lastModified();

        // just make sure we have an editor file
        if (editorFile == null) {
            IEditorInput input = oeeditor.getTextEditor().getEditorInput();
            if (input instanceof IFileEditorInput) {
                editorFile = ((IFileEditorInput) input).getFile();
            }
        }

        // Without a client no event is sent, yet the wait below still runs until the timeout.
        if (getAppbuilderClient() != null) {
            this.getAppbuilderClient().sendSaveEvent(oeeditor.getABLContext().getOEProject(), editorFile, runnable);
        }
        // wait until the file time stamp advances or some max time occurs
        long startTime = System.currentTimeMillis();
        while (file.lastModified() == timestamp) {
            if ((System.currentTimeMillis() - startTime) > m_wrx_timeout) {
                // On timeout refreshFile stays true, so the Job's refresh still runs if the client
                // started it.
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // do nothing
            }
        }
        // The direct refresh below makes the Job's refresh redundant, so it is disarmed first.
        runnable.refreshFile = false;
        refreshWRX(path, null);
    }

    /**
     * refreshFile is volatile because the waiting thread writes it and the Job thread reads it.
     */
    private class RefreshRunnable implements Runnable {
        volatile boolean refreshFile = true;

        public void run() {
        }
    }

    class RunnableWithResult implements Runnable {
        protected boolean bResult;

        public void run() {
        }
    }

    /**
     * Delegates the .wrx lookup to EditorUtility with the project, current input and document.
     */
    private IPath getWRXPath() {
        return EditorUtility.getWRXPath(oeeditor.getABLContext().getOEProject(), this.oeeditor.getTextEditor().getEditorInput(), oeeditor.getDocument());
    }

    private ISourceViewer getSourceViewer() {
        return oeeditor.getAdapter(ISourceViewer.class);
    }

    /**
     * Linked means synch info reports a non-null, non-empty path.
     */
    public boolean isLinkedFile() {
        String filename = getLinkedFileName();
        if (filename != null && !filename.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Performs Save As, synchronizing with AppBuilder (doSaveAsSynchronization) prior to save.
     */
    public void performSaveAs(final IProgressMonitor progressMonitor) {
        // Save As follows the platform dialog flow, but syncs with AppBuilder first and rewrites
        // the control_load .wrx references for the new name.
        Shell shell = this.oeeditor.getShell();
        ITextEditor textEditor = this.oeeditor.getTextEditor();
        IEditorInput input = textEditor.getEditorInput();

        IDocumentProvider provider = textEditor.getDocumentProvider();
        // A missing provider ends Save As before any dialog is shown.
        if (provider == null) {
            // editor has programmatically been closed while the dialog was open
            return;
        }

        SaveAsDialog dialog = new SaveAsDialog(shell);

        // Non-workspace inputs have no original file, so the dialog opens without a preset name.
        IFile original = input instanceof IFileEditorInput ? ((IFileEditorInput) input).getFile() : null;
        if (original != null) {
            dialog.setOriginalFile(original);
        }

        dialog.create();

        // A deleted original still allows Save As; the dialog only warns.
        if (provider.isDeleted(input) && original != null) {
            String message = "The original file '" + original.getName() //$NON-NLS-1$
                    + "' has been deleted or is not accessible."; //$NON-NLS-1$
            dialog.setErrorMessage(null);
            dialog.setMessage(message, IMessageProvider.WARNING);
        }

        // Cancel marks the monitor canceled so the caller knows nothing was saved.
        if (dialog.open() == Window.CANCEL) {
            if (progressMonitor != null) {
                progressMonitor.setCanceled(true);
            }
            return;
        }

        IPath filePath = dialog.getResult();
        if (filePath == null) {
            if (progressMonitor != null) {
                progressMonitor.setCanceled(true);
            }
            return;
        }

        // make sure appbuilder doc is synched correctly

        if (!doSaveAsSynchronization()) {
            return;
        }

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Only a handle is created; the file need not exist yet.
        IFile file = workspace.getRoot().getFile(filePath);
        final IEditorInput newInput = new FileEditorInput(file);

        boolean success = false;
        boolean connected = false;
        try {
            // Connecting creates a document for the new input, which receives the old text before
            // being saved.
            provider.connect(newInput);
            connected = true;
            IDocument doc = provider.getDocument(newInput);
            provider.aboutToChange(newInput);
            doc.set(provider.getDocument(input).get());
            // Must run before saveDocument, because it also sets newWRXFile, which the post-save
            // runnable reads during the save.
            updateControlLoadProcedure(doc, file.getName());
            // The final true allows overwriting an existing file chosen in the dialog.
            provider.saveDocument(progressMonitor, newInput, doc, true);
            provider.disconnect(newInput);
            success = true;

        } catch (CoreException x) {
            IStatus status = x.getStatus();
            // A canceled save is silent; other failures are logged and shown.
            if (status == null || status.getSeverity() != IStatus.CANCEL) {
                String title = "Error saving file"; //$NON-NLS-1$
                String msg = "Exception: " + x.getMessage(); //$NON-NLS-1$
                OECommonServicesPlugin.log(x, "com.daltelin.pdt.text"); //$NON-NLS-1$
                OEMessageDialog.openError(shell, title, msg);
            }
        } finally {
            // changed is called on every path, paired with aboutToChange.
            provider.changed(newInput);
            // The success path already disconnected, so only a failure after connect disconnects
            // here.
            if (connected && !success) {
                provider.disconnect(newInput);
            }
            // The editor switches to the new file only after a successful save.
            if (success && textEditor instanceof IReusableEditor) {
                ((IReusableEditor) textEditor).setInput(newInput);
            }
        }

        // Keyword casing runs on the editor's document even when the save failed.
        if (textEditor instanceof OETextEditor) {
            ((OETextEditor) textEditor).getOEConfiguration().getKeywordCaseModifier().performKeywordCasing(new NullProgressMonitor(), this.oeeditor.getDocument());
        }

        if (progressMonitor != null) {
            // The monitor reports canceled whenever the save did not succeed.
            progressMonitor.setCanceled(success == false);
        }
    }

    /**
     * Acts only when the document uses the default OCX file name. Inside control_load it replaces
     * the SEARCH and MESSAGE references to the old .wrx with the new one. Example: saving order.w
     * as cust.w turns "order.wrx" into "cust.wrx".
     */
    private void updateControlLoadProcedure(IDocument document, String newFileName) {

        // The editor input is still the old file here, so its name is the source name.
        String oldFileName = this.oeeditor.getTextEditor().getEditorInput().getName();
        String sectionFileName = null;
        if (hasDefaultOCXFileName()) {
            FindReplaceDocumentAdapter findAdapter = new FindReplaceDocumentAdapter(document);
            IRegion startSection = null;
            IRegion endSection = null;

            try {

                // find start position:
                startSection = findAdapter.find(0, OCXFile_CONTROL_LOAD_SECTION, true, false, false, false);
                // Without both markers nothing is changed and newWRXFile stays unset.
                if (startSection == null) {
                    return;
                }

                // find end position:
                endSection = findAdapter.find(startSection.getOffset(), OCXFile_CONTROL_LOAD_END_SECTION, true, false, false, false);
                if (endSection == null) {
                    return;
                }
            } catch (BadLocationException e) {
                return;
            }

            // Only the extension changes: "order.w" becomes "order.wrx".
            IPath oldPath = new Path(oldFileName).removeFileExtension().addFileExtension("wrx"); //$NON-NLS-1$
            IPath newPath = new Path(newFileName).removeFileExtension().addFileExtension("wrx"); //$NON-NLS-1$

            // Set newWRXFile to make sure sendSaveEventToAppBuilder refreshes the *correct* WRX.
            newWRXFile = newPath;

            // update the call to SEARCH:
            // If that fails then search for the file name from the search section and replace
            // it with the new one
            if (!replaceControlLoadSearch(findAdapter, startSection.getOffset(), endSection.getOffset(), oldPath.toString(), newPath.toString())) {
                // If the exact old name is not found, the name currently in the SEARCH line is
                // used and replaced instead; the MESSAGE fallback reuses it.
                sectionFileName = getFileNameFromControlLoadSection(findAdapter, startSection.getOffset(), endSection.getOffset());
                if (sectionFileName != null) {
                    replaceControlLoadSearch(findAdapter, startSection.getOffset(), endSection.getOffset(), sectionFileName, newPath.toString());
                }
            }

            // update the loading error:
            if (!replaceControlLoadMessage(findAdapter, startSection.getOffset(), endSection.getOffset(), oldPath.toString(), newPath.toString())) {
                if (sectionFileName != null) {
                    replaceControlLoadMessage(findAdapter, startSection.getOffset(), endSection.getOffset(), sectionFileName, newPath.toString());
                }
            }
            return;
        }
    }

    /**
     * Helper to retrieve the file name from OCXFile = SEARCH( section
     * 
     * @param findAdapter
     * @param startSection
     * @param endSection
     * @return null if not found or the OCX file name
     */
    private String getFileNameFromControlLoadSection(FindReplaceDocumentAdapter findAdapter, int startSection, int endSection) {
        try {
            // Reads from the SEARCH prefix up to the end marker in the editor's document.
            IRegion section = findAdapter.find(startSection, OCXFile_SEARCH_PREFIX, true, false, false, false);
            String data = oeeditor.getDocument().get(section.getOffset(), endSection - section.getOffset());
            // Example: OCXFile = SEARCH( "order.wrx":U ) gives the text between the first quote
            // and the first "\":U", i.e. "order.wrx".
            int idx1 = data.indexOf("\""); //$NON-NLS-1$
            int idx2 = data.indexOf("\":U"); //$NON-NLS-1$
            if (idx1 > -1 && idx2 > -1) {
                return data.substring(idx1 + 1, idx2);
            }
            return null;
        } catch (BadLocationException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Helper method to replace the current OCX file name to the new one in the 'Control Load' section.
     * 
     * findAdapter is assumed to be bound to current document.
     * 
     */
    private boolean replaceControlLoadSearch(FindReplaceDocumentAdapter findAdapter, int startSection, int endSection, String oldPath, String newPath) {
        // get the string for old search command:
        String text = OCXFile_SEARCH_PREFIX + oldPath + OCXFile_SEARCH_SUFFIX;
        try {
            // The first match from the section start counts only if it begins before the end
            // marker.
            IRegion section = findAdapter.find(startSection, text, true, false, false, false);
            if (section == null || section.getOffset() >= endSection) {
                return false;
            }

            // We only run the replacement if old path is not the new path:
            if (!oldPath.equals(newPath)) {
                text = OCXFile_SEARCH_PREFIX + newPath + OCXFile_SEARCH_SUFFIX;
                // replace changes the region matched by the preceding find on the same adapter.
                findAdapter.replace(text, false);
            }
        } catch (BadLocationException e) {
            return false;
        }
        // True also when names are equal, meaning the reference was found and needs no change.
        return true;
    }

    /**
     * Same pattern as replaceControlLoadSearch, but for the quoted file name in the control_load
     * error MESSAGE.
     */
    private boolean replaceControlLoadMessage(FindReplaceDocumentAdapter findAdapter, int startSection, int endSection, String oldPath, String newPath) {
        // get the string for old error:
        String text = OCXFile_MESSAGE_PREFIX + oldPath + OCXFile_END_QUOTED_STRING;
        try {
            IRegion section = findAdapter.find(startSection, text, true, false, false, false);
            if (section == null || section.getOffset() >= endSection) {
                return false;
            }

            // We only run the replacement if old path is not the new path:
            if (!oldPath.equals(newPath)) {
                text = OCXFile_MESSAGE_PREFIX + newPath + OCXFile_END_QUOTED_STRING;
                findAdapter.replace(text, false);
            }
        } catch (BadLocationException e) {
            return false;
        }
        return true;
    }

    /**
     * Sets abLocalPropertyChange even when the pull fails; performSaveAs stops on false, and the
     * flag is cleared by doSaveAfter or a later load.
     */
    private boolean doSaveAsSynchronization() {
        boolean result = true;
        if (isLinkedFile() && needSyncFromAppbuilder()) {
            result = abSyncFromAB();
        }
        this.abLocalPropertyChange = true;
        return result;
    }

    /**
     * Decided by EditorUtility from the editor's current document, not the Save As copy.
     */
    private boolean hasDefaultOCXFileName() {
        return EditorUtility.hasDefaultOCXFileName(this.oeeditor.getDocument());
    }

    private void refreshWRX(IPath path, IProgressMonitor monitor) {
        OEutil.refreshFile(path, monitor);
    }

    /**
     * Lets callers tell document changes made by synchronization or saving from user edits.
     */
    public boolean isLocalPropertyChange() {
        return this.abLocalPropertyChange;
    }

}
