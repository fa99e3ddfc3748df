/*
 * Offers member proposals for a word of the form "object:prefix". createHint tries to replace the
 * object name with a category name, first from the tokens before the caret, then from symbols in
 * scope, then from members of the current code container, and hands the result to
 * helpManager.parseObject. Each returned keyword becomes a HelpCompletionProposal whose hint is
 * the original typed word, so casing follows the user's text rather than the category. The result
 * is -1 when keywords are hidden, the word has no colon, or nothing is found, and 1 otherwise.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;

/**
 * Bootstrap keyword help.
 */
public class LangKeyMemberComputer implements IContentAssistComputer
{
  public static final String TYPE_BUFFER = "BUFFER";
  public static final String TYPE_QUERY  = "QUERY";
  public static final String TYPE_TTABLE = "TEMP-TABLE";
  public static final String TYPE_DATASOURCE = "DATA-SOURCE";
  public static final String TYPE_DATASET = "DATASET";

  HelpManager                helpManager;

  public LangKeyMemberComputer()
  {
    helpManager = HelpPlugin.getDefault().getHelpManager();
  }

  public int computeProposals(ContentAssistContext context, ProposalCategory locator)
  {
    if (context.getPreferenceFetcher().isHideKeyword()) return -1;

    String word = context.getContextWord();
    if (!word.contains(":")) return -1; // object must have : in it

    // Example: with tt known as a temp-table, "tt:Buf" is looked up as "TEMP-TABLE:Buf".
    LanguageKeyword hits[] = helpManager.parseObject(createHint(word, context));

    if (hits.length == 0) return -1;

    for (LanguageKeyword hit : hits)
    {
      HelpCompletionProposal helpCP = new HelpCompletionProposal(context.getReplaceStart(),
          context.getReplaceLength(), hit);
      // The raw word is passed rather than the rewritten hint, so the object part never affects
      // casing.
      helpCP.setHint(word);

      context.addProposal(helpCP);
    }
    return 1;

  }

  /**
   * Create the hint, replacing the object name by its category if it can be determined.
   */
  private String createHint(String word, ContentAssistContext ctx)
  {
    String cat = null;

    // The split is at the first colon, so "a:b:c" gives name "a" and prefix "b:c"; the caller has
    // already ensured that a colon exists.
    int methodStart = word.indexOf(":");
    String name = word.substring(0, methodStart);
    String prefix = word.substring(methodStart+1);

    // first try the tokens, e.g. TEMP-TABLE tt:
    if ( cat == null )
    {
      Token []toks = ctx.getTokens();
      int len = toks.length;
      Token typeTok = null;
      
      if ( len > 0 )
      {
        // Tokens [.., TEMP-TABLE, tt, :] put the type three back from the end, and [..,
        // TEMP-TABLE, tt, :, Na] put it four back. The length guards require more than three or
        // four tokens respectively.
        if ( len > 3 && ":".equals(toks[len - 1].getText()))
          typeTok = toks[len - 3];
        else if ( len > 4 && ":".equals(toks[len - 2].getText()))
          typeTok = toks[len - 4];
      }
      
      if ( typeTok != null )
      {
        // Only BUFFER, QUERY and TEMP-TABLE are recognised from tokens; DATASET and DATA-SOURCE
        // come only from symbols or members.
        String typeText = typeTok.getText().toUpperCase();
        
        if ( LangKeyMemberComputer.TYPE_BUFFER.equals(typeText))
          cat = LangKeyMemberComputer.TYPE_BUFFER;
        else if ( LangKeyMemberComputer.TYPE_QUERY.equals(typeText))
          cat = LangKeyMemberComputer.TYPE_QUERY;
        else if ( LangKeyMemberComputer.TYPE_TTABLE.equals(typeText))
          cat = LangKeyMemberComputer.TYPE_TTABLE;
      }
    }
    
    // try symbols
    if ( cat == null )
    {
      // A child symbol of that name is preferred over a symbol found by the general lookup.
      Symbol sym = ctx.getChildSymbol(name);
      
      if ( sym == null )
        sym = ctx.getSymbol(name);
      
      if ( sym != null )
        cat = getCategory(sym);
    }
    
    // try code elements
    if ( cat == null )
    {
      // try class members
      ICodeContainerInfo codeContainer = ctx.getCodeContainer();

      if (codeContainer != null)
      {
        IMemberInfo[] infos = null;
        
        // Procedures list their members directly; any other container is treated as a type, and
        // the argument true is passed to getAllMembers.
        if ( codeContainer.isProcedure())
          infos = codeContainer.getAllMembers();
        else 
          infos = ((ITypeInfo)codeContainer).getAllMembers(true);

        for (IMemberInfo info : infos)
        {
          // Names match case-insensitively, and a private member counts only when it is declared
          // in the container being edited, with container names compared by
          // equivalentABLIdentifier.
          if (name.equalsIgnoreCase(info.getName())
              && ((info.getAccessMode() != AccessMode.PRIVATE) || CorePdtUtil
                  .equivalentABLIdentifier(info.getCodeContainer().getFullName(), codeContainer
                      .getFullName())))
          {
            cat = getCategory(info);

            // The first matching member with a known category wins; matches that map to no
            // category do not stop the search.
            if (cat != null) break;
          }
        }
      }
    }
    
    // Without a category the typed word is returned unchanged, so parseObject receives the raw
    // object name.
    if (cat != null)
    {
      word = cat + ":" + prefix;
    }

    return word;
  }

  /**
   * Maps the listed symbol kind codes to a category name; any other kind, or a null symbol, gives
   * null.
   */
  private String getCategory(Symbol sym)
  {
    if ( sym == null )
      return null;
    
    switch (sym.getKind())
    {
      case 6:
        return LangKeyMemberComputer.TYPE_BUFFER;
      case 19:
        return LangKeyMemberComputer.TYPE_TTABLE;
      case 28:
        return LangKeyMemberComputer.TYPE_DATASET;
      case 30:
        return LangKeyMemberComputer.TYPE_DATASOURCE;
      case 31:
        return LangKeyMemberComputer.TYPE_QUERY;
    }

    return null;
  }
  
  /**
   * Code-element type codes are numbered independently of symbol kinds, so the same number maps
   * differently here; unlisted types give null.
   */
  private String getCategory(ICodeElementInfo info)
  {
    if ( info == null )
      return null;
    
    switch (info.getType())
    {
      case 13:
        return LangKeyMemberComputer.TYPE_TTABLE;
      case 17:
        return LangKeyMemberComputer.TYPE_QUERY;
      case 19:
        return LangKeyMemberComputer.TYPE_BUFFER;
      case 20:
        return LangKeyMemberComputer.TYPE_DATASET;
      case 21:
        return LangKeyMemberComputer.TYPE_DATASOURCE;
    }

    return null;
  }
}
