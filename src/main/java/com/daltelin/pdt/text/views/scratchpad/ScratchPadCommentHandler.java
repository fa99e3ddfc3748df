/*
 * Implements a command that toggles block comments over the lines selected in the scratchpad's
 * current tab. A first pass measures every line and decides whether the whole block is already
 * commented. A second pass builds the replacement text, which is written back to the document in a
 * single replace.
 */
package com.daltelin.pdt.text.views.scratchpad;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ScratchPadCommentHandler extends AbstractHandler {

    /**
     * 
     * Execute the scratchpad actions
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // findView returns null when the scratchpad is not open, and the instanceof check in
        // performBlockComment then makes the command do nothing.
        IViewPart view = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().findView("com.daltelin.pdt.text.views.ABLScratchPad");
        performBlockComment(view);
        return null;
    }
    
    /**
     * Toggles block comments on the selected lines: uncomments them if every
     * line is a comment, otherwise comments each line padded to equal width.
     */
    private void performBlockComment(IViewPart view)
    {
        if(!(view instanceof ABLScratchPad))
            return ;
        
        ABLScratchPad ablview = null;
        ablview = (ABLScratchPad) view;
        TextSelection otselection = (TextSelection)ablview.getSourceViewer(ablview.getCurrentTab()).getSelection();
        int startLine = otselection.getStartLine();
        int endLine = otselection.getEndLine();
        
        int i = 0,offSet = 0;
        int index = 0;
        int maxLength = 0;
        boolean uncommentBlock = true;
        
        IDocument oDocument = ablview.getSourceViewer(ablview.getCurrentTab()).getDocument();
        // One slot per selected line; slot k holds the right-trimmed length of line startLine+k
        // for use as padding in the second pass.
        int lineLength[] = new int[endLine - startLine + 1];;
        
        
        for (i = startLine; i <= endLine; i++)
        {
            try
            {
                offSet = oDocument.getLineOffset(i);
                String strExtract = oDocument.get(offSet, oDocument.getLineInformation(i).getLength());
                if (strExtract != null)
                    if (strExtract.trim().length() > 0)
                    {
                        boolean bCommentsFound = isWholeComment(rTrim(strExtract));
                        lineLength[index] = rTrim(strExtract).length();
                        if (!bCommentsFound)
                            uncommentBlock = false;
                    }
                    else
                    {
                        // A blank line forces commenting, so a selection containing blanks is
                        // never uncommented.
                        lineLength[index] = 0;
                        uncommentBlock = false;
                    }
            }
            catch (BadLocationException e)
            {
                lineLength[index] = 0;
                uncommentBlock = false;
            }
            // maxLength is the longest trimmed line; padding to it makes the closing markers line
            // up.
            if (maxLength < lineLength[index])
                maxLength = lineLength[index];
                
            index ++;
        }
        try
        {
            index = 0;
            StringBuffer oBuffer = new StringBuffer("");
            for (i = startLine; i <= endLine; i++)
            {
                offSet = oDocument.getLineOffset(i);
                String strExtract = oDocument.get(offSet, oDocument.getLineInformation(i).getLength());
                if (strExtract != null)
                {
                    Pattern oPattern = Pattern.compile("\\s*/\\*.*?\\*/\\s*");
                    Matcher oMatcher = oPattern.matcher(strExtract);
                   boolean bCommentsFound =  oMatcher.matches();
                if (uncommentBlock && bCommentsFound)
                {
                                strExtract = strExtract.replaceFirst("/\\*", "");
                                strExtract = strExtract.substring(0, strExtract.lastIndexOf("*/"));
                                strExtract = rTrim(strExtract);
                }
                else
                {
                                strExtract = rTrim(strExtract);
                                strExtract = "/*" + appendSpaces(strExtract, maxLength - lineLength[index]) +"*/";
                }
                // Delimiters go only between lines, so the last line's own delimiter is left in
                // the document.
                if (i < endLine)
                        oBuffer.append(strExtract  + oDocument.getLineDelimiter(i));
                else
                    oBuffer.append(strExtract);
                index++;
                }
            }
            String strExtract =  oBuffer.toString();
            if (startLine != endLine)
            {
                // The replaced span runs from the first line's offset to the end of the last
                // line's content, excluding its delimiter, which matches the buffer built above.
                int length = (oDocument.getLineOffset(endLine) + oDocument.getLineInformation(endLine).getLength()) - oDocument.getLineOffset(startLine);
                oDocument.replace(oDocument.getLineOffset(startLine), length, strExtract);
            }
            else
            if (oDocument.getLineDelimiter(startLine) != null)
                oDocument.replace(oDocument.getLineOffset(startLine), oDocument.getLineLength(startLine), strExtract + oDocument.getLineDelimiter(startLine));
            else
                oDocument.replace(oDocument.getLineOffset(startLine), oDocument.getLineLength(startLine), strExtract);
            }
        catch (BadLocationException e)
        {
        		OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        
        
    }

    private boolean isWholeComment(String strText)
    {
        // True only if the trimmed text is one comment, nesting allowed, with nothing outside it.
        String s = strText.trim();
        if (!s.startsWith("/*"))
            return false;
        int depth = 0;
        for (int k = 0; k < s.length() - 1; k++)
        {
            if (s.startsWith("/*", k))
            {
                depth++;
                k++;
            }
            else if (s.startsWith("*/", k))
            {
                depth--;
                k++;
                if (depth == 0)
                    return k == s.length() - 1;
            }
        }
        return false;
    }

    private String appendSpaces(String strText, int count)
    {
          StringBuffer sb = new StringBuffer(strText);
          // A zero or negative count appends nothing and returns the text unchanged.
          for (int i = 0;i < count; i++)
              sb.append(' ');
          return sb.toString();
    }
  
    private String rTrim(String strExtract)
    {
        int strLength = strExtract.length()-1;

    		// Only space characters are stripped, not tabs: "ab  " gives "ab", "ab\t" stays, and "
    		// " gives an empty string.
    		while( strLength >= 0  && strExtract.charAt(strLength) == ' ') 
			{
				--strLength;
		}
		return strLength < 0 ? "" : strExtract.substring(0, strLength+1);
    }

}
