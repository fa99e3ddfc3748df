/*
 * Works out where new procedures, function prototypes, function implementations and triggers go in
 * an ABL procedure file. getDeclarationList dispatches on the insertion type to one handler, and
 * each handler first gathers existing declarations of that kind from the compilation unit,
 * returning any that survive filtering as anchors. When none survive, the handler walks a fixed
 * fallback chain of section banner comments, &ANALYZE markers and neighbouring declarations. It
 * picks one document offset, stores it in the matching inherited referential offset holder through
 * its set...Offset helper, and returns an emptied list. An offset is stored only when
 * isPositionInsideComment rejects it as lying inside a comment, and AppBuilder files get their own
 * compilation unit and extra node filtering.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Relies on inherited state: the compilation unit, the document, the comparator used for sorting,
 * and the four referential offset holders that the set...Offset helpers write.
 */
public class ProcedureFileInsertionPointProvider extends AbstractInsertionPointProvider
{
    /**
     * Any node whose name matches this, ignoring case, is rejected by isValidNode.
     */
    private static final String ADM_CREATE_CONTROLS                  = "adm-create-controls";
    /**
     * The two preprocessor markers are searched as raw text; fallbacks place offsets after a
     * RESUME marker or before a SUSPEND marker.
     */
    private static final String ANALYZE_RESUME                      = "&ANALYZE-RESUME";
    private static final String ANALYZE_SUSPEND                      = "&ANALYZE-SUSPEND";
    /**
     * Banners are found by exact, case-sensitive String.indexOf over the whole document text, so a
     * banner with different spacing is not found, whereas the hidden-token walks compare banner
     * text ignoring case.
     */
    private static final String MAIN_BLOCK_COMMENT                   = "/* ***************************  Main Block  *************************** */";
    private static final String INTERNAL_PROCEDURE_COMMENT           = "/* **********************  Internal Procedures  *********************** */";
    private static final String FUNCTION_IMPLEMENTATIONS_COMMENT     = "/* ************************  Function Implementations ***************** */";
    private static final String FUNCTION_PROTOTYPE_COMMENT           = "/* ************************  Function Prototypes ********************** */";
    private static final String PREPROCESSOR_COMMENT                 = "/* ********************  Preprocessor Definitions  ******************** */";
    private static final String CONTROL_TRIGGER_COMMENT              = "/* ************************  Control Triggers  ************************ */";

    public ProcedureFileInsertionPointProvider(IOESourceEditorActionsDataProvider textEditor, InsertionType type) throws InsertionPositionCalculationException
    {
        super(textEditor, type);
    }
    
    /**
     * Returns compilation unit associated with active document in associated editor.
     * 
     * @see com.daltelin.pdt.text.actions.editor.AbstractInsertionPointProvider#initCompilationUnit()
     */
    @Override
    protected ICompilationUnit initCompilationUnit()
    {
        // AppBuilder files take a document-synchronised AST from the shared ASTManager; every
        // other file uses the inherited lookup.
        if(isAppbuilderFile())
        {
            try
            {
                IDocument doc = getDocument();
                return ASTManager.getASTManager().getDocumentSyncAST(doc, true, null, 0, new NullProgressMonitor(), 1);
            }
            catch (InsertionPositionCalculationException e)
            {
                // A null compilation unit makes getDeclarationList return an empty list, because
                // it checks for one before dispatching.
                return null;
            }
        }
        else
        {
            return super.initCompilationUnit();
        }
    }

    /**
     * Returns main-file prototypes that follow the prototype and preprocessor banners. Otherwise
     * it stores an offset chosen in this order: end of the prototypes banner; end of the
     * preprocessor section; before the main block; before the Internal Procedures banner or the
     * first procedure; before the Function Implementations banner or the first function; then the
     * start of either banner.
     */
    private List<IASTNode> handleFunctionProtoType() throws InsertionPositionCalculationException
    {
        List<IASTNode> tmp = new ArrayList<IASTNode>();
        int refPos = -1;

        // Both banners are searched once up front; -1 means absent and switches off that bound in
        // the filter below.
        int funcProtoTypeStart = getDocument().get().indexOf(FUNCTION_PROTOTYPE_COMMENT);
        int preprocessorMarkerOffset = getDocument().get().indexOf(PREPROCESSOR_COMMENT);

        for (FunctionDeclaration fd : getCompilationUnit().getFunctions())
        {
            // A prototype counts only when it lies in the main file and after each banner that
            // exists. For example, with the prototypes banner at 300 and no preprocessor banner, a
            // prototype starting at 250 is dropped and one at 420 is kept.
            if ( fd.isPrototype() && fd.isTokenInMainFile() && 
                    (funcProtoTypeStart == -1 || funcProtoTypeStart < fd.getStartOffset()) && 
                    (preprocessorMarkerOffset == -1 || preprocessorMarkerOffset < fd.getStartOffset()) )
            {
                tmp.add(fd);
            }
        }
        // Surviving prototypes are returned as anchors and no offset is stored; every branch below
        // stores one offset and returns an emptied list instead.
        if(!isEmptyList(tmp))
        {
            return tmp;
        }
        else if(funcProtoTypeStart != -1)
        {
            //found function prototypes comment
            refPos = funcProtoTypeStart + FUNCTION_PROTOTYPE_COMMENT.length();
            return setfunctionPrototypeOffset(tmp, refPos);
        }
        else if (preprocessorMarkerOffset != -1)
        {
            //found preprocessor definitions comment
            refPos = preprocessorMarkerOffset + PREPROCESSOR_COMMENT.length();
            // Example: preprocessor banner at 100 and the first &ANALYZE-RESUME after it at 900
            // give refPos 900 + 15 = 915, just past the marker.
            int endOfPreprocessorBlock = getDocument().get().indexOf(ANALYZE_RESUME, preprocessorMarkerOffset);
            if(endOfPreprocessorBlock != -1)
            {
                //if they exist, the offset will be after the END (&ANALYZE-RESUME)
                refPos = endOfPreprocessorBlock + ANALYZE_RESUME.length();
            }
            return setfunctionPrototypeOffset(tmp, refPos);
        }
        else
        {
            //main block marker comment
            int mainMarkerOffset = getDocument().get().indexOf(MAIN_BLOCK_COMMENT);
            // If the main block banner is missing too, control falls through to the
            // declaration-based fallbacks below.
            if (mainMarkerOffset != -1)
            {
                refPos = mainMarkerOffset;
                // lastIndexOf searches backwards from the banner, so it finds the nearest SUSPEND
                // marker in front of it and the prototype goes ahead of the main block section.
                int startOfMainBlock = getDocument().get().lastIndexOf(ANALYZE_SUSPEND, mainMarkerOffset);
                if(startOfMainBlock != -1)
                {
                    //if they exist, the offset will be before the BEGIN (&ANALYZE-SUSPEND)
                    refPos = startOfMainBlock;
                }
                return setfunctionPrototypeOffset(tmp, refPos);
            }
        }        
        
        //No blocks found check if any valid procedures exist
        addValidProcedures(tmp);
        if (!isEmptyList(tmp))
        {
            // After sorting, element 0 is taken as the first procedure and supplies the default
            // refPos.
            Collections.sort(tmp, comparator);
            try
            {
                // get offset of comment internal procedures above the first procedure if it exists
                refPos = getNodeStartPosition(tmp.get(0));
                IASTToken node = tmp.get(0);
                // Walks back through the hidden tokens chained before the first procedure. If the
                // Internal Procedures banner is met, refPos moves to one character before it; if
                // the chain ends first, refPos stays at the procedure start.
                while(true)
                {
                    if( node.getHiddenPrevious() != null )
                    {
                        node = node.getHiddenPrevious();
                        // Token type ML__COMMENT is compared together with the banner text; both must match
                        // before refPos moves.
                        if( node.getType() == ProgressParserTokenTypes.ML__COMMENT &&
                                INTERNAL_PROCEDURE_COMMENT.equalsIgnoreCase(node.getText()) )
                        {
                            refPos = node.getTokenStart()-1;
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }
            catch (InsertionPositionCalculationException e)
            {
                // A failure reading the node position yields -1, which the comment check lets
                // through, so -1 is stored as the offset.
                refPos = -1;
            }
                
            // The procedures served only to locate the offset; the helper clears the list before
            // it is returned.
            return setfunctionPrototypeOffset(tmp, refPos);
        }
        
        //No procedures found check if any functions exist
        tmp.addAll(getCompilationUnit().getFunctions());
        
        // All functions, prototypes included, are filtered here, and the walk below looks for the
        // Function Implementations banner rather than the procedures banner.
        removeIncludeAndInvalidNodes(tmp);
        if (!isEmptyList(tmp))
        {
            Collections.sort(tmp, comparator);
            try
            {
                // get offset of comment Function implementations above the first function if it exists
                refPos = getNodeStartPosition(tmp.get(0));
                // Same backward walk as for procedures: start of the first function, or one
                // character before the Function Implementations banner when that banner precedes
                // it.
                IASTToken node = tmp.get(0);
                while(true)
                {
                    if( node.getHiddenPrevious() != null )
                    {
                        node = node.getHiddenPrevious();
                        if( node.getType() == ProgressParserTokenTypes.ML__COMMENT &&
                                FUNCTION_IMPLEMENTATIONS_COMMENT.equalsIgnoreCase(node.getText()) )
                        {
                            refPos = node.getTokenStart()-1;
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }
            catch (InsertionPositionCalculationException e)
            {
                refPos = -1;
            }
            return setfunctionPrototypeOffset(tmp, refPos);
        }
        else
        {
            //no valid declarations found search for Internal procedure comment
            int ipMarkerOffset = getDocument().get().indexOf(INTERNAL_PROCEDURE_COMMENT);
            // The banner searches are not bounded by position, so the first occurrence anywhere in
            // the text wins.
            if (ipMarkerOffset != -1)
            {
                refPos = ipMarkerOffset;
                return setfunctionPrototypeOffset(tmp, refPos);
            }
            //No declarations or comments found search for function implementations comment
            else
            {
                int funcImplMarkerOffset = getDocument().get().indexOf(FUNCTION_IMPLEMENTATIONS_COMMENT);
                if (funcImplMarkerOffset != -1)
                {
                    refPos = funcImplMarkerOffset ;
                }
                // When neither banner exists, refPos is still -1 and that value is what gets
                // stored.
                return setfunctionPrototypeOffset(tmp, refPos);
            }
        }
    }

    /**
     * Stores refPos in the prototype offset holder unless it falls inside a comment, in which case
     * the holder keeps its previous value; the list is cleared either way, so callers receive an
     * empty list.
     */
    private List<IASTNode> setfunctionPrototypeOffset(List<IASTNode> tmp, int refPos) throws InsertionPositionCalculationException
    {
        if (!isPositionInsideComment(refPos))
        {
            functionPrototypeReferentialStartPositionOffset.setOffset(refPos);
        }
        tmp.clear();
        return tmp;
    }

    /**
     * Keeps only procedures at or after the main block banner, then drops include-file and invalid
     * nodes; the list passed in is modified in place.
     */
    protected void addValidProcedures(List<IASTNode> tmp)
    {
        tmp.addAll(getCompilationUnit().getProcedures());
        removeNodesAboveMainSection(tmp);
        removeIncludeAndInvalidNodes(tmp);
    }

    /**
     * Returns main-file implementations. Otherwise it stores an offset chosen in this order: end
     * of the Function Implementations banner; end of the last valid procedure; end of the main
     * block section; end of the last remaining function.
     */
    private List<IASTNode> handleFunctionType() throws InsertionPositionCalculationException
    {
        List<IASTNode> tmp = new ArrayList<IASTNode>();
        int refPos = -1;

        for ( FunctionDeclaration fd : getCompilationUnit().getFunctions() )
        {
            // Only main-file implementations, not prototypes, serve as anchors.
            if (!fd.isPrototype() && fd.isTokenInMainFile())
            {
                tmp.add(fd);
            }
        }
        if (!isEmptyList(tmp))
        {
            return tmp;
        }
        else
        {
            int funcStart = getDocument().get().indexOf(FUNCTION_IMPLEMENTATIONS_COMMENT);

            if (funcStart != -1)
            {
                // With no existing implementation, the first choice is just past the Function
                // Implementations banner.
                refPos = funcStart + FUNCTION_IMPLEMENTATIONS_COMMENT.length();
                return setFunctionOffset(tmp, refPos);
            }
            
            //Find valid procedures
            addValidProcedures(tmp);
            if (!isEmptyList(tmp))
            {
                Collections.sort(tmp, comparator);
                // New functions go after the end of the last procedure, taken from the final
                // element after sorting.
                refPos = getNodeLastPosition(tmp.get(tmp.size() - 1));
                return setFunctionOffset(tmp, refPos);
            }
            else
            {
                // no procedure, handle functions
                int mainMarkerOffset = getDocument().get().indexOf(MAIN_BLOCK_COMMENT);
                if (mainMarkerOffset != -1)
                {
                    refPos = mainMarkerOffset + MAIN_BLOCK_COMMENT.length();
                    // Example: main block banner at 2000 and the first &ANALYZE-RESUME after it at
                    // 2400 give refPos 2400 + 15 = 2415.
                    int startOfMainBlock = getDocument().get().indexOf(ANALYZE_RESUME, mainMarkerOffset);
                    if(startOfMainBlock != -1)
                    {
                        //if they exist, the offset will be after the END (&ANALYZE-RESUME)
                        refPos = startOfMainBlock + ANALYZE_RESUME.length();
                    }
                    return setFunctionOffset(tmp, refPos);
                }
                else
                {
                    //No blocks found get last valid function
                    tmp.addAll(getCompilationUnit().getFunctions());
                    
                    // No main-file implementation exists at this point, so this list holds
                    // whatever functions pass removeIncludeAndInvalidNodes, prototypes included;
                    // the offset is the end of the last one, or -1 when none remain.
                    removeIncludeAndInvalidNodes(tmp);
                    if (!isEmptyList(tmp))
                    {
                        Collections.sort(tmp, comparator);
                        refPos = getNodeLastPosition(tmp.get(tmp.size() - 1));
                    }
                    return setFunctionOffset(tmp, refPos);
                }
            }
        }
    }

    /**
     * Writes the function offset holder under the same comment rule as the other set...Offset
     * helpers, and returns the emptied list.
     */
    private List<IASTNode> setFunctionOffset(List<IASTNode> tmp, int refPos) throws InsertionPositionCalculationException
    {
        if (!isPositionInsideComment(refPos))
        {
            functionReferentialStartPositionOffset.setOffset(refPos);
        }
        tmp.clear();
        return tmp;
    }

    /**
     * Returns valid procedures. Otherwise it stores an offset chosen in this order: end of the
     * Internal Procedures banner; end of the main block section; before the first implementation
     * or its banner; end of the last prototype; start of the Function Implementations banner.
     */
    private List<IASTNode> handleProcedureType() throws InsertionPositionCalculationException
    {
        List<IASTNode> tmp = new ArrayList<IASTNode>();
        int refPos = -1;

        // Existing procedures from the main block onwards are returned unchanged as anchors.
        addValidProcedures(tmp);
        
        if (!isEmptyList(tmp))
        {
            return tmp;
        }
        else
        {
            //No procedures found check if internal procedures comment exists
            int internalProcStart = getDocument().get().indexOf(INTERNAL_PROCEDURE_COMMENT);
            // New procedures go just past the Internal Procedures banner when one exists.
            if (internalProcStart != -1)
            {
                refPos = internalProcStart + INTERNAL_PROCEDURE_COMMENT.length();
                return setProcedureOffset(tmp, refPos);
            }
            else
            {
                //no procedure and no internal procedure marker, handle functions
                int mainMarkerOffset = getDocument().get().indexOf(MAIN_BLOCK_COMMENT);
                if (mainMarkerOffset != -1)
                {
                    refPos = mainMarkerOffset + MAIN_BLOCK_COMMENT.length();
                    // Without a RESUME marker after the banner, refPos stays at the end of the
                    // main block banner itself.
                    int startOfMainBlock = getDocument().get().indexOf(ANALYZE_RESUME, mainMarkerOffset);
                    if(startOfMainBlock != -1)
                    {
                        //if they exist, the offset will be after the END (&ANALYZE-RESUME)
                        refPos = startOfMainBlock + ANALYZE_RESUME.length();
                    }
                    return setProcedureOffset(tmp, refPos);
                }
                else
                {
                    //Try to find functions
                    for ( FunctionDeclaration fd : getCompilationUnit().getFunctions() )
                    {
                        if (!fd.isPrototype() && fd.isTokenInMainFile())
                        {
                            tmp.add(fd);
                        }
                    }
                    if (!isEmptyList(tmp))
                    {
                        Collections.sort(tmp, comparator);
                        try
                        {
                            // get offset of function implementations if it exists
                            refPos = getNodeStartPosition(tmp.get(0));
                            IASTToken node = tmp.get(0);
                            // Backward walk over hidden tokens: when the Function Implementations
                            // banner precedes the first implementation, new procedures land before
                            // that banner instead of at the function start.
                            while(true)
                            {
                                if( node.getHiddenPrevious() != null )
                                {
                                    node = node.getHiddenPrevious();
                                    if( node.getType() == ProgressParserTokenTypes.ML__COMMENT &&
                                            FUNCTION_IMPLEMENTATIONS_COMMENT.equalsIgnoreCase(node.getText()) )
                                    {
                                        refPos = node.getTokenStart()-1;
                                        break;
                                    }
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        catch (InsertionPositionCalculationException e)
                        {
                            refPos = -1;
                        }
                        return setProcedureOffset(tmp, refPos);
                    }
                    else
                    {
                        //No procedure internal procedure marker or function
                        for ( FunctionDeclaration fd : getCompilationUnit().getFunctions() )
                        {
                            // Still nothing, so main-file prototypes are tried, with the offset at
                            // the end of the last one after sorting.
                            if (fd.isPrototype() && fd.isTokenInMainFile())
                            {
                                tmp.add(fd);
                            }
                        }
                        if (!isEmptyList(tmp))
                        {
                            Collections.sort(tmp, comparator);
                            refPos = getNodeLastPosition(tmp.get(tmp.size() - 1));
                            return setProcedureOffset(tmp, refPos);
                        }
                        else
                        {
                            //no function prototypes see if function implementations marker exists
                            int funcImplMarkerOffset = getDocument().get().indexOf(FUNCTION_IMPLEMENTATIONS_COMMENT);
                            // The last resort is the start of the Function Implementations banner;
                            // otherwise refPos remains -1.
                            if (funcImplMarkerOffset != -1)
                            {
                                refPos = funcImplMarkerOffset;
                            }
                            return setProcedureOffset(tmp, refPos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the procedure offset holder only when refPos is outside a comment, and always returns
     * the emptied list.
     */
    private List<IASTNode> setProcedureOffset(List<IASTNode> tmp, int refPos) throws InsertionPositionCalculationException
    {
        if (!isPositionInsideComment(refPos))
        {
            procedureReferentialStartPositionOffset.setOffset(refPos);
        }
        tmp.clear();
        return tmp;
    }

    /**
     * Returns existing triggers ahead of the main block. Otherwise it stores an offset: end of the
     * Control Triggers banner, else around the main block section, else the same function-based
     * fallbacks as handleProcedureType.
     */
    private List<IASTNode> handleTriggerType() throws InsertionPositionCalculationException
    {
        List<IASTNode> tmp = new ArrayList<IASTNode>();
        int refPos = -1;

        tmp.addAll(getCompilationUnit().getTriggers());
        removeIncludeAndInvalidNodes(tmp);
        // Triggers from include files, invalid ones, and any starting after the main block banner
        // are dropped before the emptiness check.
        removeTriggersFromMainSections(tmp);
        if (!isEmptyList(tmp))
        {
            return tmp;
        }
        else
        {
            //No triggers found check if triggers comment exist
            int internalProcStart = getDocument().get().indexOf(CONTROL_TRIGGER_COMMENT);
            // The variable holds the Control Triggers banner offset, and new triggers go right
            // after that banner.
            if (internalProcStart != -1)
            {
                refPos = internalProcStart + CONTROL_TRIGGER_COMMENT.length();
                return setTriggerOffset(tmp, refPos);
            }
            else
            {
                //No triggers and no triggers marker, handle functions
                int mainMarkerOffset = getDocument().get().indexOf(MAIN_BLOCK_COMMENT);
                if (mainMarkerOffset != -1)
                {
                    // Without a RESUME marker, the offset is one character before the main block
                    // banner, unlike the procedure and function handlers, which use the end of the
                    // banner.
                    refPos = mainMarkerOffset - 1;
                    int startOfMainBlock = getDocument().get().indexOf(ANALYZE_RESUME, mainMarkerOffset);
                    if(startOfMainBlock != -1)
                    {
                        //if they exist, the offset will be after the END (&ANALYZE-RESUME)
                        refPos = startOfMainBlock + ANALYZE_RESUME.length();
                    }
                    return setTriggerOffset(tmp, refPos);
                }
                else
                {
                    //Try to find functions
                    for ( FunctionDeclaration fd : getCompilationUnit().getFunctions() )
                    {
                        // From here the fallbacks match handleProcedureType: start of the first
                        // implementation or before its banner, then end of the last prototype,
                        // then the Function Implementations banner.
                        if (!fd.isPrototype() && fd.isTokenInMainFile())
                        {
                            tmp.add(fd);
                        }
                    }
                    if (!isEmptyList(tmp))
                    {
                        Collections.sort(tmp, comparator);
                        try
                        {
                            // get offset of function implementations if it exists
                            refPos = getNodeStartPosition(tmp.get(0));
                            IASTToken node = tmp.get(0);
                            while(true)
                            {
                                if( node.getHiddenPrevious() != null )
                                {
                                    node = node.getHiddenPrevious();
                                    if( node.getType() == ProgressParserTokenTypes.ML__COMMENT &&
                                            FUNCTION_IMPLEMENTATIONS_COMMENT.equalsIgnoreCase(node.getText()) )
                                    {
                                        refPos = node.getTokenStart()-1;
                                        break;
                                    }
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        catch (InsertionPositionCalculationException e)
                        {
                            refPos = -1;
                        }
                        return setTriggerOffset(tmp, refPos);
                    }
                    else
                    {
                        //No procedure internal procedure marker or function
                        for ( FunctionDeclaration fd : getCompilationUnit().getFunctions() )
                        {
                            if (fd.isPrototype() && fd.isTokenInMainFile())
                            {
                                tmp.add(fd);
                            }
                        }
                        if (!isEmptyList(tmp))
                        {
                            Collections.sort(tmp, comparator);
                            refPos = getNodeLastPosition(tmp.get(tmp.size() - 1));
                            return setTriggerOffset(tmp, refPos);
                        }
                        else
                        {
                            //no function prototypes see if function implementations marker exists
                            int funcImplMarkerOffset = getDocument().get().indexOf(FUNCTION_IMPLEMENTATIONS_COMMENT);
                            if (funcImplMarkerOffset != -1)
                            {
                                refPos = funcImplMarkerOffset;
                            }
                            return setTriggerOffset(tmp, refPos);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Writes the trigger offset holder only when refPos is outside a comment, and always returns
     * the emptied list.
     */
    private List<IASTNode> setTriggerOffset(List<IASTNode> tmp, int refPos) throws InsertionPositionCalculationException
    {
        if (!isPositionInsideComment(refPos))
        {
            triggerReferentialStartPositionOffset.setOffset(refPos);
        }
        tmp.clear();
        return tmp;
    }
    
    /**
     * If the main block banner is missing, mainMarkerOffset is -1 and no trigger is removed.
     * Decrementing i after remove keeps the next element from being
     * skipped.
     */
    private void removeTriggersFromMainSections(List<IASTNode> tmp)
    {
        try
        {
            // A failure getting the document is logged in the catch below and leaves the list as
            // filtered so far.
            int mainMarkerOffset = getDocument().get().indexOf(MAIN_BLOCK_COMMENT);
            for (int i = 0; i < tmp.size(); i++)
            {
                IASTNode node = tmp.get(i);
                // Example: banner at 1000, so a trigger starting at 1200 is removed and one at 600
                // is kept.
                if (mainMarkerOffset != -1 && node.getStartPosition() > mainMarkerOffset)
                {
                    tmp.remove(i);
                    i--;
                }
            }
        }
        catch (InsertionPositionCalculationException e)
        {
            // log
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
    }
    
    /**
     * Drops nodes starting before the main block banner and keeps those at or after it. With no
     * banner the offset is -1, so only a node with a negative start would be dropped.
     */
    private void removeNodesAboveMainSection(List<IASTNode> tmp)
    {
        try
        {
            int mainMarkerOffset = getDocument().get().indexOf(MAIN_BLOCK_COMMENT);
            for (int i = 0; i < tmp.size(); i++)
            {
                IASTNode node = tmp.get(i);
                if (node.getStartPosition() < mainMarkerOffset)
                {
                    tmp.remove(i);
                    // Stepping i back after the removal makes the loop re-examine the element that
                    // shifted into slot i.
                    i--;
                }
            }
        }
        catch (InsertionPositionCalculationException e)
        {
            // log
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
    }
    
    /**
     * Reports whether pos lies in an ABL comment partition, using the document's
     * __abl_partitioning scheme.
     */
    private boolean isPositionInsideComment(int pos) throws InsertionPositionCalculationException
    {
        boolean isInsideComment = false;
        // Negative positions, such as the -1 not-found value, and documents without partition
        // support count as outside a comment.
        if (pos > -1 && getDocument() instanceof IDocumentExtension3) 
        {
            String type = "";
            try
            {
                type = ((IDocumentExtension3) getDocument()).getPartition("__abl_partitioning", pos, false).getType();
                // A position on the first character of a comment is not treated as inside, because
                // the preceding character must also be comment. For example, with a comment
                // spanning 50 to 80, pos 50 checks 49 and gives false, while pos 60 gives true.
                if(type.equals("__progress_comment")){
                    // check the position immediately preceding as well
                    type = ((IDocumentExtension3) getDocument()).getPartition("__abl_partitioning", pos - 1, false).getType();
                }
                if(type.equals("__progress_comment")){
                    isInsideComment = true;
                }
            }
            catch (BadLocationException | BadPartitioningException e)
            {
                // Partition lookup errors are logged with a configuration hint and an error code,
                // and the method then reports false.
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", "Compilation and color coding may not be configured. To configure, add custom file extention in the " +
                		"compilable file extensions list under Preferences->Progress OpenEdge->Editor->Build", 20010);
            }   
        }
        return isInsideComment;
    }

    @Override
    protected InsertionPosition getAtOffset(int pos) throws InsertionPositionCalculationException
    {
        // A cursor position inside a comment is not an insertion point
        if(isPositionInsideComment(pos)){
            // A cursor inside a comment yields no insertion point.
            return null;
        }
        // A cursor position is offered only when a node is found there and it has no containing
        // outline node; every other case returns null.
        IASTNode cnode = getCompilationUnit().locateNode(pos, 0);
        if (cnode != null)
        {
            IASTNode outlineNode = cnode.getContainingOutlineNode();
            if (outlineNode == null)
                return new InsertionPosition("Cursor position", pos);
        }
        return null;
    }

    @Override
    public List<IASTNode> getDeclarationList() throws InsertionPositionCalculationException
    {
        return getDeclarationList(getType());
    }

    @Override
    protected List<IASTNode> getDeclarationList(InsertionType type) throws InsertionPositionCalculationException
    {
        // The list starts empty, so a missing compilation unit, or a type with no case below,
        // yields an empty list.
        List<IASTNode> returnedList = new ArrayList<IASTNode>();
        if (getCompilationUnit() == null)
        {
            // Nothing to do...
        }
        else
        {
            // Only these four types are handled; each handler either returns anchors or stores an
            // offset and returns an empty list.
            switch (type)
            {
                case PROCEDURE:
                    returnedList = handleProcedureType();
                    break;
                case FUNCTION_PROTOTYPE:
                    returnedList = handleFunctionProtoType();
                    break;
                case FUNCTION:
                    returnedList = handleFunctionType();
                    break;
                case TRIGGER:
                    returnedList = handleTriggerType();
                    break;
            }
        }
        // Removes nodes carrying an include token, and main-file nodes whose start is below 1 (for
        // example start 0), so only nodes with positive offsets in this file remain.
        for (Iterator<IASTNode> iterator = returnedList.iterator(); iterator.hasNext();)
        {
            IASTNode node = iterator.next();
            if (node.getIncludeToken() == null)
            {
                if ( node.getStartPosition() < 1)
                {
                    iterator.remove();
                }
            }
            else
            {
                iterator.remove();
            }
        }
        // The list is sorted with the inherited comparator before it is returned.
        Collections.sort(returnedList, comparator);
        return returnedList;
    }

    @Override
    protected boolean isAlphabeticalOrderAllowed()
    {
        return true;
    }

    @Override
    public InsertionPosition[] getSelectableInsertionPoints() throws InsertionPositionCalculationException
    {
        // Passes the AppBuilder flag to the inherited getInsertionPoints.
        return getInsertionPoints(isAppbuilderFile());
    }
    
    @Override
    protected boolean isValidNode(IASTNode node)
    {
        // For example, "ADM-CREATE-CONTROLS" is rejected whatever the file type.
        if (ADM_CREATE_CONTROLS.equalsIgnoreCase(node.getName()))
        {
            return false;
        }
        
        if(isAppbuilderFile())
        {
            // String.split drops trailing empty strings, so "a.b.c" gives 3 parts and is rejected,
            // while "a.b." gives 2 and falls through to the inherited check.
            String[] tokens = node.getName().split("[.]");
            if (tokens.length == 3)
            {
                return false;
            }
        }
        return super.isValidNode(node);
    }

    private boolean isAppbuilderFile()
    {
        // Only an OETextEditor can report AppBuilder status; any other editor is treated as a
        // plain file.
        ITextEditor editor = getEditorDelegate().getTextEditor();
        if (editor instanceof OETextEditor)
        {
            return ((OETextEditor) editor).isAppbuilderFile();
        }
        
        return false;
    }
}
