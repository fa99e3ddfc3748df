/*
 * Builds a completion entry for a language keyword hit, where the inserted text, label, help text,
 * icon and sort rank each depend on the hit's runtime type and, for keywords, on the HelpManager
 * keyword type. Inserted text and label both pass through getFormatted, which applies the
 * keywordCasing preference or, failing that, copies the casing of the typed hint. The hint must be
 * set through setHint before text is requested, or hint-based casing does not apply.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.langref.help.LanguageOptionKeyword;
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
public class KeywordCompletionProposal extends CompletionProposal
{
  /**
   * The prefix the user typed; null or empty leaves the keyword's own casing when the preference
   * is neither "lower" nor "upper".
   */
  private String hint;

  public KeywordCompletionProposal(int replacementOffset, int length, Object hit)
  {
    super(replacementOffset, length, hit);
  }

  public void setHint(String hint)
  {
    this.hint = hint;
  }

  public String getDisplayString()
  {
    // The label goes through the same casing as the inserted text, so the list shows what will be
    // inserted.
    return getFormatted(super.getDisplayString());
  }

  /**
   * A hit can be a LanguageKeyword, a LanguageOptionKeyword, a plain String or anything else,
   * which is inserted as its toString.
   */
  protected String getReplacementString(IDocument document)
  {
    LanguageKeyword keyword = null;
    if (hit instanceof LanguageKeyword)
    {
      keyword = (LanguageKeyword)hit;
    }
    else if (hit instanceof LanguageOptionKeyword)
    {
      LanguageOptionKeyword option = (LanguageOptionKeyword)hit;
      // Option keywords are inserted by name only and never get the bracket that functions and
      // methods get.
      return getFormatted(option.getName());
    }
    else if (hit instanceof String)
    {
      return getFormatted((String)hit);
    }
    if (keyword != null)
    {
      String formatted = getFormatted(keyword.getName());
      // functions and methods get an opening bracket appended
      if ((keyword.getKeywordType() == HelpManager.FUNCTION)
          || (keyword.getKeywordType() == HelpManager.METHOD))
      {
        // With keywordCasing "upper", a FUNCTION keyword named "substring" becomes "SUBSTRING (".
        formatted += " (";
      }
      return formatted;
    }
    // Hits of any other type are inserted unformatted, ignoring both the preference and the hint.
    return hit.toString();
  }

  protected String getFormatted(String keyword)
  {
    // The preference is read again for each check, and "lower" or "upper" takes precedence over
    // the hint.
    if ("lower".equals(OEPreferences.getPreference("keywordCasing")))
    {
      keyword = keyword.toLowerCase();
    }
    else if ("upper".equals(OEPreferences.getPreference("keywordCasing")))
    {
      keyword = keyword.toUpperCase();
    }
    else if ((hint != null) && (hint.length() > 0))
    {
      // Only the hint's last character decides the casing: hint "dE" with keyword "define" has
      // last char 'E', so "fine" is upper-cased, giving "dEFINE".
      char lastChar = hint.charAt(hint.length() - 1);
      if (Character.getType(lastChar) == Character.UPPERCASE_LETTER)
      {
        // The typed prefix is kept verbatim and the remainder follows the casing of its last
        // character, e.g. hint "Def" with "DEFINE" gives "Define"; this assumes the keyword is at
        // least as long as the hint.
        keyword = hint + keyword.substring(hint.length()).toUpperCase();
      }
      else
        keyword = hint + keyword.substring(hint.length()).toLowerCase();
    }
    // With no casing preference and no hint, the keyword comes back unchanged.
    return keyword;
  }

  public String getAdditionalProposalInfo()
  {
    LanguageKeyword keyword = null;
    if (hit instanceof LanguageKeyword)
    {
      keyword = (LanguageKeyword)hit;
    }
    else if (hit instanceof LanguageOptionKeyword)
    {
      // Option keywords show only their first description; strings and other hits get no
      // additional info.
      return ((LanguageOptionKeyword)hit).getFirstDescription();
    }
    if (keyword != null)
    {
      return keyword.getDescription();
    }
    return null;
  }

  public Image getImage()
  {
    LanguageKeyword keyword = null;
    if (hit instanceof LanguageKeyword)
    {
      keyword = (LanguageKeyword)hit;
    }
    else if (hit instanceof LanguageOptionKeyword)
    {
      // Option keywords and plain strings share the standard node icon.
      return SharedImages.IMAGE_STD_NODE;
    }
    else if (hit instanceof String)
    {
      return SharedImages.IMAGE_STD_NODE;
    }
    if (keyword != null)
    {
      // Keyword types not listed here drop out of the switch and fall back to the superclass
      // image.
      switch (keyword.getKeywordType())
      {
        case HelpManager.STATEMENT:
          return SharedImages.IMAGE_STD_NODE;
        case HelpManager.OPTION:
          return SharedImages.IMAGE_STD_NODE;
        case HelpManager.ATTRIBUTE:
          return SharedImages.IMAGE_STD_NODE;
        case HelpManager.FUNCTION:
          // Functions, methods, system handles, widgets, events and preprocessor entries take
          // decorated icons from getSystemImage instead of a shared image.
          return getSystemImage("icons/16/func_obj.gif");
        case HelpManager.DATATYPE:
          return SharedImages.IMAGE_DATA_TYPE;
        case HelpManager.METHOD:
          return getSystemImage("icons/16/method_obj.gif");
        case HelpManager.OBJECTHANDLE:
          return SharedImages.IMAGE_STD_NODE;
        case HelpManager.PHRASE:
          return SharedImages.IMAGE_STD_NODE;
        case HelpManager.SYSTEMHANDLE:
          return getSystemImage("icons/16/persistent_handle.gif");
        case HelpManager.WIDGET:
          return getSystemImage("icons/16/widget_handle.gif");
        case HelpManager.EVENT:
          return getSystemImage("icons/16/event_obj.gif");
        case HelpManager.PREPROCESSOR:
          return getSystemImage("icons/16/preprocessor.gif");
      }
    }
    return super.getImage();
  }

  private Image getSystemImage(String name)
  {
    // Decorate all system help image with the same standard decoration image.
    return getDecoratedImage(name, OEElementImageDescriptor.SYSTEM);
  }

  /**
   * The raw hit text is returned with no casing applied, unlike getDisplayString.
   */
  public String toString()
  {
    return hit.toString();
  }

  /**
   * @see com.daltelin.pdt.text.editor.contentassist.CompletionProposal#getPriority()
   */
  public int getPriority()
  {
    // Maps keyword types to ranks 0 to 14; data types come first, while option keywords, strings
    // and unlisted types all share rank 13.
    if (hit instanceof LanguageKeyword)
    {
      LanguageKeyword keyword = (LanguageKeyword)hit;

      // Statements, options, attributes and phrases have no case here, so they take the
      // KW_TYPE_OTHER rank below.
      switch (keyword.getKeywordType())
      {
        case HelpManager.FUNCTION:
          return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_FUNC);

        case HelpManager.DATATYPE:
          return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_DATATYPE);

        case HelpManager.METHOD:
          return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_METHOD);

        case HelpManager.OBJECTHANDLE:
          return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_OBJ_HANDLE);

        case HelpManager.SYSTEMHANDLE:
          return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_SYS_HANDLE);

        case HelpManager.WIDGET:
          return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_WIDGET);

        case HelpManager.EVENT:
          return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_EVENT);

        case HelpManager.PREPROCESSOR:
          return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_PREPROC);
      }
    }
    return CompletionProposalComparator.getKeyWordPriority(CompletionProposalComparator.KW_TYPE_OTHER);
  }

}
