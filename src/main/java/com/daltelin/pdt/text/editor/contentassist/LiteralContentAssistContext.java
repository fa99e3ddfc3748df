/*
 * Context used when the caret is inside a literal. The context word is the literal's text from
 * just after its opening character up to the caret, cut to what follows the last '<' or ','.
 * validMatch trims the prefix in a similar way and drops one leading quote before a
 * case-insensitive starts-with test. When the partition cannot be read, the superclass word rules
 * apply instead.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.text.editor.AbstractOESourceViewerConfiguration;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;

/**
 * ContentAssistContext for literals. That is for creating the proposals when the caret is inside a
 * literal.
 */
public class LiteralContentAssistContext extends ContentAssistContext
{
  public LiteralContentAssistContext(ITextViewer textViewer, AbstractOESourceViewerConfiguration conf,
      int documentOffset)
  {
    super(textViewer, conf, documentOffset);
  }

  public LiteralContentAssistContext(String fullFilename, IDocument doc, int documentOffset)
  {
    super(fullFilename, doc, documentOffset);
  }

  protected String findLastCompoundWord() throws BadLocationException
  {
    String contextWord = "";
    ITypedRegion partition;
    try
    {
      // regionOffset is where the enclosing partition starts, and the +1 skips its opening
      // character: a literal starting at 10 with the caret at 15 reads doc.get(11, 4).
      partition = ((IDocumentExtension3)doc).getPartition("__abl_partitioning", documentOffset, false);
      int regionOffset = partition.getOffset();
      if (documentOffset > regionOffset)
      {
        contextWord = doc.get(regionOffset+1, documentOffset-regionOffset-1);
      }
      else
      {
        contextWord = super.findLastCompoundWord();
      }
      int lt = contextWord.lastIndexOf('<');
      int cm = contextWord.lastIndexOf(',');
      // The later of the two separators is used: "a<b,cu" becomes "cu"; with neither present the
      // word is kept whole.
      int ind = (cm > lt) ? cm : lt;
      if(ind != -1)
      {
        contextWord = contextWord.substring(ind+1);
      }
    }
    catch (BadPartitioningException e)
    {
      // Partitioning failures fall back to ordinary word detection instead of propagating.
      contextWord = super.findLastCompoundWord();
    }
    catch (BadLocationException e)
    {
      contextWord = super.findLastCompoundWord();
    }
    return contextWord;
  }

  public boolean validMatch(String name)
  {
    if (name == null)
    {
      return false;
    }

    if (needsPrefix())
    {

      String prefix = getPrefix();
      int lt = prefix.lastIndexOf('<');
      int cm = prefix.lastIndexOf(',');
      int ind = (cm > lt) ? cm : lt;
      // Trimming happens only when a '<' is present, and it cuts at the later separator: "<a, Na"
      // gives " Na" and then "Na" once leading whitespace is removed.
      if (lt != -1)
      {
        prefix = prefix.substring(ind+1);
        prefix = prefix.replaceAll("^\\s+", "");
      }

      if (prefix != null)
      {
        // One leading double or single quote is removed, so "'Na" matches "NAME".
        if (prefix.startsWith("\"") || prefix.startsWith("'"))
        {
          prefix = prefix.substring(1);
        }
        return (name.toUpperCase().startsWith(prefix.toUpperCase()));
      }
      else
      {
        return true;
      }
    }
    // When no prefix is required, every non-null name is accepted.
    return true;
  }

}
