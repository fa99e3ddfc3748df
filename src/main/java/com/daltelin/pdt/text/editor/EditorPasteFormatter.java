package com.daltelin.pdt.text.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;

public class EditorPasteFormatter
{
    ISourceViewer viewer;
    
    public EditorPasteFormatter(ISourceViewer viewer) {
      this.viewer = viewer;
    }
    
    /**
     * Rewrites the pasted text from what sits before the caret on its line: after a comma, line
     * breaks become ", "; after other text they become spaces; on an otherwise blank prefix each
     * line is re-indented with that prefix.
     */
    public String format (int pos, String txt) throws BadLocationException {
      IDocument doc = viewer.getDocument();
      
      int iLine = doc.getLineOfOffset(pos);
      // get the whole line
      String cLine = doc.get(doc.getLineOffset(iLine), doc.getLineLength(iLine));
      // get the characters before the cursor
      String cPre = cLine.substring(0, pos - doc.getLineOffset(iLine));
   
      int type = 0;
      // scan backward from the cursor, skipping whitespace,
      // and look for the comma
      for (int i=cPre.length(); (--i)>=0;) {
        char c = cLine.charAt(i);
        // ignore whitespace
        if (c == ' ' || c == '\t') {
          continue;
        }
        if (c==',') {
          type = 2;
          break;
        }
        type = 1;
        break;
      }
      
      switch (type) {
        case 2:
          // Example: "a\nb" pasted after "x," becomes "a, b, ".
          txt = txt.replaceAll("\n", ", ") + ", ";
          break;
        case 1:
          txt = txt.replaceAll("\n", " ") + " ";
          break;
        case 0:
          // if there are embedded new lines then we need to indent them
          // with the actual line indentation
          txt = txt.replaceAll("\n", "\n" + cPre) + "\n" + cPre;
          break;
      }
      return txt;
    }
}
