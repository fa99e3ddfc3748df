/*
 * Narrows the editor's visible region to one section of a procedure file and places the caret
 * there. A section is either a parsed AST node or the content of an analyze block, which is
 * delimited by its header text and footer. Section lookups get the compilation unit through
 * getCompilationUnit, which asks the AST manager for a document-synced tree when the caller needs
 * current positions. Every view change ends by recording a navigation history entry. Section names
 * map to header prefixes through blockNameToHeaderPattern, which the constructor fills. Further
 * helpers test analyze blocks and widgets for freeform queries and read the _DB-REQUIRED flag from
 * code block headers.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.internal.ICompilationUnitExt;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

public class AppbuilderSectionEditorSupport
{
    /**
     * Header prefix of the definitions analyze block; locateAbBlock and getAbBlockPosition compare
     * block headers against it with startsWith.
     */
    public static final String DEFINITION_BLOCK_HEADER = "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _DEFINITIONS"; //$NON-NLS-1$

    public static final String MAIN_BLOCK_HEADER = "&ANALYZE-SUSPEND _UIB-CODE-BLOCK _CUSTOM _MAIN-BLOCK"; //$NON-NLS-1$

    /**
     * Must be the token at index 1 of a header split on spaces; isCodeBlockDBRequired looks at no
     * other header.
     */
    public static final String UIB_CODE_BLOCK_TOKEN = "_UIB-CODE-BLOCK"; //$NON-NLS-1$

    /**
     * Block type tokens compared with header token 2; isNodeDbRequired picks _FUNCTION-FORWARD for
     * function prototypes and _FUNCTION for other functions.
     */
    public static final String PROCEDURE_TOKEN = "_PROCEDURE"; //$NON-NLS-1$

    public static final String FUNCTION_TOKEN = "_FUNCTION"; //$NON-NLS-1$

    public static final String FUNCTION_FORWARD_TOKEN = "_FUNCTION-FORWARD"; //$NON-NLS-1$

    /**
     * Compared case-insensitively with the last header token, and only when the header has more
     * than five tokens.
     */
    public static final String DB_REQUIRED = "_DB-REQUIRED"; //$NON-NLS-1$

    /**
     * Section names that highlightBlock(String) accepts, ignoring case, and that locateAbBlock
     * returns; they are also the keys of blockNameToHeaderPattern.
     */
    public static final String MAIN_BLOCK_SECTION = "Main Block"; //$NON-NLS-1$

    public static final String DEFINITION_SECTION = "Definitions"; //$NON-NLS-1$

    public static final String TRIGGER_SECTION = "Trigger"; //$NON-NLS-1$

    public static final String ON = "ON"; //$NON-NLS-1$

    public static final String OF = "OF"; //$NON-NLS-1$

    /**
     * Joins the previous sibling's code to the event widget's code in getEventWidget.
     */
    public static final String SPACE = " "; //$NON-NLS-1$

    // AST node types that delimit a section shown on its own in the editor
    public static List<Object> SECTIONS = Arrays.asList(new Object[] { ProgressParserTokenTypes.FILE__REF, ProgressParserTokenTypes.USING__DECLARATION, ProgressParserTokenTypes.VARIABLE__DECLARATION, ProgressParserTokenTypes.BUFFER__DECLARATION, ProgressParserTokenTypes.PROPERTY__DECLARATION, ProgressParserTokenTypes.TEMP__TABLE__DECLARATION, ProgressParserTokenTypes.DATASET__DECLARATION, ProgressParserTokenTypes.METHOD__DECLARATION, ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION,
            ProgressParserTokenTypes.DESTRUCTOR__DECLARATION, ProgressParserTokenTypes.FUNCTION__DECLARATION, ProgressParserTokenTypes.PROCEDURE__DECLARATION, ProgressParserTokenTypes.TRIGGER__BLOCK, ProgressParserTokenTypes.EVENT__DECLARATION, ProgressParserTokenTypes.UI__DECLARATION, ProgressParserTokenTypes.QUERY__DECLARATION });

    /**
     * Section name to header prefix. The lookup is case-sensitive, so callers pass the constants.
     * getAbBlockPosition would honour extra entries, but highlightBlock(String) only forwards the
     * two built-in names.
     */
    public Map<String, String> blockNameToHeaderPattern = new HashMap<String, String>();

    private ITextEditor editor = null;

    /**
     * Selection reapplied by highlightCurrentSection; while it is null that method does nothing.
     */
    private ISectionSelection highlightedSelection = null;

    /**
     * Re-shows a stored region with the caret at the region start; install does nothing while the
     * region is null.
     */
    public class OffsetSelection implements ISectionSelection
    {
        private Region highlightedRegion = null;

        @Override
        public void install()
        {
            if (highlightedRegion != null)
            {
                AppbuilderSectionEditorSupport.this.setVisibleRangeAndSelect(highlightedRegion.getOffset(),
                        highlightedRegion.getLength(), null);
            }
        }
    }

    /**
     * Something that can reapply a remembered section view to the editor.
     */
    private interface ISectionSelection
    {
        void install();
    }

    /**
     * getCompilationUnit casts the editor to OETextEditor, and getDocument returns null for any
     * other editor type.
     */
    public AppbuilderSectionEditorSupport(ITextEditor editor)
    {
        this.editor = editor;
        blockNameToHeaderPattern.put(MAIN_BLOCK_SECTION, MAIN_BLOCK_HEADER);
        blockNameToHeaderPattern.put(DEFINITION_SECTION, DEFINITION_BLOCK_HEADER);
    }
    
    public void highlightCurrentSection() {
        if(highlightedSelection != null) {
            highlightedSelection.install();
        }
    }

    /**
     * Shows the first trigger block whose event widget text starts with triggerHeader, ignoring
     * case. A null, empty or unmatched header leaves the view unchanged. The AST is synced first
     * so block positions match the current text.
     */
    public void highlightTriggerSelection(String triggerHeader)
    {

        if (triggerHeader == null || triggerHeader.isEmpty())
            return;
        ICompilationUnit cu = getCompilationUnit(true);
        if (cu != null)
        {
            List<TriggerBlock> blocks = cu.getTriggers();
            if (blocks != null && blocks.size() > 0)
            {
                for (TriggerBlock block : blocks)
                {
                    IASTNode selectionNode = getEventWidget(block, triggerHeader);
                    if (selectionNode != null)
                    {
                        highlightBlock(block);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Start and length are both reduced by one. A block with start position 101 and length 50
     * gives a visible region at offset 100 of length 49, with the caret at 100.
     */
    public void highlightBlock(IBlockStatement block)
    {
        int offset = block.getStartPosition() - 1;
        int length = block.getLength() - 1;
        setVisibleRange(offset, length);
    }

    /**
     * Walks the siblings up to the first node of type EVENT__WIDGET and decides on that node alone; if it
     * does not match, null is returned without checking later nodes.
     */
    private IASTNode getEventWidget(TriggerBlock trigger, String pattern)
    {
        // Only direct children of the trigger are examined, in sibling order.
        IASTNode node = trigger.getFirstChild1();
        while (node != null)
        {
            if (node.getType() != ProgressParserTokenTypes.EVENT__WIDGET)
            {
                node = node.getNextSibling1();
            }
            else
            {
                // The compared text joins the widget with the node before it. With a previous
                // sibling coding as CHOOSE and a widget coding as OF btnOk, the text is CHOOSE OF
                // btnOk, and the pattern choose of btn matches because both sides are upper-cased.
                String nodeTirgger = ""; //$NON-NLS-1$
                if (node.getPrevSibling() != null)
                {
                    nodeTirgger = node.getPrevSibling().toCode() + SPACE + node.toCode();
                }
                else
                {
                    nodeTirgger = node.toCode();
                }

                if (nodeTirgger.toUpperCase().startsWith(pattern.toUpperCase()))
                {
                    return node;
                }
                else
                {
                    return null;
                }
            }
        }
        return null;
    }

    private IDocument getDocument()
    {
        // Only an OETextEditor exposes the document here; any other editor yields null.
        if (editor != null && editor instanceof OETextEditor)
        {
            return ((OETextEditor) editor).getDocument();
        }
        else
        {
            return null;
        }
    }

    private void setVisibleRange(int offset, int length)
    {
        setVisibleRangeAndSelect(offset, length, null);
    }

    private void setVisibleRangeAndSelect(int visibleOffset, int visibleLength, IASTNode selectionNode)
    {
        // The viewer is narrowed first, then given a zero-length selection at the node's start, or
        // at the region start when no node is given. The history entry is marked last so it
        // records the new view.
        ISourceViewer viewer = getSourceViewer();
        viewer.setVisibleRegion(visibleOffset, visibleLength);
        viewer.setSelectedRange(selectionNode != null ? selectionNode.getStartPosition() : visibleOffset, 0);
        markInNavigationHistory();
    }

    private void markInNavigationHistory()
    {
        // Adds an entry for the editor's current location to the workbench page's navigation
        // history.
        editor.getSite().getPage().getNavigationHistory().markLocation(editor);
    }

    private ISourceViewer getSourceViewer()
    {
        return editor.getAdapter(ISourceViewer.class);
    }

    /**
     * Shows the nearest enclosing section of node with its length cut by one, and puts the caret
     * at node's own start rather than the section's.
     */
    public void showHightlightRange(IASTNode node)
    {
        IASTNode parentNode = null;
        parentNode = getImmediateParentStatement(node);
        setVisibleRangeAndSelect(parentNode.getStartPosition(), parentNode.getLength() - 1, node);
    }

    /**
     * Returns node when its type is listed in SECTIONS, otherwise the nearest ancestor whose type
     * is. Returns null for a null node or when no ancestor qualifies.
     */
    private static IASTNode getImmediateParentStatement(IASTNode node)
    {
        if (node != null)
        {
            if (SECTIONS.contains(node.getType()))
            {
                return node;
            }
            else
            {
                IASTNode parent = node.getParent();
                while (parent != null)
                {
                    if (SECTIONS.contains(parent.getType()))
                    {
                        return parent;
                    }
                    parent = parent.getParent();
                }
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    // Shows the section containing the given offset: either the enclosing
    // AST section node or, failing that, the enclosing analyze block.
    public void handleNavigationHistory(int offset, int length)
    {
        // Synced so that offsets line up with the current document text.
        ICompilationUnit cu = getCompilationUnit(true);

        // see if the first AST node at this file location is one of the
        // containing AST Blocks
        IASTNode node = cu.locateToken(offset, 1);
        IASTNode blocknode = getImmediateParentStatement(node);
        if (blocknode != null)
        {
            showHightlightRange(blocknode);
            return;
        }

        // No containing block. Now see if the region is inside an analyze block
        AnalyzeBlock containingBlock = checkForAnalyzeBlocks(cu, offset, length);

        // When neither an AST section nor an analyze block with content holds offset, the view
        // stays as it was.
        Position p = getPositionForBlock(containingBlock);
        if (p != null)
        {
            setVisibleRange(p.offset, p.length);
            return;
        }
    }

    /**
     * Returns the first analyze block, in getAllAnalyzeBlock order, whose range holds offset with
     * the end included: a block at offset 200 with length 100 matches offsets 200 through 300.
     * Returns null when there is no match or the unit is not an ICompilationUnitExt.
     */
    public AnalyzeBlock checkForAnalyzeBlocks(ICompilationUnit cu, int offset, int length)
    {
        AnalyzeBlock containingBlock = null;
        if (cu != null && cu instanceof ICompilationUnitExt)
        {
            AnalyzeBlock[] blocks = ((ICompilationUnitExt)cu).getAllAnalyzeBlock();

            for (AnalyzeBlock block : blocks)
            {
                // check to see if the offset is inside a block
                if (block.getOffset() <= offset && offset <= block.getOffset() + block.getLength())
                {
                    containingBlock = block;
                    break;
                }
            }
        }

        return containingBlock;
    }

    /**
     * A null block gives null, and any exception while computing the content position is logged
     * and also yields null.
     */
    private Position getPositionForBlock(AnalyzeBlock block)
    {
        if (block != null)
        {
            try
            {
                return getAnalyzeBlockContentPosition(block);
            }
            catch (Exception e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", e.getMessage(), //$NON-NLS-1$
                        20040);
            }
        }
        return null;
    }

    /**
     * Names the section of the analyze block holding offset by its header prefix. Returns null for
     * any other header and for a block with no header text.
     */
    public String locateAbBlock(ICompilationUnit cu, int offset, int length)
    {
        AnalyzeBlock containingBlock = checkForAnalyzeBlocks(cu, offset, length);

        if (containingBlock != null && containingBlock.getHeaderText() != null)
        {
            if (containingBlock.getHeaderText().startsWith(MAIN_BLOCK_HEADER))
            {
                return MAIN_BLOCK_SECTION;
            }
            else if (containingBlock.getHeaderText().startsWith(DEFINITION_BLOCK_HEADER))
            {
                return DEFINITION_SECTION;
            }
        }
        return null;
    }

    /**
     * Uses the cached AST and parses only when none exists. Returns the content position of the
     * first block whose header starts with the prefix mapped to blockName. An unknown name, no
     * matching block or a negative content length gives null.
     */
    public Position getAbBlockPosition(String blockName)
    {
        ICompilationUnit cu = getCompilationUnit(false);
        if (cu != null && cu instanceof ICompilationUnitExt)
        {
            AnalyzeBlock[] analyzeBlocks = ((ICompilationUnitExt)cu).getAllAnalyzeBlock();

            // check inside this pattern
            String blockheader = blockNameToHeaderString(blockName);
            if (blockheader != null)
            {
                for (AnalyzeBlock block : analyzeBlocks)
                {
                    if (block.getHeaderText().startsWith(blockNameToHeaderString(blockName)))
                    {
                        try
                        {
                            return getAnalyzeBlockContentPosition(block);
                        }
                        catch (Exception e)
                        {
                            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", //$NON-NLS-1$
                                    e.getMessage(), 20040);
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    // Searches the analyze block headers for the code block with the given
    // id and name and reports whether it is marked as _DB-REQUIRED
    private boolean isCodeBlockDBRequired(String blockId, String blockName)
    {
        ICompilationUnit cu = getCompilationUnit(false);
        if (cu != null && cu instanceof ICompilationUnitExt)
        {
            AnalyzeBlock[] analyzeBlocks = ((ICompilationUnitExt)cu).getAllAnalyzeBlock();

            for (AnalyzeBlock block : analyzeBlocks)
            {
                // Missing header text becomes an empty string, which splits into a single token
                // and so never matches.
                String headerText = block.getHeaderText() != null ? block.getHeaderText()
                        .trim() : ""; //$NON-NLS-1$
                // Splitting on single spaces puts _UIB-CODE-BLOCK at index 1, the block type at 2
                // and the name at 3, all compared case-sensitively. Runs of spaces create empty
                // tokens and shift these indexes.
                String[] tokens = headerText.split(" "); //$NON-NLS-1$
                if (tokens.length > 1 && UIB_CODE_BLOCK_TOKEN.equals(tokens[1])
                        && tokens.length > 3
                        && blockId.equals(tokens[2])
                        && blockName.equals(tokens[3]))
                {
                    // The first header with matching type and name decides. For (_PROCEDURE,
                    // doIt), &ANALYZE-SUSPEND _UIB-CODE-BLOCK _PROCEDURE doIt Procedure
                    // _DB-REQUIRED has six tokens and gives true. The same header without
                    // Procedure has five tokens and gives false, even though its last token is the
                    // flag.
                    if (tokens.length > 5
                            && DB_REQUIRED.equalsIgnoreCase(tokens[tokens.length - 1]))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Only node types PROCEDURE__DECLARATION and FUNCTION__DECLARATION are checked; a function prototype is looked up under
     * _FUNCTION-FORWARD and not under _FUNCTION.
     */
    public boolean isNodeDbRequired(IASTNode node)
    {
        if ((node.getType() != ProgressParserTokenTypes.PROCEDURE__DECLARATION)
                && (node.getType() != ProgressParserTokenTypes.FUNCTION__DECLARATION))
        {
            return false;
        }
        else
        {
            String typeToken;
            // Any node that is not a FunctionDeclaration instance is looked up under _PROCEDURE.
            if (node instanceof FunctionDeclaration)
            {
                boolean prototype = ((FunctionDeclaration)node).isPrototype();
                if (prototype)
                {
                    typeToken = FUNCTION_FORWARD_TOKEN;
                }
                else
                {
                    typeToken = FUNCTION_TOKEN;
                }
            }
            else
            {
                typeToken = PROCEDURE_TOKEN;
            }
            // The node name must equal the header's name token exactly, case included.
            return isCodeBlockDBRequired(typeToken, node.getName());
        }
    }
    
    /**
     * With documentSynced false, the cached AST is returned when one exists. Otherwise, or when a
     * synced tree is requested, the AST manager builds one for the current document with the
     * editor's ABL context at level 8, without progress reporting.
     */
    private ICompilationUnit getCompilationUnit(boolean documentSynced) {
        ICompilationUnit cu = ASTManager.getASTManager().getAST(getDocument());
        if (cu == null || documentSynced) {
            IABLContext context = ((OETextEditor) editor).getABLContext();
            cu = ASTManager.getASTManager().getDocumentSyncAST(
                    getDocument(), true,
                    context,
                    8, new NullProgressMonitor());
        }
        return cu;
    }

    /**
     * Accepts only the two analyze block section names, ignoring case. Returns true after showing
     * the block content, or false with the view unchanged when no position is found.
     */
    public boolean highlightBlock(String blockName)
    {
        Position position = null;
        if (MAIN_BLOCK_SECTION.equalsIgnoreCase(blockName))
        {
            position = getAbBlockPosition(MAIN_BLOCK_SECTION);
        }
        else if (DEFINITION_SECTION.equalsIgnoreCase(blockName))
        {
            position = getAbBlockPosition(DEFINITION_SECTION);
        }

        if (position != null)
        {
            setVisibleRange(position.offset, position.length);
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive lookup that returns null for names not in the map.
     */
    private String blockNameToHeaderString(String blockName)
    {
        return blockNameToHeaderPattern.get(blockName);
    }

    /**
     * Shows the first procedure whose name equals procName ignoring case; later duplicates are
     * skipped and an unknown name changes nothing.
     */
    public void highlightProcedure(String procName)
    {
        ICompilationUnit cu = getCompilationUnit(true);
        for (CallableDeclaration decl : cu.getProcedures())
        {
            if (procName.equalsIgnoreCase(decl.getName()))
            {
                showHightlightRange(decl);
                break;
            }
        }
    }

    /**
     * Same search as highlightProcedure, run over the declarations from getFunctions.
     */
    public void highlightFunction(String funName)
    {
        ICompilationUnit cu = getCompilationUnit(true);
        for (CallableDeclaration decl : cu.getFunctions())
        {
            if (funName.equalsIgnoreCase(decl.getName()))
            {
                showHightlightRange(decl);
                break;
            }
        }
    }

    public static boolean isFreeformWidget(IASTNode node)
    {
        // Child QUERY is taken from node itself, not from the browse child; the test is whether the
        // hidden token before it contains "_FREEFORM".
        IASTNode browseNode = node.getChild(ProgressParserTokenTypes.BROWSE);
        // Without a BROWSE child the result is false, whatever text precedes the QUERY child.
        if (browseNode != null)
        {
            IASTNode child = node.getChild(ProgressParserTokenTypes.QUERY);

            IASTNode queryNode = child;
            if (queryNode != null)
            {
                IASTToken hiddenPrevious = queryNode.getHiddenPrevious();
                if (hiddenPrevious != null && hiddenPrevious.getText().contains("_FREEFORM")) //$NON-NLS-1$
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isFreeformQuery(AnalyzeBlock analyzeBlock, IDocument document)
    {
        try
        {
            // Reads the whole block including header and footer, so the marker counts wherever it
            // appears. A block range outside the document is logged and reported as not freeform.
            String string = document.get(analyzeBlock.getOffset(), analyzeBlock.getLength());
            if (!string.contains("_START_FREEFORM")) //$NON-NLS-1$
            {
                return false;
            }
            return true;
        }
        catch (BadLocationException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", //$NON-NLS-1$
                    e.getMessage(), 20040);
        }
        return false;
    }

    /**
     * Content lies between the header text and the footer. A block at offset 100 of length 500
     * with a 60-character header and a 20-character footer gives Position(160, 420). The result is
     * null when header and footer together exceed the length.
     */
    public static Position getAnalyzeBlockContentPosition(AnalyzeBlock block) {
        int offset = block.getOffset()
                + block.getHeaderText().length();
        int length = block.getLength()
                - (block.getHeaderText().length() + block
                        .getFooterTextLength());
        if (length < 0) {
            return null;
        }
        return new Position(offset, length);
    }

    /**
     * Same content arithmetic as getAnalyzeBlockContentPosition, but without the negative-length
     * check and with the caret at selectionOffset instead of the region start.
     */
    public void selectFreeformQueryBlock(int selectionOffset, AnalyzeBlock analyzeBlock) {
        ISourceViewer viewer = getSourceViewer();

        int offset = analyzeBlock.getOffset()
                + analyzeBlock.getHeaderText().length();
        int length = analyzeBlock.getLength()
                - (analyzeBlock.getHeaderText().length() + analyzeBlock
                        .getFooterTextLength());
        viewer.setVisibleRegion(offset, length);
        viewer.setSelectedRange(selectionOffset, 0);
        markInNavigationHistory();
    }
}
