package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.AppbuilderEditableCodeUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IEventConsumer;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dnd.IDragAndDropService;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

public class OEABTextEditorDecorator {

    private ITextEditor editor = null;
    ISourceViewer sourceViewer = null;
    private LineBackgroundListener lineBackgroundListener = null;
    private IPropertyChangeListener prefChangeListener = null;
    private Color readOnlyColor = null;
    private EditableProfile editableProfile = new EditableProfile();

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Data Object to Keep track of current line number and its state on verify
     * event
     * 
     * 
     */
    private class EditableProfile {

        private int currentLine = -1;
        private boolean isEditable = false;

        boolean isEditable() {
            return isEditable;
        }

        public void setEditable(boolean isEditable) {
            this.isEditable = isEditable;
        }

        public int getCurrentLine() {
            return currentLine;
        }

        public void setCurrentLine(int currentLine) {
            this.currentLine = currentLine;
        }
    }

    private static final String[] RESTRICTED_ACTION = new String[] {
            "CutLine",
            "CutLineToBeginning",
            "CutLineToEnd",
            "cut.ext",
            "DeleteLine",
            "DeleteLineToBeginning",
            "DeleteLineToEnd",
            "ContentAssistProposal",
            "MoveLineDown",
            "MoveLineUp",
            "ShiftLeft",
            "ShiftRight",
            "ShiftRightTab",
            "com.daltelin.pdt.text.editor.actions.togglecomment",
            "com.daltelin.pdt.text.editor.actions.correctcase",
            "com.daltelin.pdt.text.editor.actions.expandkeywords",
            "com.daltelin.pdt.text.editor.actions.surroundwithfinallyblock",
            "com.daltelin.pdt.text.editor.actions.surroundwithcatchblock" };

    // text operation codes blocked inside read-only code
    private static final List<Integer> RESTRICTED_OPERATIONS = Arrays.asList(ITextOperationTarget.PASTE, ITextOperationTarget.SHIFT_LEFT, ITextOperationTarget.SHIFT_RIGHT, ITextOperationTarget.CUT, ITextOperationTarget.DELETE, ISourceViewer.CONTENTASSIST_PROPOSALS);

    /**
     * Installs the necessary listeners in order to prevent edit action to auto
     * generated code.
     * 
     * @param editor
     * @param sourceViewer
     */
    public  void install(ITextEditor editor, ISourceViewer sourceViewer) {
        this.editor = editor;
        this.sourceViewer = sourceViewer;

        sourceViewer.setEventConsumer(eventConsumer);
        sourceViewer.getTextWidget().addCaretListener(caretListener);
        sourceViewer.getTextWidget().addKeyListener(abKeyListener);
        lineBackgroundListener = new InActiveABLineBackgroundListener(sourceViewer);
        sourceViewer.getTextWidget().addLineBackgroundListener(lineBackgroundListener);
        installTextDragAndDrop(sourceViewer);
        prefChangeListener = new OEPropertyChangeListener();
        OEPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(prefChangeListener);
        // Runs after all listeners are installed so actions match the starting caret position from
        // the beginning.
        init();
    }

    /**
     * Uninstalls the set of listeners added .
     * 
     */
    public void uninstall() {
        sourceViewer.setEventConsumer(null);
        // The widget may already be disposed at uninstall, so widget listeners are removed only
        // while it still exists.
        if (sourceViewer.getTextWidget() != null) {
            sourceViewer.getTextWidget().removeCaretListener(caretListener);
            sourceViewer.getTextWidget().removeLineBackgroundListener(lineBackgroundListener);
            sourceViewer.getTextWidget().removeKeyListener(abKeyListener);
        }
        OEPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(prefChangeListener);
    }

    /**
     * Initializes the Editable Profile and also applies the actions in order to
     * disable /enable edit action initially
     */
    private void init() {
        StyledText st = sourceViewer.getTextWidget();
        Point initialSel = st.getSelection();
        // The initial selection start is a widget offset and is passed as such to the first action
        // update, like the caret offset in the caret listener.
        handleTextEditorActions(initialSel.x);
    }

    /**
     * Listens for style background color changes
     * 
     * 
     */
    private class OEPropertyChangeListener implements IPropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (OEutil.contains(new String[] { "appbuilder.read_only_code_color" }, event.getProperty())) {
                // The cache is cleared first so getReadOnlyColorPreference reads the new
                // preference instead of the old color.
                OEABTextEditorDecorator.this.readOnlyColor = null;
                readOnlyColor = OEABTextEditorDecorator.this.getReadOnlyColorPreference();
            }
        }
    }

    /**
     * checks the event line number with current line number
     * 
     * @param lineNumber
     * @return true if current line changes on same line
     */
    private boolean isCurrentChangesOnSameLine(int lineNumber, VerifyEvent event) {
        // The read lock pairs with the write lock in setCurrentLine so the line number and its
        // editable flag are read as one consistent pair.
        lock.readLock().lock();
        try {
            // A different line means the cached verdict no longer applies; the caller must
            // classify the new line and store it with setCurrentLine.
            if (lineNumber != editableProfile.currentLine) {
                return false;
            }
            // A null event comes from caret handling, where only the cache hit matters and nothing
            // is vetoed.
            if (!editableProfile.isEditable && event != null) {
                event.doit = false;
            }
        } finally {
            lock.readLock().unlock();
        }
        return true;
    }

    /**
     * sets current line info
     * 
     * @param lineNumber
     * @param isEditable
     */
    private void setCurrentLine(int lineNumber, boolean isEditable) {
        lock.writeLock().lock();
        try {
            // Both fields are written under one write lock so a reader never sees a new line
            // number with the old editable flag.
            editableProfile.setEditable(isEditable);
            editableProfile.setCurrentLine(lineNumber);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * provides the caret offset in the document
     * 
     * @return caret offset
     */
    private int getClickedOffset() {
        if (sourceViewer != null && ((OETextEditor) editor).isAppbuilderFile()) {
            StyledText styledText = sourceViewer.getTextWidget();
            // Returns 0 when there is no widget and also for non-AppBuilder files, so callers get
            // offset 0 in both cases.
            if (styledText == null) {
                return 0;
            }
            int caret = 0;
            if (sourceViewer instanceof ITextViewerExtension5) {
                ITextViewerExtension5 extension = (ITextViewerExtension5) sourceViewer;
                caret = extension.widgetOffset2ModelOffset(styledText.getCaretOffset());
            } else {
                // Without ITextViewerExtension5 the model offset is the visible region start plus
                // the widget offset.
                int offset = sourceViewer.getVisibleRegion().getOffset();
                caret = offset + styledText.getCaretOffset();
            }
            return caret;
        }
        return 0;
    }

    /**
     * Gets the adjusted length of the analyze block
     * 
     * @return adjusted length(int)
     */
    private int getAdjustedLength() {
        StyledText textWidget = sourceViewer.getTextWidget();
        int caretOffset = textWidget.getCaretOffset();
        int lineAtOffset = textWidget.getLineAtOffset(caretOffset);
        int offsetAtLine = textWidget.getOffsetAtLine(lineAtOffset);
        return caretOffset - offsetAtLine;
    }

    /**
     * Adjust/increment the length of the analyze block at the caret by the
     * given amount
     * 
     * @param caret
     * @param adjustOffset
     * @param oeTextEditor
     */
    private static void adjustAnalyzeOffset(int caret, int adjustOffset, OETextEditor oeTextEditor) {
        ICompilationUnit cu = ASTManager.getASTManager().getAST(oeTextEditor.getDocument(), -1L);
        // caret + 1 probes just past the caret, so an edit at a block's first character still
        // finds that block.
        AnalyzeBlock analyzeBlock = oeTextEditor.getAbSectionEditorSupport().checkForAnalyzeBlocks(cu, caret + 1, 0);
        if (analyzeBlock != null) {
            int adjustedLength = analyzeBlock.getLength() + adjustOffset;
            analyzeBlock.setLength(adjustedLength);
        }
        if (cu instanceof CompilationUnit) {
            CompilationUnit compUnit = (CompilationUnit) cu;
            // Re-setting the whole list with the document applies the changed length to the
            // compilation unit's stored analyze blocks.
            compUnit.setAnalyzeBlocks(compUnit.getAllAnalyzeBlock(), oeTextEditor.getDocument());
        }
    }

    /**
     * If the enter key is pressed , it updates the length of the analyze block
     * and current line number
     */

    private KeyListener abKeyListener = new KeyListener() {

        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.CR) {
                int offset = getClickedOffset();
                // Characters from the start of the caret's new line to the caret, the indentation
                // added after the line break that the verify event counted; caret at column 4
                // gives 4.
                int adjustOffset = getAdjustedLength();

                // The analyze block containing the caret grows by that amount so its end still
                // covers the text that moved down.
                adjustAnalyzeOffset(offset, adjustOffset, (OETextEditor) editor);
                // Enter moves the caret to a new line, so the cached line advances by one and is
                // marked editable, because the break was typed in a line already allowed. These
                // two writes take no lock, unlike setCurrentLine.
                editableProfile.setCurrentLine(editableProfile.getCurrentLine() + 1);
                editableProfile.setEditable(true);
                handleTextEditorActions(offset);
            }
        }
    };

    /**
     * Listens for key verification events. Prevents modifications in
     * non-editable section based on auto generation code or analyze blocks
     */
    private IEventConsumer eventConsumer = new IEventConsumer() {

        @Override
        public void processEvent(VerifyEvent event) {
            int offset = event.start;
            boolean isEditable = true;

            // The verify event carries widget offsets, so the line is looked up in the text widget
            // rather than the document.
            int lineNumber = sourceViewer.getTextWidget().getLineAtOffset(offset);
            // Once the line was classified, later keystrokes on it reuse the cached verdict; a
            // line cached as non-editable has event.doit cleared inside the check.
            if (isCurrentChangesOnSameLine(lineNumber, event)) {
                return;
            }
            if (!AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), sourceViewer, event)) {
                event.doit = false;
                isEditable = false;
            }
            // Only reached when the line differs from the cached one, so the editable-block lookup
            // runs once per line change rather than once per keystroke.
            setCurrentLine(lineNumber, isEditable);
        }
    };

    /**
     * Listens for cursor movement events
     */
    private CaretListener caretListener = new CaretListener() {
        public void caretMoved(CaretEvent event) {
            ITextSelection sel = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
            // Longer selections are checked at both ends; a single character is treated like a
            // plain caret.
            if (sel.getLength() > 1) {
                // The selection comes from the model, so its offset is mapped to widget offsets
                // like the caret offset in the else branch.
                int selOffset = modelOffset2WidgetOffset(sel.getOffset());
                handleTextEditorActions(selOffset, selOffset + sel.getLength());
            } else {
                handleTextEditorActions(event.caretOffset);
            }
        }
    };

    /**
     * sets up listeners for drag and drop operations in the text editor.
     * provides the ability to perform operations such as moving, copying,
     * selecting, and drag and drop operations.
     * 
     * @param viewer
     */
    protected void installTextDragAndDrop(ISourceViewer viewer) {
        if (viewer == null) {
            return;
        }

        IDragAndDropService dndService = this.editor.getSite().getService(IDragAndDropService.class);
        if (dndService == null) {
            return;
        }

        final StyledText st = viewer.getTextWidget();

        // Create adapter for receiving drops
        DropTargetListener dropTargetListener = new DropTargetAdapter() {
            // Selection captured on drag enter, before the drop changes it, so drop can test
            // whether the caret lies in the dragged range.
            private Point fSelection;

            @Override
            public void dragEnter(DropTargetEvent event) {
                fSelection = st.getSelection();

                // DROP_DEFAULT is resolved to move when allowed, else copy, else none, so drop
                // always sees a concrete operation.
                if (event.detail == DND.DROP_DEFAULT) {
                    if ((event.operations & DND.DROP_MOVE) != 0) {
                        event.detail = DND.DROP_MOVE;
                    } else if ((event.operations & DND.DROP_COPY) != 0) {
                        event.detail = DND.DROP_COPY;
                    } else {
                        event.detail = DND.DROP_NONE;
                    }
                }
            }

            @Override
            public void dragOperationChanged(DropTargetEvent event) {
                if (event.detail == DND.DROP_DEFAULT) {
                    if ((event.operations & DND.DROP_MOVE) != 0) {
                        event.detail = DND.DROP_MOVE;
                    } else if ((event.operations & DND.DROP_COPY) != 0) {
                        event.detail = DND.DROP_COPY;
                    } else {
                        event.detail = DND.DROP_NONE;
                    }
                }
            }

            @Override
            public void dragOver(DropTargetEvent event) {
                event.feedback |= DND.FEEDBACK_SCROLL;
            }

            @Override
            public void drop(DropTargetEvent event) { // Do work on move/drag
                // and drop within the OE editor
                Point newSelection = st.getSelection();

                // The editable check uses the widget selection at drop time, which is where the
                // text will be inserted.
                if (isAutoGenCodeReadOnly()) {
                    if (!AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), viewer, newSelection.x)) {
                        event.detail = DND.DROP_NONE;
                        return;
                    }
                }
                if (event.detail == DND.DROP_MOVE) {
                    int caretOffset = st.getCaretOffset();
                    // A move whose drop caret lies inside the dragged selection, ends included, is
                    // refused so the text is not dropped into itself.
                    if (fSelection.x <= caretOffset && caretOffset <= fSelection.y) {
                        event.detail = DND.DROP_NONE;
                        return;
                    }
                    IRewriteTarget target = editor.getAdapter(IRewriteTarget.class);
                    if (target != null) {
                        // For a move the insert here and the removal at the drag source form one
                        // compound change, so a single undo reverts both.
                        target.beginCompoundChange();
                    }
                }

                // Refused when the editor input cannot be modified; the drop is then cancelled
                // before the document is touched.
                if (!((TextEditor) editor).validateEditorInputState()) {
                    event.detail = DND.DROP_NONE;
                    return;
                }

                String text = (String) event.data;

                // In block selection mode the drop is left to the default handling; only plain
                // stream mode inserts text here.
                if (!((TextEditor) editor).isBlockSelectionModeEnabled()) {
                    try {
                        int modelOffset = widgetOffset2ModelOffset(newSelection.x);
                        // The widget offset is mapped to a model offset first because folded
                        // regions make the two differ.
                        viewer.getDocument().replace(modelOffset, 0, text);

                    } catch (BadLocationException e) {
                        return;
                    }

                    // The inserted text is selected at the widget offset, so it covers exactly
                    // what was dropped.
                    st.setSelectionRange(newSelection.x, text.length());
                }
            }
        };

        dndService.addMergedDropTarget(st, DND.DROP_MOVE | DND.DROP_COPY, new Transfer[] { TextTransfer.getInstance() }, dropTargetListener);
    }

    /**
     * converts Caret offset to document offset.
     * 
     * @param widgetOffset
     * @return the converted Model Offset
     */
    private int widgetOffset2ModelOffset(int widgetOffset) {
        if (sourceViewer instanceof ITextViewerExtension5) {
            ITextViewerExtension5 extension = (ITextViewerExtension5) sourceViewer;
            return extension.widgetOffset2ModelOffset(widgetOffset);
        }
        // Fallback for viewers without ITextViewerExtension5: add the visible region start, e.g.
        // region 100 and widget 5 give 105.
        return widgetOffset + sourceViewer.getVisibleRegion().getOffset();
    }

    /**
     * converts offset in the underlying document to widget/caret offset.
     * 
     * @param modelOffset
     * @return the converted widget(caret) offset
     */
    protected final int modelOffset2WidgetOffset(int modelOffset) {
        if (sourceViewer instanceof ITextViewerExtension5) {
            ITextViewerExtension5 extension = (ITextViewerExtension5) sourceViewer;
            return extension.modelOffset2WidgetOffset(modelOffset);
        }
        // Inverse of the fallback above: model 105 with region 100 gives widget 5.
        return modelOffset - sourceViewer.getVisibleRegion().getOffset();
    }

    /**
     * Current Document in the OE Editor.
     * 
     * @return the current document
     */
    private IDocument getDocument() {
        // Null for any editor other than OETextEditor.
        if (editor != null && editor instanceof OETextEditor) {
            return ((OETextEditor) editor).getDocument();
        }
        return null;
    }

    /**
     * Based on the current cursor/caret position and the clicked offset , it
     * enables/disables edit action to the text editor.
     * 
     * @param offset
     */
    private void handleTextEditorActions(int offset) {
        StyledText text = sourceViewer.getTextWidget();
        // Offsets outside 0..charCount, such as an unmapped model offset, are ignored instead of
        // passed to getLineAtOffset.
        if (offset < 0 || offset > text.getCharCount()) {
            return;
        }
        int lineNumber = text.getLineAtOffset(offset);
        // On the cached line nothing changes, so actions keep their current state.
        if (isCurrentChangesOnSameLine(lineNumber, null)) {
            return;
        }
        boolean insideEditableSection = AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), sourceViewer, offset);
        setCurrentLine(lineNumber, insideEditableSection);
        handleTextEditorActions(insideEditableSection);
        handleMoveOrCopyLineAction(offset, insideEditableSection);

    }

    /**
     * Based on the current cursor/caret position and the text selection , it
     * enables/disables edit action to the text editor.
     * 
     * @param startOffset
     * @param endOffset
     */
    private void handleTextEditorActions(int startOffset, int endOffset) {
        // A selection counts as editable only when both its start and end fall in editable code.
        boolean insideEditableSection = AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), sourceViewer, startOffset)
                && AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), sourceViewer, endOffset);
        handleTextEditorActions(insideEditableSection);
        handleMoveOrCopyLineAction(startOffset, endOffset, insideEditableSection);
    }

    /**
     * checks for the auto generated block and enables/disables copy line/Move
     * line specific actions
     * 
     * @param startOffset
     * @param endOffset
     * @param insideEditableSection
     */
    private void handleMoveOrCopyLineAction(int startOffset, int endOffset, boolean insideEditableSection) {
        // Move and copy actions are only narrowed inside editable code; outside,
        // enableTextEditorAction has already disabled them.
        if (!insideEditableSection) {
            return;
        }

        StyledText st = sourceViewer.getTextWidget();
        int startLine = st.getLineAtOffset(startOffset);
        int endLine = st.getLineAtOffset(endOffset);

        int offsetPrevToStartLine = 0;
        // On the first line there is no line above, so offset 0 is checked instead.
        if (startLine > 0) {
            offsetPrevToStartLine = st.getOffsetAtLine(startLine - 1);
        }

        int offsetNextToEndLine = 0;
        // On the last line there is no next line, so the end of the text is checked.
        if (endLine < st.getLineCount() - 1) {
            offsetNextToEndLine = st.getOffsetAtLine(endLine + 1);
        } else { // if endLine = lineCount -1, then we can only select
            // upto getCharCount().
            offsetNextToEndLine = st.getCharCount();
        }

        // If the line above is read-only, moving or copying up would push text into it, so those
        // actions are disabled.
        if (!AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), sourceViewer, offsetPrevToStartLine)) {
            enableMoveLineUpAction(false);
        }

        if (!AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), sourceViewer, offsetNextToEndLine)) {
            enableMoveLineDownAction(false);
        }
    }

    /**
     * checks for the auto generated block and enables/disables copy line/Move
     * line specific actions
     * 
     * @param offset
     * @param insideEditableSection
     */
    private void handleMoveOrCopyLineAction(int offset, boolean insideEditableSection) {
        if (!insideEditableSection) {
            return;
        }

        StyledText st = sourceViewer.getTextWidget();
        int currentLine = st.getLineAtOffset(offset);

        int offsetPrevToStartLine = 0;

        // Unlike the selection variant, line 1 also falls back to offset 0 here rather than using
        // the start of line 0.
        if (currentLine > 1) {
            offsetPrevToStartLine = st.getOffsetAtLine(currentLine - 1);
        }

        int offsetNextToEndLine = 0;

        if (currentLine < st.getLineCount() - 1) {
            offsetNextToEndLine = st.getOffsetAtLine(currentLine + 1);
        } else { // if endLine = lineCount -1, then we can only select
            // upto getCharCount().
            offsetNextToEndLine = st.getCharCount();
        }

        if (!AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), sourceViewer, offsetPrevToStartLine)) {
            enableMoveLineUpAction(false);
        }

        if (!AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), sourceViewer, offsetNextToEndLine)) {
            enableMoveLineDownAction(false);
        }
    }

    /**
     * If the clicked block is editable then the text editor actions are
     * enabled.
     * 
     * @param insideEditableSection
     */
    private void handleTextEditorActions(boolean insideEditableSection) {
        // Both branches are exhaustive, so the restricted actions always end up matching the
        // editable state.
        if (insideEditableSection) {
            enableTextEditorAction(true);
        } else if (!insideEditableSection) {
            enableTextEditorAction(false);
        }
    }

    /**
     * enable/disable the text editor actions
     * 
     * @param flag
     */
    private void enableTextEditorAction(boolean flag) {
        for (String actionID : RESTRICTED_ACTION) {

            // Actions are toggled only for an OETextEditor; other editors keep their actions
            // unchanged.
            if (editor instanceof OETextEditor) {
                IAction action = editor.getAction(actionID);
                if (action != null) {
                    action.setEnabled(flag);
                }
            }
        }
    }

    /**
     * enable/disable the Move-Line-Up and Copy-Line-Up actions
     * 
     * @param flag
     */
    private void enableMoveLineUpAction(boolean flag) {
        IAction moveLineAction = editor.getAction("MoveLineUp");
        if (moveLineAction != null) {
            moveLineAction.setEnabled(flag);
        }
        moveLineAction = editor.getAction("CopyLineUp");
        if (moveLineAction != null) {
            moveLineAction.setEnabled(flag);
        }
    }

    /**
     * enable/disable the Move-Line-Down and Copy-Line-Down actions
     * 
     * @param flag
     */
    private void enableMoveLineDownAction(boolean flag) {
        IAction moveLineAction = editor.getAction("MoveLineDown");
        if (moveLineAction != null) {
            moveLineAction.setEnabled(flag);
        }
        moveLineAction = editor.getAction("CopyLineDown");
        if (moveLineAction != null) {
            moveLineAction.setEnabled(flag);
        }
    }

    /**
     * get the color of non editable text color
     * 
     * @return readOnlyColor
     */
    private Color getReadOnlyColorPreference() {
        // The color is resolved once and cached; the preference listener clears the cache when the
        // color setting changes.
        if (readOnlyColor == null) {
            SharedTextColors colorManager = OEPlugin.getDefault().getSharedTextColors();
            RGB colorRGB = PreferenceConverter.getColor(OEPreferences.getPreferenceStore(), "appbuilder.read_only_code_color");
            // A missing stored value falls back to the preference default.
            if (colorRGB == null) {
                colorRGB = PreferenceConverter.getDefaultColor(OEPreferences.getPreferenceStore(), "appbuilder.read_only_code_color");
            }
            readOnlyColor = colorManager.getColor(colorRGB);
        }
        return readOnlyColor;
    }

    /**
     * Create the source viewer which will be used to overwrite the default
     * source viewer configuration.
     * 
     * @param parent
     * @param verticalRuler
     * @param overviewRuler
     * @param showAnnotationsOverview
     * @param styles
     * @param bracketMatcher
     * @param oeTextEditor
     * @return OESourceViewer
     */

    public static ISourceViewer createOEABSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles, BracketMatcher bracketMatcher, 
            final OETextEditor oeTextEditor) {
        return new OESourceViewer(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles, bracketMatcher) {
            private IFindReplaceTarget wrapperTarget = null;

            /**
             * Intercept the handleVerifyEvent and verify auto generated code.
             * 
             * 
             * @param e
             */
            @Override
            protected void handleVerifyEvent(VerifyEvent e) {
                // The text typed less the text it replaces, taken before the auto edit strategies
                // change the event; the document's length tells what an edit that the viewer
                // applies itself, or vetoes, changed.
                int caret = widgetOffset2ModelOffset(e.start);
                int change = e.text.length() - (e.end - e.start);
                int length = getDocument().getLength();
                if (OEABTextEditorDecorator.isAutoGenCodeReadOnly()) {
                    // The editable-block veto here runs only in projection mode; other cases are
                    // filtered by the event consumer set in install.
                    if (isProjectionMode()) {
                        if (!AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), this, e)) {
                            e.doit = false;
                            return;
                        }
                    }
                }

                super.handleVerifyEvent(e);
                if (OEABTextEditorDecorator.isAutoGenCodeReadOnly()) {
                    adjustAnalyzeOffset(caret, e.doit ? change : getDocument().getLength() - length, oeTextEditor);
                }
            }

            /**
             * overridden doOperation method in order to block the restricted operations based on auto generated code
             * @param operation
             */
            @SuppressWarnings("deprecation")
            @Override
            public void doOperation(int operation) {
                // Only the listed operation codes are checked; any other operation passes straight
                // to the superclass.
                if (RESTRICTED_OPERATIONS.contains(operation) && isAutoGenCodeReadOnly()) {
                    if (!AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), this)) {
                        return;
                    }
                }
                super.doOperation(operation);
            }

            @Override
            public IFindReplaceTarget getFindReplaceTarget() {
                // The wrapper is built once and cached, so every caller gets the same find/replace
                // target around the superclass target.
                if (this.wrapperTarget == null) {
                    IFindReplaceTarget target = super.getFindReplaceTarget();
                    this.wrapperTarget = new OEABFindReplaceTarget(this, target);
                }
                return this.wrapperTarget;
            }
        };
    }

    /**
     * Gets the auto-generated code preference
     * 
     * @return preference value
     */
    private static boolean isAutoGenCodeReadOnly() {
        // The initial true is always overwritten by the stored preference.
        boolean result = true;
        result = OEPreferences.getBoolean("appbuilder.auto_gen_code_read_only");
        return result;
    }

    /**
     * LineBackgroundListener , changes the line background color to
     * readonlycolor if the line is in a non-editable block
     * 
     */
    private class InActiveABLineBackgroundListener implements LineBackgroundListener {

        ISourceViewer sourceViewer = null;

        public InActiveABLineBackgroundListener(ISourceViewer viewer) {
            this.sourceViewer = viewer;
        }

        @Override
        public void lineGetBackground(LineBackgroundEvent event) {
            // Only AppBuilder files are shaded.
            if (editor != null && editor instanceof OETextEditor && ((OETextEditor) editor).isAppbuilderFile()) {
                // Lines starting in non-editable code take the read-only color; other lines keep
                // the widget's default background.
                if (!AppbuilderEditableCodeUtil.isAppbuilderEditableBlock(getDocument(), sourceViewer, event.lineOffset)) {
                    event.lineBackground = getReadOnlyColorPreference();

                }
            }

        }
    }

}
