/*
 * Wraps each selected line in a block comment, or unwraps the lines when every one of them is
 * already a single whole-line block comment. doActualWork makes two passes over the selected
 * lines. The first pass decides the direction and records each line's length without trailing
 * spaces. The second pass rebuilds the text, padding commented lines to a common width. The result
 * replaces the selected lines in one document edit, and the rewritten range is then selected.
 * rTrim and appendSpaces are string helpers used by both passes.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.text.editor.OETextEditorActionsDataProvider;

import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;

/**
 * Standard action for toggling comments in the OpenEdge text editor.
 * 
 */
public class ToggleComment extends InsertIntoEditorAction
{
    
    /**
     * Markers placed around each line when commenting; uncommenting removes the first opening
     * marker and everything from the last closing marker on.
     */
    private static final String OPEN_COMMENT  = "/*";
    private static final String CLOSE_COMMENT = "*/";
    
    /**
     * @see com.daltelin.pdt.text.actions.editor.InsertIntoEditorAction#InsertIntoEditorAction(ResourceBundle, String,
     *      IOESourceEditorActionsDataProvider)
     */
    public ToggleComment(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor)
    {
        super(bundle, prefix, editor);
    }

    /**
     * This is where the actual toggling of the comments occur in the OpenEdge text editor.
     */
    @Override
    protected void doActualWork()
    {
        IOESourceEditorActionsDataProvider oEditor = getDelegate();
        ISelection oSelection = oEditor.getTextSelection();
        if(!(oSelection instanceof TextSelection))
        {
            return;
        }

        if(oSelection.isEmpty())
        {
            return;
        }
        
        
        // Stops when the delegate is not an OETextEditorActionsDataProvider and
        // canApplySpeedScriptAction rejects the selection; for an OETextEditorActionsDataProvider
        // the selection is always accepted.
        if(!(oEditor instanceof OETextEditorActionsDataProvider) && !canApplySpeedScriptAction((TextSelection)oSelection))
        {
            return;
        }
        
        TextSelection otSelection = (TextSelection)oSelection;

        
        // Line numbers are made 1-based here, so every document call below subtracts 1 to get back
        // the 0-based index.
        int startLine = otSelection.getStartLine() + 1;
        int endLine   = otSelection.getEndLine() + 1; 
        
        IDocument oDocument = oEditor.getDocument();
                
        // One slot per selected line, index 0 being startLine; holds the line's length after
        // rTrim, or 0 for blank or unreadable lines.
        int[] lineLength = new int[(endLine - startLine) + 1];
        
        int maxLength = 0;
        int offSet    = 0;
        int index     = 0;
        
        //Determine whether there is need to apply comment or uncomment.
        boolean uncommentBlock = true;
        // Starts as uncomment and switches to comment as soon as any line is blank, unreadable or
        // not a whole-line block comment, so a mixed selection is always commented.
        for(int i = startLine ; i <= endLine; i++)
        {
            try
            {
                offSet = oDocument.getLineOffset(i-1);
                
                String strExtract = oDocument.get(offSet,oDocument.getLineInformation(i - 1).getLength());
      
                if(strExtract != null)
                {
                    if (strExtract.trim().length() > 0){
                        
                        Pattern oPattern = Pattern.compile("\\s*/\\*.*?\\*/\\s*");
                        Matcher oMatcher = oPattern.matcher(rTrim(strExtract));
                        boolean bCommentsFound = oMatcher.matches() && isWholeLineComment(rTrim(strExtract));
                        
                        lineLength[index] = rTrim(strExtract).length();
                        
                        if (!bCommentsFound) {
                            uncommentBlock = false;
                        }
                    }
                    else {
                        lineLength[index] = 0;
                        uncommentBlock = false;
                    }
                }
                else
                {
                    lineLength[index] = 0;
                    uncommentBlock = false;
                }       
            }
            catch(BadLocationException e)
            {
                lineLength[index] = 0;
                uncommentBlock = false;
            }
            
            // maxLength ends as the longest trimmed line, the width every commented line is padded
            // to.
            if(maxLength < lineLength[index])
                maxLength = lineLength[index];
            
            index++;
        }
        
        try
        {
            index = 0;
            StringBuffer oBuffer = new StringBuffer("");
            for(int i = startLine; i <= endLine; i++ )
            {
                offSet = oDocument.getLineOffset(i-1);
                
                String strExtract = oDocument.get(offSet,oDocument.getLineInformation(i - 1).getLength());
                
                if(strExtract != null)
                {
                    Pattern oPattern = Pattern.compile("\\s*/\\*.*?\\*/\\s*");
                    Matcher oMatcher = oPattern.matcher(strExtract);
                    boolean bCommentsFound = oMatcher.matches();                    
                    
                    
                    if(uncommentBlock && bCommentsFound)
                    {
                        strExtract = strExtract.replaceFirst("/\\*", "");
                        strExtract = strExtract.substring(0, strExtract.lastIndexOf("*/"));
                        strExtract = rTrim(strExtract);
                    }
                    else
                    {
                        strExtract = rTrim(strExtract);
                        strExtract = OPEN_COMMENT + 
                        appendSpaces(strExtract,maxLength - lineLength[index]) + CLOSE_COMMENT;
                    }
                
                    // Delimiters go only between lines; the last line's delimiter stays in the
                    // document because the multi-line replace below stops before it.
                    if(i < endLine )
                    {
                        oBuffer.append(strExtract + oDocument.getLineDelimiter(i-1));
                    }
                    else
                    {
                        oBuffer.append(strExtract);
                    }
                
                     index ++;
                }
            }
            
            String strExtract = oBuffer.toString();
            
            // For several lines, the replaced range runs from the start of the first line to the
            // end of the last line's text, excluding its delimiter.
            if(startLine != endLine)
            {
                int length = oDocument.getLineOffset(endLine-1) + oDocument.getLineInformation(endLine-1).getLength()  - 
                oDocument.getLineOffset(startLine - 1);

                oDocument.replace(oDocument.getLineOffset(startLine - 1),length,strExtract);
            }
            else
            {
                // getLineLength includes the delimiter, so a single line is replaced whole and its
                // delimiter is appended back; the document's last line has none.
                if(oDocument.getLineDelimiter(startLine - 1) != null)
                {
                    oDocument.replace(oDocument.getLineOffset(startLine-1),oDocument.getLineLength(startLine - 1),
                            strExtract + oDocument.getLineDelimiter(startLine - 1));
                }
                else
                {
                    oDocument.replace(oDocument.getLineOffset(startLine-1),oDocument.getLineLength(startLine - 1),
                            strExtract);
                }
            }
        }
        catch(BadLocationException e)
        {
        }
        try
        {
            // Selects from the start of the first selected line through the end of the last one,
            // including its delimiter.
            int offset = oDocument.getLineOffset(startLine - 1);
            int len = oDocument.getLineOffset(endLine - 1) - offset + oDocument.getLineLength(endLine-1);
            selectAndReveal(offset, len);
        }
        catch(BadLocationException e)
        {
        }
    }
    
    
    /**
     * @param strText line text
     * @return true when the first opening marker is closed only by the final closing marker,
     * counting nested comments
     */
    private boolean isWholeLineComment(String strText)
    {
        String s = strText.trim();
        int depth = 0;
        for(int i = 0; i < s.length() - 1; i++)
        {
            if(s.startsWith(OPEN_COMMENT, i))
            {
                depth++;
                i++;
            }
            else if(s.startsWith(CLOSE_COMMENT, i))
            {
                depth--;
                i++;
                if(depth <= 0 && i < s.length() - 1)
                    return false;
            }
        }
        return depth == 0;
    }

    /**
     * @param strText  String to append space
     * @param count Number of spaces
     * @return String with specified number of spaces appended
     */
    private String appendSpaces(String strText, int count)
    {
        StringBuffer sb = new StringBuffer(strText);
        
        for(int i = 0 ; i < count ; i++)
        {
            sb.append(' ');
        }
        
        return sb.toString();
    }

    /**
     * @param strExtract 
     * @return a new string with all trailing space characters removed from the end of the
     * incoming String
     */
    private String rTrim(String strExtract)
    {
        // Scans back over the space character only, so tabs and other whitespace are kept; an
        // empty or all-space string yields the empty string.
        int strLength = strExtract.length() - 1;
        
        for(;strLength >= 0 && strExtract.charAt(strLength) == ' ';strLength--)
        ;
        
        if(strLength < 0)
            return "";
        
        
        return strExtract.substring(0,strLength+1);
    }
    
}
