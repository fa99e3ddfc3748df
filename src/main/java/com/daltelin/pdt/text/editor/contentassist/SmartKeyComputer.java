/*
 * Turns the key search result in the context into completion proposals. computeProposals first
 * routes each proposal category by its kind: to a CATEGORY_* group, to procedure and path
 * completions, to a name hint, or to the helpers below. Then, unless the hide-keyword preference
 * is on, it passes each keyword through four filters in order and adds one proposal for each
 * syntax keyword found for it. Every result goes through context.addProposal or
 * addCategoryProposals. The returned count covers matched keywords only.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.analyze.DataContext;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.ast.analyze.ProposalKind;
import com.daltelin.pdt.core.ast.analyze.SearchResult;
import com.daltelin.pdt.core.ast.analyze.SearchWord;
import com.daltelin.pdt.core.ast.analyze.SpecialRules;

import java.util.Collection;
import java.util.Set;
import java.util.Stack;

/**
 * Adds keyword and category proposals from the key search result, after filtering keywords that do
 * not fit the current definition statement.
 */
public class SmartKeyComputer implements IContentAssistComputer
{
    @Override
    public int computeProposals(ContentAssistContext context, ProposalCategory proposalCategory)
    {
        // Only the keyword loop raises count. Category proposals, procedure and path completions,
        // VALUE and the name hint add proposals without changing it, so 0 can still come with
        // proposals.
        int count = 0;
        SearchResult result = context.getKeyProposals();
        String word = context.getContextWord();
        
        // A category whose kind matches none of the branches below adds nothing.
        for (ProposalCategory category: result.getProposals())
        {
            // EXPRESSION and SYMBOL_NAME categories share the expression group.
            if ((category.kind == ProposalKind.EXPRESSION)
                    || ( category.kind == ProposalKind.SYMBOL_NAME))
            {
                context.addCategoryProposals(CompletionComputers.CATEGORY_EXPRESSION, category);
            }
            else if ((category.kind == ProposalKind.DATA_TYPE)
                    || ( category.kind == ProposalKind.TYPE))
            {
                // Handle the case "def temp-table tt. " without complaining for 'var' and etc
                if (word.length() == 0 && context.getStatementSize() < 2 && category.kind == ProposalKind.DATA_TYPE && context.getFirstTokenType() != ProgressParserTokenTypes.VAR )
                {
                    // Only DATA_TYPE is skipped, and only when no word is typed, the statement has
                    // fewer than two tokens, and it does not start with VAR. TYPE categories are
                    // never skipped here.
                    continue;
                }
                {
                    // This bare block runs for every category that was not skipped.
                    context.addCategoryProposals(CompletionComputers.CATEGORY_TYPE, category);
                }
            }
            else if( category.kind == ProposalKind.SCHEMA)
            {
                context.addCategoryProposals(CompletionComputers.CATEGORY_DATA_WORD, category);
            }
            else if (category.kind == ProposalKind.PROGRAM_NAME)
            {   
                // Program names get matching procedures, then absolute paths, then procedure
                // folders, in that order.
                context.addMatchingProcedures(false);
                context.addAbsolutePathCompletions();
                context.addProcedureFolders(false);
                
                // also offer the VALUE keyword
                if (!context.getPreferenceFetcher().isHideKeyword())
                {
                    // VALUE is proposed only when keywords are shown and it matches the typed
                    // word.
                    String hit = "VALUE";
                    if (context.validMatch(hit))
                    {
                        context.addProposal(new KeywordCompletionProposal(context.getReplaceStart(), context
                                .getReplaceLength(), hit));
                    }
                }
            }
            else if (category.kind == ProposalKind.NEW_NAME)
            {
                Token[] tokens = context.getTokens();
                String defineType = null;
                // The hint names what is being defined. A VAR statement is called "variable".
                // Otherwise the last token is used, or the second-to-last one when a prefix is
                // being typed.
                if (tokens.length > 0 && tokens[0].getType() == ProgressParserTokenTypes.VAR)
                {
                    defineType = "variable";
                }
                else
                {
                    // Example: tokens DEFINE, BUFFER with no prefix give "BUFFER" and the hint
                    // "Enter a name for BUFFER". Tokens DEFINE, BUFFER, b with a prefix take
                    // tokens[1] and give "name of BUFFER".
                    if (context.needsPrefix() && tokens.length > 1)
                    {
                        defineType = tokens[tokens.length - 2].getText();
                    }
                    else if (tokens.length > 0)
                    {
                        defineType = tokens[tokens.length - 1].getText();
                    }
                }
                // A null or whitespace-only defineType produces no hint at all.
                if (defineType != null && defineType.trim().length() > 0)
                {
                    
                    String hint = "Enter a name for " + defineType;
                    if (context.needsPrefix())
                        hint = "name of " + defineType;

                    // The hint is placed at the document offset with length 0, not over the
                    // replace range used by keyword proposals.
                    DummyCompletionProposal proposal = new DummyCompletionProposal(context
                            .getDocumentOffset(), 0, hint);
                    Stack<DataContext> dataContexts = context.getDataContexts();
                    if (dataContexts != null)
                    {
                        // Example: a stack of two data contexts gives the base priority plus 3. A
                        // null stack leaves the priority unchanged.
                        int size = dataContexts.size();
                        // The hint's priority rises with the depth of the data context, plus one.
                        proposal.setEffectivePriority(proposal.getPriority() + size + 1);
                    }
                    context.addProposal(proposal);
                }
            }
            else if (category.kind == ProposalKind.CONSTANT)
            {
                // CONSTANT categories call addBooleanLiterals, which returns at once when keywords
                // are hidden.
                addBooleanLiterals(context);
            }
            else if (category.kind == ProposalKind.WIDGET_NAME)
            {
                context.addCategoryProposals(CompletionComputers.CATEGORY_WIDGET_NAME, category);
            }
        }
        
        // With keywords hidden, this whole pass is skipped and count stays 0.
        if (!context.getPreferenceFetcher().isHideKeyword())
        {
            for (String key : result.getKeywords())
            {
                // The filters run in this order, and the first one that rejects a key skips it.
                if (!SpecialRules.canShowToken(key))
                {
                    continue;
                }
                if (isInDefinitionSearchWords(key, context.getSearchWords()))
                {
                    continue;
                }

                if(isPackageModifierNotApplicable(key, context))
                {
                    continue;
                }
                 
                if (checkSpecificCaseInNewVar(key, context))
                {
                    continue;
                }
                
                // Only keywords that match the typed word are counted. Each one can add several
                // proposals, one for each syntax keyword returned for it.
                if (context.getDocumentOffset() >= word.length()
                        && context.validMatch(key) && key.length() > 0)
                {
                    // A key counts only if it is non-empty, matches the typed word, and the
                    // document offset is at least the word's length.
                    count ++;
                    
                    // With fewer than two tokens, alias forms are excluded from the keyword
                    // lookup.
                    boolean avoidAlias =  context.getTokens().length < 2;
                    // Each returned object becomes its own proposal. An empty set adds nothing,
                    // but the key has already been counted.
                    Set<Object> langKeywords = context.searchForSyntaxKeywords(key, avoidAlias);
                    for(Object langKeyword: langKeywords)
                    {
                        context.addProposal(new KeywordCompletionProposal(context
                            .getReplaceStart(), context.getReplaceLength(), langKeyword));
                    }
                }
            }
        }
        return count;
    }

    /**
     * Both checks ignore case, and a null key is never filtered here. Example: in "VAR INTEGER x
     * no-", the key NO-UNDO is dropped.
     */
    private boolean checkSpecificCaseInNewVar(String key, ContentAssistContext context)
    {
        // Leaves out "no-undo" in statements starting with VAR and "var" in statements starting
        // with DEFINE.
        if((context.getFirstTokenType() == ProgressParserTokenTypes.VAR ) 
                    && (key != null && key.equalsIgnoreCase("no-undo")) 
                || (context.getFirstTokenType() == ProgressParserTokenTypes.DEFINE ) 
                    && (key != null && key.equalsIgnoreCase("var")))
        {
            return true;
        }
        return false;
    }

    private boolean isPackageModifierNotApplicable(String key, ContentAssistContext context)
    {
        // The key comparison is case-sensitive, so only these exact upper-case spellings reach the
        // package test.
        if(key.equals("PACKAGE-PROTECTED") || key.equals("PACKAGE-PRIVATE"))
        {
            String packageName = context.isClassFile()? context.getTypeInfo().getPackageName() : null;
            // Package-level modifiers are offered only in a class file whose package name is
            // non-empty.
            return packageName == null || packageName.isEmpty()? true : false;
        }
       return false;
    }

    /**
     * Hides a visibility modifier when one is already present, ABSTRACT or STATIC when either is
     * already present, and every other keyword once OVERRIDE appears.
     */
    private boolean isInDefinitionSearchWords(String key, SearchWord[] searchWords)
    {   
        String[] visibilitymodifiers = new String[]{"PRIVATE", "PACKAGE-PRIVATE", "PROTECTED", "PACKAGE-PROTECTED", "PUBLIC"};
        String[] absstatic  = new String[]{"ABSTRACT", "STATIC"};
        
        boolean isPubPriPro = key.equals("PRIVATE") || key.equals("PACKAGE-PRIVATE") || key.equals("PROTECTED") || key.equals("PACKAGE-PROTECTED") || key.equals("PUBLIC");
        boolean isAbsStat = key.equals("ABSTRACT") || key.equals("STATIC");
        
        if(isPubPriPro)
        {
            // A modifier found in any search word hides all five, so a PUBLIC already typed also
            // hides PRIVATE. This loop tests with containsActualValue, while the two loops below
            // use contains.
            for(SearchWord sw: searchWords)
            {
                for(String vm:visibilitymodifiers)
                {
                    if(sw.containsActualValue(vm))
                    {
                        return true;
                    }
                }
            }
            
            return false;
            
        }
        
        if(isAbsStat)
        {
            for(SearchWord sw: searchWords)
            {
                for(String vm:absstatic)
                {
                    if(sw.contains(vm))
                    {
                        return true;
                    }
                }
            }
            
            return false;
            
        }
        
        // Only keys outside both groups get here, so an OVERRIDE already present hides every
        // remaining keyword, OVERRIDE included.
        for(SearchWord sw: searchWords)
        {
            if(sw.contains("OVERRIDE"))
            {
                return true;
            }
        }
       return false;
    }
    
    private void addBooleanLiterals(ContentAssistContext context)
    {
        if (context.getPreferenceFetcher().isHideKeyword())
        {
            return;
        }
    }
    
    private void addWidgetSymbols(ContentAssistContext context)
    {
        // Each symbol of an accepted kind whose name matches the typed word becomes a
        // CodeCompletionProposal over the current replace range.
        Collection<Symbol> symbols = context.getAllSymbols();
        for(Symbol sym:symbols)
        {
            // Only symbols of kind 9, 1 or 48 whose names match the typed word are proposed.
            if((sym.getKind() == 9 || sym.getKind() == 1 || sym.getKind() == 48) 
                    && context.validMatch(sym.getName()))
            {
                context.addProposal(new CodeCompletionProposal(
                    context.getReplaceStart(), context.getReplaceLength(),
                    sym, false));
            }
        }
    }

    private void addHanldeSymbols(ContentAssistContext context)
    {
        // Goes through the context's symbols one at a time and adds a proposal for each name that
        // matches, using the same replace range as the keyword proposals.
        Collection<Symbol> symbols = context.getAllSymbols();
        for (Symbol sym : symbols)
        {
            int kind = sym.getKind();
            switch (kind)
            {
                case 1:
                    String type = sym.getType();
                    if ("HANDLE".equalsIgnoreCase(type))
                    {
                    }
                // Kind 1 falls through to the default case, so every matching symbol is proposed
                // whatever its type.
                default:
                    // The match test uses only the symbol's name, not its kind or type.
                    if (context.validMatch(sym.getName()))
                    {
                        context.addProposal(new CodeCompletionProposal(
                                context.getReplaceStart(), context.getReplaceLength(),
                                sym, false));
                    }
            }

        }

    }

    
}
