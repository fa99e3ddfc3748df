/*
 * Offers object-type proposals from the project's code model for the word being typed: first the
 * matching OTM packages, then the matching OTM types. Both loops share one counter, so at most 100
 * proposals are added across packages and types together. The proposal class for a type depends on
 * whether it is generic, on the using.contentAssist preference, and on whether the edited resource
 * is an include file.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class OTMTypeCompletionComputer extends TypeCompletionComputer implements IContentAssistComputer
{       
    public int computeProposals(ContentAssistContext context, ProposalCategory category)
    {
        int count = 0;
        String contextWord = context.getContextWord();
        // No word or no project returns 0 with nothing added.
        if (contextWord == null || "".equals(contextWord))        
            return count;
        
        if (context.getProject() == null)
            return count;
        
        // Only leading whitespace is removed before matching; trailing characters stay part of the
        // word.
        contextWord = contextWord.replaceAll("^\\s+", "");
        
        for (IPackageInfo packageInfo : context.getProject().getCodeModel().findOTMPackages(contextWord))
        {
            if (!matchingPackage(contextWord, packageInfo))
                continue;
            
            ++count;
            // The counter rises before the limit test, so the loop ends with it at 101 after 100
            // additions, and the type loop then stops at its first match.
            if (count > 100)
                break;
            
            context.addProposal(new CodeProposal.Package(context.getContextWordStart(), context.getContextWordLength(), packageInfo));
        }

        for (ITypeInfo typeInfo : context.getProject().getCodeModel().getTypesFromOTM())
        {
            if (!matchingType(context, contextWord, typeInfo))
                continue;
            
            ++count;
            if (count > 100)
                break;
            
            if (typeInfo != null && typeInfo.isBrowsable())
            {                                        
                // A generic type gets a TypeUsingProposal only when the preference is set and the
                // file is not an include. Otherwise its name is inserted with both opening and
                // closing quotes.
                if (typeInfo.isGeneric())
                {
                    boolean addUsing = OEPreferences.getBoolean("using.contentAssist");
                    IResource resource = context.getResource();
                    
                    if (addUsing && resource != null && !OEProjectUtil.isInclude(resource))
                    {                                     
                        ICompletionProposal proposal = new TypeUsingProposal(context.getContextWordStart(), context.getContextWordLength(), typeInfo);
                        context.addProposal(proposal);
                    }
                    else
                    {
                        CodeProposal.GenericType proposal = new CodeProposal.GenericType(context.getContextWordStart(), context.getContextWordLength(), typeInfo);
                        QuotedCompletionProposal qcp = new QuotedCompletionProposal(proposal);
                        qcp.setInsertCloseQuotes(true);
                        qcp.setInsertOpenQuotes(true);
                        context.addProposal(qcp);
                    }
                }
                else
                {       
                    IResource resource = context.getResource();
                    ICompletionProposal proposal = null;
                    // A non-generic type gets a plain type proposal when there is no resource or
                    // the resource is an include file, and a TypeUsingProposal otherwise.
                    if (resource == null)
                        proposal = new CodeProposal.Type(context.getContextWordStart(), context.getContextWordLength(), typeInfo);
                    else if (OEProjectUtil.isInclude(resource))
                        proposal = new CodeProposal.Type(context.getContextWordStart(), context.getContextWordLength(), typeInfo);
                    else
                        proposal = new TypeUsingProposal(context.getContextWordStart(), context.getContextWordLength(), typeInfo);
                    context.addProposal(proposal);
                }
            }
        }

        return count;
    }
}
