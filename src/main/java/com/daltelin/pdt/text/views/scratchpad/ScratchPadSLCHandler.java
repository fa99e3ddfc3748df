/*
 * Toggles "//" line comments on every line touched by the selection in the ABL scratchpad's
 * current tab. The handler finds the open scratchpad view and passes it to the worker method. The
 * first pass reads every selected line to choose whether to comment or uncomment. The second pass
 * rebuilds those lines into one buffer, and a single replace writes the buffer back.
 */
package com.daltelin.pdt.text.views.scratchpad;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler to perform Source->SingleLineComment in ABLScratchpad.
 * 
 */
public class ScratchPadSLCHandler extends AbstractHandler
{
    /*
     * Toggles single line comments in the active scratchpad view.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // findView gives null when the scratchpad is not open, and the instanceof check below then
        // returns without any edit.
        IViewPart view = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().findView("com.daltelin.pdt.text.views.ABLScratchPad");
        performSingleLineComment(view);
        return null;
    }

    /**
     * Performs SingleLine comment in ABLScratchPad.
     * 
     * @param view
     */
    private void performSingleLineComment(IViewPart view)
    {
        if (!(view instanceof ABLScratchPad))
        {
            return;
        }
        ABLScratchPad ablview = null;
        ablview = (ABLScratchPad) view;
        // The selection and the document are both taken from the current tab's viewer, so the line
        // numbers refer to that tab's text.
        TextSelection otselection = (TextSelection) ablview.getSourceViewer(ablview.getCurrentTab())
        .getSelection();
        int startLine = otselection.getStartLine();
        int endLine = otselection.getEndLine();
        IDocument oDocument = ablview.getSourceViewer(ablview.getCurrentTab()).getDocument();
        StringBuffer oBuffer = new StringBuffer("");
        int offset = 0;
        // Uncommenting happens only if every selected line starts with "//" after trimming. For
        // lines "//a" and "b", the result is "////a" and "//b".
        boolean uncomment = true;
        for (int i = startLine; i <= endLine; i++)
        {
            try
            {
                offset = oDocument.getLineOffset(i);
                String strmsg = oDocument.get(offset, oDocument.getLineLength(i));
                if (strmsg != null)
                {
                    // Trimming lets indented comments such as "  //x" count as commented.
                    strmsg = strmsg.trim();
                    boolean commentfound = strmsg.startsWith("//");
                    if (!commentfound)
                    {
                        uncomment = false;
                    } 
                }
            } catch (BadLocationException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
        }
        for (int i = startLine; i <= endLine; i++)
        {
            try
            {
                offset = oDocument.getLineOffset(i);
                String strmsg = oDocument.get(offset, oDocument.getLineLength(i));
                if(!uncomment)
                {
                    // The prefix goes at column 0, ahead of any indentation. getLineLength
                    // includes the line delimiter, so the buffer keeps the original line breaks.
                    strmsg = "//" + strmsg;
                    oBuffer.append(strmsg); 
                }
                else
                {
                    // This removes the first "//" in the line, which for these lines is the
                    // leading one.
                    strmsg = strmsg.replaceFirst("//", "");
                    oBuffer.append(strmsg);                
                }
            } catch (BadLocationException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
        }
        String strmsg = oBuffer.toString();
        try
        {
            // The range runs from the start of the first line to the end of the last line,
            // including its delimiter, so it spans exactly the text read above.
            int length = (oDocument.getLineOffset(endLine) + oDocument.getLineLength(endLine) - oDocument.getLineOffset(startLine));
            oDocument.replace(oDocument.getLineOffset(startLine), length, strmsg);
        } catch (BadLocationException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
    }
}
