/*
 * Builds a completion proposal for a language keyword returned by the help lookup. The keyword's
 * type picks the icon and decides whether " (" is appended on insertion. The text is cased from
 * the keyword-casing preference, or else from the hint the user typed. The display string and the
 * replacement string both go through getKeywordFormatted, so setHint must be called before either
 * is read for hint casing to apply. The extra info shown is the keyword's description, and the
 * priority is the comparator's help-keyword priority.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;
import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

/**
 * Code completion for language keywords.
 * 
 * @see com.daltelin.pdt.text.editor.contentassist.CompletionProposal
 */
public class HelpCompletionProposal extends CompletionProposal
{
  /**
   * Word typed at the caret, such as "obj:Na"; when null and no casing preference is set, the
   * keyword name is used as is.
   */
  private String hint;

  public HelpCompletionProposal(int replacementOffset, int length, LanguageKeyword hit)
  {
    super(replacementOffset, length, hit);
  }

  public String toString()
  {
    return hit.toString();
  }

  public void setHint(String hint)
  {
    this.hint = hint;
  }

  public String getDisplayString()
  {
    return getKeywordFormatted();
  }

  protected String getReplacementString(IDocument document)
  {
    LanguageKeyword keyword = (LanguageKeyword)hit;
    // Example: a FUNCTION named "ENTRY" with the "upper" preference gives "ENTRY (", while other
    // keyword types get no bracket.
    String formatted = getKeywordFormatted();
    // functions and methods get an opening bracket appended
    if ((keyword.getKeywordType() == HelpManager.FUNCTION)
        || (keyword.getKeywordType() == HelpManager.METHOD))
    {
      formatted += " (";
    }
    return formatted;
  }

  /**
   * The casing preference wins over the hint: "lower" or "upper" is applied first, and the hint is
   * consulted only when neither is set.
   */
  protected String getKeywordFormatted()
  {
    String keyword = ((LanguageKeyword)hit).getName();
    if ("lower".equals(OEPreferences.getPreference("keywordCasing")))
    {
      keyword = keyword.toLowerCase();
    }
    else if ("upper".equals(OEPreferences.getPreference("keywordCasing")))
    {
      keyword = keyword.toUpperCase();
    }

    else if (hint != null)
    {
      String memberHint = hint;
      // String.split drops trailing empty strings, so "obj:" yields a single element and falls
      // into the lowercase branch, as does a hint with no colon; with more than two parts
      // memberHint stays the whole hint.
      String[] key = memberHint.split(":");
      if (key.length == 2)
      {
        memberHint = key[1];
      }
      else if (key.length == 1)
      {
        // reference doesn't have member
        return keyword.toLowerCase();
      }

      // The last typed character sets the case of the rest, and the typed prefix is kept verbatim:
      // memberHint "Na" with keyword "NAME" gives "Na"+"me" = "Name", while "NA" gives "NAME".
      char lastChar = memberHint.charAt(memberHint.length() - 1);
      if (Character.getType(lastChar) == Character.UPPERCASE_LETTER)
      {
        keyword = memberHint + keyword.substring(memberHint.length()).toUpperCase();
      }
      else
        keyword = memberHint + keyword.substring(memberHint.length()).toLowerCase();
    }
    return keyword;
  }

  public Image getImage()
  {
    LanguageKeyword keyword = (LanguageKeyword)hit;
    // FUNCTION, METHOD, SYSTEMHANDLE, WIDGET and PREPROCESSOR get their own icon decorated as
    // system elements, the other listed types share the standard node image, and any unlisted type
    // falls through to the superclass image.
    switch (keyword.getKeywordType())
    {
      case HelpManager.STATEMENT:
        return SharedImages.IMAGE_STD_NODE;
      case HelpManager.OPTION:
        return SharedImages.IMAGE_STD_NODE;
      case HelpManager.ATTRIBUTE:
        return SharedImages.IMAGE_STD_NODE;
      case HelpManager.FUNCTION:
        return getDecoratedImage("icons/16/func_obj.gif", OEElementImageDescriptor.SYSTEM);
      case HelpManager.METHOD:
        return getDecoratedImage("icons/16/method_obj.gif", OEElementImageDescriptor.SYSTEM);
      case HelpManager.OBJECTHANDLE:
        return SharedImages.IMAGE_STD_NODE;
      case HelpManager.PHRASE:
        return SharedImages.IMAGE_STD_NODE;
      case HelpManager.SYSTEMHANDLE:
        return getDecoratedImage("icons/16/persistent_handle.gif", OEElementImageDescriptor.SYSTEM);
      case HelpManager.WIDGET:
        return getDecoratedImage("icons/16/widget_handle.gif", OEElementImageDescriptor.SYSTEM);
      case HelpManager.EVENT:
        return SharedImages.IMAGE_STD_NODE;
      case HelpManager.PREPROCESSOR:
        return getDecoratedImage("icons/16/preprocessor.gif", OEElementImageDescriptor.SYSTEM);
    }

    return super.getImage();
  }

  public String getAdditionalProposalInfo()
  {
    return ((LanguageKeyword)hit).getDescription();
  }

  /**
   * @see com.daltelin.pdt.text.editor.contentassist.CompletionProposal#getPriority()
   */
  public int getPriority()
  {
    return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_HELP);
  }

}
