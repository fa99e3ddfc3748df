/*
 * Builds Eclipse text edits that add or replace annotation text in a document without applying
 * them; callers apply the returned MultiTextEdit. write picks where new text goes. For the main
 * annotation of a .w file it goes after a Definitions comment line, and for other .w nodes at a
 * position from DocumentUtilities. For a non-main node elsewhere it goes on the node's own line,
 * above the node, and for the main annotation of any other file at offset 0. replace swaps an
 * existing annotation's span for new text, and getOffset does the line search behind the
 * Definitions case.
 */
package com.daltelin.pdt.text.annotations;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.text.refactor.DocumentUtilities;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

public class AnnotationTextChanges
{
    final String DEFINITIONS         = "Definitions";
    final String DEFINITIONS_PATTREN = "\\s*/\\*\\s*\\p{Punct}*\\s*Definitions\\s*\\p{Punct}*\\s*\\*/\\s*";
    final String ANALYZE_RESUME      = "&ANALYZE-RESUME";
    
    
    /**
     * Inserts at the start of the node's line, repeating the text that precedes the node on that
     * line, so with the caller's trailing delimiter the annotation sits above the node at the same
     * indentation. getStartPosition() is treated as one past the node's document offset: with a
     * line starting at 100 and start position 105, characters 100..103 are copied and the insert
     * goes at 100.
     */
    private InsertEdit getInsertEdit( IASTNode node, IDocument document, String annotationText )
    {

        String indentationCharacters = "";
        int lineOffset;

        try
        {
            lineOffset = document.getLineOffset(document.getLineOfOffset(node.getStartPosition() - 1));
            indentationCharacters = document.get(lineOffset, node.getStartPosition() - lineOffset - 1);
        }
        catch (BadLocationException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            // If the position can't be mapped to a line, the text is inserted directly before the
            // node with no indentation.
            lineOffset = node.getStartPosition() - 1;
            indentationCharacters = "";
        }

        InsertEdit insEdit = new InsertEdit(lineOffset, indentationCharacters + annotationText);

        return insEdit;

    }
    
    private ReplaceEdit getReplaceEdit( com.daltelin.pdt.core.ast.Annotation annotation, String annotationText )
    {            

            // Starts one before the annotation's start position, the same offset convention as
            // getInsertEdit, and covers its full length.
            return new ReplaceEdit(annotation.getStartPosition() - 1,annotation.getLength(),annotationText);
    }
    
    
    public MultiTextEdit replace( com.daltelin.pdt.core.ast.Annotation annotation, String annotationText )
    {
        
        MultiTextEdit mEdit = new MultiTextEdit();
        
        // A null annotation yields an empty edit, which applies as a no-op.
        if( annotation != null )
        mEdit.addChild(getReplaceEdit(annotation, annotationText));
        
        return mEdit;
    }
    /**
     * Builds the edit that inserts the annotation text for the given node.
     * For .w files the main annotation goes after the 'Definitions' comment.
     * 
     * @param document
     * @param node
     * @param annotationText
     * @param isWFile
     * @param isMain
     * @return the edit, empty if no insert position was found
     */
    public MultiTextEdit write(IDocument document,IASTNode node,
            String annotationText, boolean isWFile,boolean isMain)
    {

        MultiTextEdit mEdit = new MultiTextEdit();

        // Stays 0 for the main annotation of a non-.w file, so that text is inserted at the very
        // start of the document.
        int offset = 0;
        if (isWFile)
        {
            if(isMain)
                offset =  getOffset(document,  DEFINITIONS,  DEFINITIONS_PATTREN,true, -1);
            else
                offset = DocumentUtilities.getNodeStartPosition(node,document,true);
            // -1 means no insert point was found, so the empty edit is returned and nothing
            // changes. For the main annotation, a console message also reports the annotation's
            // name attribute when the text parses.
            if (offset == -1)
            {
                if (isWFile && isMain)
                {
                    try
                    {
                        com.daltelin.pdt.core.ast.Annotation createAnnotation = AnnotationUtil.createAnnotation(annotationText);
                        if(createAnnotation != null)
                        {    
                            String fileName = createAnnotation.getAttribute("name");
                        CorePdtUtil.console("Unable to add main annotation; "
                                + "because 'Definitions' comment was missing in '"+fileName+"'.");
                        }    
                    }
                    catch (AnnotationException e)
                    {
                        
                    }
                }
                return mEdit;
            }
        }
        else
        {
            if(!isMain)
            {
                mEdit.addChild(getInsertEdit(node, document, annotationText));
                return mEdit;
            }
        }

        InsertEdit insert = new InsertEdit(offset, annotationText);
        mEdit.addChild(insert);

        return mEdit;
    }
    /**
     * Scans occurrences of findText, forward from the start or backward from before offset, and
     * for each one takes the whole line containing it. The first line that fully matches pattren
     * yields the offset where the next line begins, so an insert there lands right after that
     * line. Returns -1 when document is null, no line matches or a line lookup fails.
     */
    public int getOffset(IDocument document, String findText,String pattren, boolean forword,int offset)
    {
        if (document != null)
        {

            String documentContent = document.get();
            int index;
            
            if (forword)
                index = documentContent.indexOf(findText);
            else
                index = documentContent.lastIndexOf(findText, offset-1);
            {

                while (index != -1)
                {
                    try
                    {
                        IRegion region = document.getLineInformationOfOffset(index);
                        String text = document.get(region.getOffset(), region.getLength());
                        
                        if(text.matches(pattren))
                        {
                           index = document.getLineOffset(document.getLineOfOffset(index) + 1);
                           return index;
                        }
                        
                        if (forword)
                            index = documentContent.indexOf(findText, index + 1);
                        else
                            index = documentContent.lastIndexOf(findText, index - 1);
                        
                    }
                    catch (BadLocationException e)
                    {
                        return -1;
                    }
                }
            }
        }
        return -1;
    }
}
