package com.daltelin.pdt.text;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.internal.ICompilationUnitExt;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.events.VerifyEvent;

/**
 * This class provides utility functions for checking if a given offset belongs to a AppBuilder editable block.
 *
 */
public class AppbuilderEditableCodeUtil 
{
    /** AppBuilder content type */
    public final static IContentType APPBUILDER_CONTENT_TYPE = Platform.getContentTypeManager().getContentType(
            "com.daltelin.pdt.oestudio.appbuilder.contenttype");
    

    /**
     * Checks whether the code being modified (event) is an editable code block or not.
     * @param doc main document for cuurent AB file
     * @param viewer viewer for current AB file
     * @param event how the code being modifed
     * @return true if the code being modified is inside the editable block
     */
    public static boolean isAppbuilderEditableBlock(IDocument doc, ISourceViewer viewer, VerifyEvent event)
    {
        ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, -1);
            
        boolean isEditableCode = false;
        
        int projectionOffset = event.start;
        // The viewer shows a projection of the main document, so widget offsets are mapped to
        // model offsets before the AST, which is built on the main document, is queried.
        int mainDocOffset = ((SourceViewer)viewer).widgetOffset2ModelOffset(projectionOffset);
        
        int endOffset = ((SourceViewer)viewer).widgetOffset2ModelOffset(event.end);

        // A unit that is not an ICompilationUnitExt, including a null one, is treated as not
        // editable.
        if (cu instanceof ICompilationUnitExt) {
            ICompilationUnitExt cuExt = (ICompilationUnitExt) cu;
            // Both ends of the changed range must fall inside an editable block; a deletion or
            // replacement that starts inside one but ends outside is rejected.
            if (cuExt.isInsideABEditableBlock(mainDocOffset) && cuExt.isInsideABEditableBlock(endOffset))
                isEditableCode = true;
        }

        return isEditableCode;
    }
    

    /**
     * Checks whether the code being modified is an editable code block or not.
     * @param doc main document for cuurent AB file
     * @param viewer viewer for current AB file
     * @return true if the code being modified is inside the editable block
     */
    public static boolean isAppbuilderEditableBlock(IDocument doc, ISourceViewer viewer)
    {
        ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, -1);

        boolean isEditableCode = false;
        ITextSelection sel = (ITextSelection) viewer.getSelectionProvider().getSelection();
        int startOffset;

        // With no selection the result stays false.
        if (sel != null)
        {
            startOffset = sel.getOffset();
            int endOffset = startOffset + sel.getLength();
            if (cu instanceof ICompilationUnitExt) {
                ICompilationUnitExt cuExt = (ICompilationUnitExt) cu;
                // Both ends of the selection must fall inside an editable block.
                if (cuExt.isInsideABEditableBlock(startOffset) && cuExt.isInsideABEditableBlock(endOffset))
                    isEditableCode = true;
            }
        }

        return isEditableCode;
    }
    
    /**
     * Overloaded function which determines if the given offset (for code being modified) is inside the AppBuilder editable block. 
     * @param doc main document for cuurent AB file
     * @param viewer viewer for current AB file
     * @param offset The offset of code being modified
     * @return offset true if the code modified is inside the editable block
     */
    public static boolean isAppbuilderEditableBlock(IDocument doc, ISourceViewer viewer, int offset)
    {
        return isAppbuilderEditableBlock(doc, viewer, offset, false);
    }
    
    /**
     * Checks whether the code being modified (whose offset is specified) is an editable code block or not.
     * @param doc main document for cuurent AB file
     * @param viewer viewer for current AB file
     * @param offset The offset of code being modified
     * @param mainDocOffset {@code true} if the offset is from main document
     * @return true if the code being modified is inside the editable block
     */
    public static boolean isAppbuilderEditableBlock(IDocument doc, ISourceViewer viewer, int offset, boolean mainDocOffset)
    {
        ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, -1);

        boolean isEditableCode = false;

        int mainDocStartOffset = offset;
        // Offsets are mapped through the projection only when the caller passes widget offsets;
        // passing true skips the mapping.
        if (!mainDocOffset)
        {
            mainDocStartOffset = ((SourceViewer)viewer).widgetOffset2ModelOffset(offset);
        }
        if (cu != null && cu instanceof ICompilationUnitExt) {
            ICompilationUnitExt cuExt = (ICompilationUnitExt) cu;
            if (cuExt.isInsideABEditableBlock(mainDocStartOffset))
                isEditableCode = true;
        }

        return isEditableCode;
    }
    
    /**
     * Check the position given overlapeed or not with editable ares.
     * @param cu AppBuilder compilation unit 
     * @param p Position
     * @return true when the position overlaps an editable block
     */
    public static boolean isOverlapedwithEditableBlock(CompilationUnit cu, Position p)
    {
         if (cu instanceof ICompilationUnitExt)
         {
             Iterator it = ((ICompilationUnitExt)cu).getAppbuilderEditablePositions().iterator();
             while (it.hasNext())
             {
                 Position pp = (Position) it.next();
                 // Overlap is tested with the offset and length of p, so a zero-length p at a
                 // block boundary may not count as overlapping.
                 if (pp.overlapsWith(p.getOffset(), p.getLength()))
                     return true;
                 // The loop stops early once a block starts past the end of p, which relies on the
                 // editable positions being sorted by offset.
                 if (pp.offset >  p.getOffset() + p.getLength() )
                     break;
             }
         }
         return false;
    }
}
