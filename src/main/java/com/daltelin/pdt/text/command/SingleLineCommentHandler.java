/*
 * Toggles // line comments over every line touched by the current selection in an OETextEditor. A
 * first pass over those lines decides whether to comment or uncomment, and a second pass builds
 * the replacement text. A single document replace then swaps the whole line range at once.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.editor.OETextEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class SingleLineCommentHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		performToggleComment(HandlerUtil.getActiveEditor(event));
		return null;
	}
	
	/**
	 * This will handle commenting and uncommenting a set of lines
	 * 
	 * @param editorPart
	 */
	private void performToggleComment(IEditorPart editorPart) 
	{
		// Any other kind of editor is ignored without a message.
		if (!(editorPart instanceof OETextEditor))
			return;

		OETextEditor txtEditor = null;

		txtEditor = (OETextEditor) editorPart;

		TextSelection otSelection = (TextSelection) txtEditor
				.getSelectionProvider().getSelection();

		// Line numbers are kept 1-based here and turned back into 0-based indexes with i - 1 for
		// every document call.
		int startLine = otSelection.getStartLine() + 1;
		int endLine = otSelection.getEndLine() + 1;

		IDocument oDocument = txtEditor.getDocument();

		StringBuffer oBuffer = new StringBuffer("");

		int offset = 0;

		boolean uncomment = true;

		// Uncommenting happens only when every line, once trimmed, starts with //. One plain or
		// blank line switches the whole block to commenting, e.g. "  //a" and "b" become "//  //a"
		// and "//b".
		for (int i = startLine; i <= endLine; i++) 
		{
			try 
			{
				offset = oDocument.getLineOffset(i - 1);

				// The line length includes the line delimiter, so the appended lines keep their
				// line breaks.
				String strmsg = oDocument.get(offset,
						oDocument.getLineLength(i - 1));

				if (strmsg != null) {
					strmsg = strmsg.trim();

					boolean commentfound = strmsg.startsWith("//");

					if (!commentfound) {
						uncomment = false;
					}
				}
			} catch (BadLocationException e) {
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
			}
		}

		for (int i = startLine; i <= endLine; i++)
		{
			try {
				offset = oDocument.getLineOffset(i - 1);

				String strmsg = oDocument.get(offset,
						oDocument.getLineLength(i - 1));

				if (!uncomment) 
				{
					strmsg = "//" + strmsg;
					oBuffer.append(strmsg);
				} 
				else 
				{
					// Only the first // is removed, wherever it sits in the line, so leading
					// indentation stays in place.
					strmsg = strmsg.replaceFirst("//", "");
					oBuffer.append(strmsg);
				}
			}
			catch (BadLocationException e) 
			{
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
			}
		}

		String strmsg = oBuffer.toString();

		try 
		{
			// The range runs from the start of the first line to the end of the last line,
			// delimiter included, which is exactly the text read in the loops above.
			int length = oDocument.getLineOffset(endLine - 1)	+ oDocument.getLineLength(endLine - 1) - oDocument.getLineOffset(startLine - 1);
			oDocument.replace(oDocument.getLineOffset(startLine - 1), length,strmsg);
		}
		catch (BadLocationException e)
		{
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.text");
		}
	}

}
