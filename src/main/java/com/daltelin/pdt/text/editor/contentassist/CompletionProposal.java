/*
 * Base for content-assist proposals that replace a document range with text taken from a hit
 * object, whose toString also serves as display text, sort key and help key. apply builds the
 * replacement, puts back preprocessor references that were typed in the range, may close a
 * bracket, and then writes the text only if it differs. validate checks the typed prefix against
 * the replacement, ignoring case, and stretches the range to cover what was typed. Subclasses
 * supply getPriority, which setEffectivePriority can override.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;
import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Our custom completion proposal implementation.
 */
public abstract class CompletionProposal
    implements ICompletionProposal, ICompletionProposalExtension2, Comparable {
  /**
   * Display, ordering, help lookup and the default replacement all call hit.toString(), so a null
   * hit makes them throw.
   */
  protected Object hit;

  // the offsets inside of the document that are to be replaced by this completion
  // proposal
  protected int replacementOffset;
  /**
   * Not fixed after construction: validate resets it to the typed length, so apply then replaces
   * exactly what the user typed.
   */
  protected int replacementLength;

  /**
   * A value of -1 means unset, and any value of 0 or more overrides getPriority.
   */
  private int effectivePriority = -1;

  public CompletionProposal(int replacementOffset, int length, Object hit) {
    // Negative values are rejected, while a length of zero is allowed and means a pure insertion.
    Assert.isTrue(replacementOffset >= 0);
    Assert.isTrue(length >= 0);

    this.replacementOffset = replacementOffset;
    this.replacementLength = length;
    this.hit = hit;
  }

  /*
   * @see ICompletionProposal#apply(IDocument)
   */
  public void apply(IDocument document) {
    try {
      String replacementStr = getReplacementString(document);

      // References are restored before the bracket check so that the check sees the final text.
      replacementStr = addPreprocessors(document, replacementStr, replacementOffset, replacementLength);
      if (shouldAppendBracket(replacementStr)) {
        replacementStr = replacementStr + ")";
      }

      // don't touch the document if it already holds the replacement string
      String originalString = document.get(replacementOffset, replacementLength);
      if (!originalString.equals(replacementStr))
        document.replace(replacementOffset, this.replacementLength, replacementStr);
    } catch (BadLocationException x) {
      // ignore
    }
  }

  protected boolean shouldAppendBracket(String replacementString) {
    // With the bracketing preference on, 'foo(' becomes 'foo()', while 'foo()' and 'foo' stay
    // unchanged.
    return (replacementString.indexOf('(') != -1) && (!replacementString.endsWith(")")) && OEPreferences.isTrue("bracketing");
  }

  public String toString() {
    return hit.toString();
  }

  protected String getReplacementString(IDocument document) {
    return hit.toString();
  }

  /*
   * @see ICompletionProposal#getSelection(IDocument)
   */
  public Point getSelection(IDocument document) {
    // Rebuilds the text as apply does but without the appended ')', so the caret lands before that
    // bracket: offset 10 and 'foo(' give caret 14, inside 'foo()'.
    String replacementStr = addPreprocessors(document, getReplacementString(document), replacementOffset,
        replacementLength);
    return new Point(replacementOffset + replacementStr.length(), 0);
  }

  /*
   * @see ICompletionProposal#getContextInformation()
   */
  public IContextInformation getContextInformation() {

    // Hints stay off unless the 'contextassist' preference is set, and then only the first help
    // entry for the hit's text is shown.
    if (!OEPreferences.isTrue("contextassist")) {
      return null;
    }

    ContextInformation[] hintsList = HelpPlugin.getDefault().getHelpManager().getHelpContext(hit.toString());

    if (hintsList.length == 0)
      return null;
    else
      return hintsList[0];
  }

  /*
   * @see ICompletionProposal#getImage()
   */
  public Image getImage() {
    return null;
  }

  /*
   * @see ICompletionProposal#getDisplayString()
   */
  public String getDisplayString() {
    return hit.toString();
  }

  public int compareTo(Object arg0) {
    // Orders ignoring case by toString, so 'abc' sorts before 'Abd'.
    return this.toString().compareToIgnoreCase(arg0.toString());
  }

  public Object getHit() {
    return hit;
  }

  /*
   * @see ICompletionProposalExtension2#apply(ITextViewer, char, int, int)
   */
  public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
    // Trigger, state mask and offset are ignored, so the range set at construction or by the last
    // validate is used.
    apply(viewer.getDocument());
  }

  /*
   * @see ICompletionProposalExtension2#selected(ITextViewer, boolean)
   */
  public void selected(ITextViewer viewer, boolean smartToggle) {
    // do nothing
  }

  /*
   * @see ICompletionProposalExtension2#unselected(ITextViewer)
   */
  public void unselected(ITextViewer viewer) {
    // do nothing
  }

  /*
   * @see ICompletionProposalExtension2#validate(IDocument, int, DocumentEvent)
   */
  public boolean validate(IDocument document, int offset, DocumentEvent event) {
    // Typing or deleting before the proposal's start invalidates it.
    if (offset < replacementOffset) {
      return false;
    }

    boolean validated = isValidPrefix(getPrefix(document, offset), document);

    // Updated even when validation fails, for example start 10 and caret 13 give length 3, and the
    // max keeps the value at 0.
    replacementLength = Math.max(offset - replacementOffset, 0);

    return validated;
  }

  protected boolean isValidPrefix(String prefix, IDocument document) {
    return isPrefix(prefix, getReplacementString(document));
  }

  protected boolean isPrefix(String prefix, String string) {
    // An empty prefix matches any string, and a null or a prefix longer than the string never
    // matches.
    if (prefix != null && string != null && prefix.length() <= string.length()) {
      String start = string.substring(0, prefix.length());
      return start.equalsIgnoreCase(prefix);
    }
    return false;
  }

  protected String getPrefix(IDocument document, int offset) {
    try {
      int length = offset - replacementOffset;
      // The prefix is empty when the caret is at or before the start, or when the range lies
      // outside the document.
      if (length <= 0) {
        return "";
      }

      return document.get(replacementOffset, length);
    } catch (BadLocationException e) {
      return "";
    }
  }

  protected static Image getDecoratedImage(String key, int flags) {
    ImageRegistry imageRegistry = OEPlugin.getDefault().getImageRegistry();

    if (imageRegistry == null)
      return null;

    // Caches one decorated descriptor per key and flags, so key 'm' with flags 3 is stored as 'm3'
    // and the registry creates and keeps the image.
    String searchKey = key + flags;
    if (imageRegistry.getDescriptor(searchKey) == null) {
      ImageDescriptor descriptor = new OEElementImageDescriptor(SharedImages.getImageDescriptor(key),
          OEElementImageDescriptor.SMALL_SIZE, flags);
      imageRegistry.put(searchKey, descriptor);

    }

    return imageRegistry.get(searchKey);
  }

  public void setEffectivePriority(int priority) {
    effectivePriority = priority;
  }

  public int getEffectivePriority() {
    if (effectivePriority >= 0) {
      return effectivePriority;
    }

    return getPriority();
  }

  /**
   * Default ranking, used when no effective priority has been set.
   */
  public abstract int getPriority();

  /**
   * Add preprocessor Section referenced value to the replacement string.
   * 
   * @param doc the document
   * @param value the replacement string
   * @param offset the offset of the replaced text
   * @param length the length of the replaced text
   * @return the replacement string keeping the preprocessor references of the document
   */
  protected String addPreprocessors(IDocument doc, String value, int offset, int length) {
    try {
      // A range outside the document ends in the catch, which returns value unchanged.
      String actual = doc.get(offset, length);
      if (actual.contains("{") && actual.contains("}")) {

        // Only text holding both braces, in a unit that has a preprocessor block, is processed,
        // and all other input returns value as it is.
        ICompilationUnit cu = ASTManager.getASTManager().getAST(doc, -1);
        if ((cu != null) && (cu.getPPBlock() != null)) {

          PreprocessorBlock block = cu.getPPBlock();

          int start = actual.indexOf("{&");
          int end = actual.indexOf('}');

          if ((start >= 0) && (end >= 0)) {
            StringBuilder buffer = new StringBuilder(actual);

            // Expands references from the innermost outward: each pass takes the first '}' and the
            // nearest '{&' before it, then swaps that span for the trimmed name's value at offset,
            // or drops it when the value is empty, so 'x{&a}' with a = 'bc' becomes 'xbc'.
            while (buffer.length() > 0) {
              int e = buffer.indexOf("}");
              int s = buffer.lastIndexOf("{&", e);

              if ((s < 0) || (e < 0)) {
                break;
              }

              String refName = buffer.substring(s + 2, e);
              refName = refName.trim();

              buffer.delete(s, e + 1);

              String val = block.getValue(refName, offset);
              if ((val != null) && (val.length() != 0)) {
                buffer.insert(s, val);
              }

            }

            String expanded = buffer.toString();
            // The expanded text is searched for in the proposal ignoring case, and at index 0 the
            // typed references replace the expanded part: actual '{&p}x', expanded 'ttx' and value
            // 'ttxyz' give '{&p}xyz'.
            int indx = value.toLowerCase().indexOf(expanded.toLowerCase());

            // If the expanded text can't be matched to the replacement string, the value is kept.

            if (indx == 0) {
              return actual + value.substring(expanded.length());
            } else if (indx == 1) // For quoted names
            {
              // Handles a leading quote character, so a quoted 'ttxyz' yields the quote followed
              // by '{&p}xyz'.
              return value.charAt(0) + actual + value.substring(1 + expanded.length());
            }

            return value;
          }

          return value;
        }

      }

      return value;
    } catch (BadLocationException e) {
      return value;
    }
  }
}
