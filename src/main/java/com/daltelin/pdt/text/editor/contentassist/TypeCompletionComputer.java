/*
 * Builds content-assist proposals for packages, types and ABL data-type keywords, adds them to the
 * context and returns a running count. When a constraint has a consumer of type 280, it takes an
 * early path that offers packages and delegate types only, then returns. Otherwise it adds
 * data-type keywords for DATA_TYPE categories and then packages and types. matchingPackage and
 * matchingType filter the candidates, and addTypeProposal picks the proposal class for each type.
 * One count is shared by every phase, and the package and type loops stop once it passes 100.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.analyze.DataConstraintPair;
import com.daltelin.pdt.core.ast.analyze.DataContext;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.ast.analyze.ProposalKind;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 
 * Computes the Type Completion Proposals for a Content Assist Context
 * 
 */
public class TypeCompletionComputer implements IContentAssistComputer {

    /**
     * Fully qualified base type; in the type-280 path, only types for which isInheritedFrom
     * returns true for this name are proposed.
     */
    final String delegateSuperClass = "System.MulticastDelegate";

    @Override
    public int computeProposals( ContentAssistContext context, final ProposalCategory category ) {
        int count = 0;
        String contextWord = context.getContextWord();
        // Turning a null word into "" lets the later equals, startsWith and lastIndexOf calls run
        // without null checks.
        if (contextWord == null)
            contextWord = "";

        // Every later step reads the project's code model, so without a project nothing is
        // proposed and 0 is returned.
        if (context.getProject() == null) {
            return count;
        }

        // when a consumer of type 280 is expected, offer packages and delegate types only
        Set<DataConstraintPair> constraints = new LinkedHashSet<DataConstraintPair>(category.getConstraints());
        // If a consumer of type 280 is found, only packages and delegate types are offered and the
        // method returns early, skipping keywords and ordinary types.
        if (constraints.size() > 0) {

            // The LinkedHashSet copy drops duplicate pairs but keeps their order, so pairs are
            // checked in the category's order.
            for (DataConstraintPair dataConstraintPair : constraints) {
                DataContext[] consumersArray = dataConstraintPair.consumers;
                Set<DataContext> consumers = new LinkedHashSet<DataContext>();

                // Consumers are deduplicated the same way, keeping array order.
                for (DataContext dataContext : consumersArray) {
                    consumers.add(dataContext);
                }

                for (DataContext dataContext : consumers) {
                    // The first type-280 consumer found in any pair ends the method, so later
                    // pairs and consumers are never examined.
                    if (dataContext.getType() == 280) {
                        // With an empty word this path offers no packages, only delegate types.
                        if (!"".equals(contextWord)) {
                            for (IPackageInfo packageInfo : context.getProject()
                                    .getCodeModel().findPackages(contextWord)) {
                                if (matchingPackage(contextWord, packageInfo)) {
                                    count++;
                                    // The overflowing package is not added, but count still
                                    // includes it.
                                    if (count > 100)
                                        break;
                                    context.addProposal(new CodeProposal.Package(context.getContextWordStart(),
                                                                                              context.getContextWordLength(),
                                                                                              packageInfo));
                                }
                            }
                        }

                        // The count from the package loop carries on here. If packages already
                        // pushed it to 101, the first matching type makes it 102 and the method
                        // returns at once, so the returned count can exceed the proposals added.
                        for (ITypeInfo typeInfo : context.getProject().getCodeModel().getAllTypes()) {

                            // The hide-abstract preference is read again for each type; when it is
                            // set, abstract types are skipped before the delegate check.
                            if (context.getPreferenceFetcher().isHideAbstract()) {
                                if (typeInfo.isAbstract()) {
                                    continue;
                                }
                            }
                            // Only subclasses of System.MulticastDelegate are proposed here.
                            if (!typeInfo.isInheritedFrom(delegateSuperClass)) {
                                continue;
                            }
                            // An empty context word lists every delegate type.
                            if (contextWord.equals("") || matchingType(context, contextWord, typeInfo)) {
                                count++;
                                if (count > 100)
                                    return count;

                                addTypeProposal(context, typeInfo);
                            }
                        }
                        return count;
                    }
                }               
            } 
        }

        // add PROGRESS ABL keyword
        if (!context.getPreferenceFetcher().isHideKeyword()) {
            if (category.getProposalType() == ProposalKind.DATA_TYPE) {
                // The names are copied into an ArrayList because a list from Arrays.asList is
                // fixed-size and its remove calls would throw UnsupportedOperationException.
                List<String> dataTypes = new ArrayList<String>(Arrays.asList(context.getDataTypeNames()));
                // When the first token type is VAR, the two handle data types are not offered.
                if (context.getFirstTokenType() == ProgressParserTokenTypes.VAR) {
                    dataTypes.remove("COMPONENT-HANDLE");
                    dataTypes.remove("WIDGET-HANDLE");
                }
                HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();

                for (String dataType : dataTypes) {
                    // validMatch checks each name against the context's own typed text, not
                    // against contextWord.
                    if (context.validMatch(dataType)) {
                        // The help keyword, when present, enriches the proposal; otherwise the
                        // bare name is used.
                        LanguageKeyword keyword = helpManager.getKeyword(dataType, HelpManager.DATATYPE);
                        if (keyword != null) {
                            context.addProposal(new KeywordCompletionProposal(context.getReplaceStart(),
                                                                                           context.getReplaceLength(),
                                                                                           keyword));
                        } 
                        else {
                            context.addProposal(new KeywordCompletionProposal(context.getReplaceStart(),
                                                                                           context.getReplaceLength(),
                                                                                           dataType));
                        }
                        // Keywords raise the count without any cap check. If keywords alone pass
                        // 100, the first matching package or type below makes the loop break
                        // before adding anything.
                        ++count;
                    }
                }
            }
        }

        // Types are offered for TYPE categories, or whenever the user has typed something.
        if (category.getProposalType() == ProposalKind.TYPE || !"".equals(contextWord)) {

            List<IPackageInfo> packages = null;
            // An empty word lists every package in the code model; otherwise the model searches by
            // the word, and matchingPackage still filters the result.
            if (contextWord == null || "".equals(contextWord)) {
                packages = context.getProject().getCodeModel().getPackages();
            }
            else {
                packages = context.getProject().getCodeModel().findPackages(contextWord);
            }
            for (IPackageInfo packageInfo : packages) {
                if (!matchingPackage(contextWord, packageInfo)) {
                    continue;
                }
                // empty package name is a no-no
                if (packageInfo.getName() == null || packageInfo.getName().trim().length() == 0) {
                    continue;
                }

                // The count goes up before the cap check. For example, at count 100 the next
                // package makes it 101, is not added, and ends the package loop.
                count++;
                // Breaking here stops only the package loop; the type loop below keeps adding
                // until its own count check breaks.
                if (count > 100)
                    break;
                context.addProposal(new CodeProposal.Package(context.getContextWordStart(),
                                                                          context.getContextWordLength(),
                                                                          packageInfo));
            }

            // Types are scanned over the whole code model each time, with no search by prefix,
            // unlike the packages above.
            for (ITypeInfo typeInfo : context.getProject().getCodeModel().getAllTypes()) {

                if (context.getPreferenceFetcher().isHideAbstract()) {
                    if (typeInfo.isAbstract()) {
                        continue;
                    }
                }
                if (!matchingType(context, contextWord, typeInfo)) {
                    continue;
                }

                // The count is raised before addTypeProposal runs, so a type it skips as not
                // browsable is still counted.
                count++;
                if (count > 100)
                    break;
                addTypeProposal(context, typeInfo);
            }
        }

        return count;
    }

    /**
     * Case-insensitive prefix match that accepts only the next package level. For prefix "a." it
     * accepts "a.b" but not "a.b.c", because the first dot after the prefix must be the last dot.
     */
    protected static boolean matchingPackage( String prefix, IPackageInfo packageInfo ) {
        // Comparing in upper case makes "A.b" match the prefix "a.".
        boolean match = packageInfo.getName().toUpperCase().startsWith(prefix.toUpperCase());
        // A name without dots that matches the prefix is accepted at once, since there is no
        // deeper level to exclude.
        int lastDot = packageInfo.getName().lastIndexOf('.');
        if (match && lastDot > -1) {
            // The search starts one character before the end of the prefix, so a dot typed as the
            // last prefix character is the one found. For prefix "a" and name "a.b", both nextDot
            // and lastDot are 1, so it matches. An empty prefix gives fromIndex -1, which indexOf
            // treats as 0, so "a.b" matches and "a.b.c" does not (1 versus 3).
            int nextDot = packageInfo.getName().indexOf('.', prefix.length() - 1);
            if (nextDot > -1) {
                match &= (lastDot == nextDot);
            }
        }
        return match;
    }

    protected static boolean matchingType( ContentAssistContext context,
            String prefix,
            ITypeInfo typeInfo ) {
        boolean match = false;
        // The simple name is tried first, so a type whose simple name matches is accepted whatever
        // its package.
        match = context.validMatch(typeInfo.getName());
        if (!match) {
            final String fullName = typeInfo.getFullName();
            // The full name is only tried when prefix and full name have the same number of dot
            // levels.
            if (prefix.lastIndexOf('.') == fullName.lastIndexOf('.')) {
                // The check compares the positions of the last dots. For example, "pkg.Fo" and
                // "pkg.Foo" both have it at index 3, so the full name is tried.
                match = context.validMatch(fullName);
            }
        }
        return match;
    }

    protected boolean addTypeProposal( ContentAssistContext context,
            ITypeInfo typeInfo ) {

        // A null or non-browsable type adds nothing, but the caller has already counted it.
        if (typeInfo != null && typeInfo.isBrowsable()) {
            if (typeInfo.isGeneric()) {
                // Generic types are wrapped in quotes unless USING insertion is on and the file is
                // not an include.
                boolean addUsing = OEPreferences.getBoolean("using.contentAssist");
                IResource resource = context.getResource();
                // A missing resource also falls through to the quoted form.
                if (addUsing && resource != null && !OEProjectUtil.isInclude(resource)) {
                    ICompletionProposal proposal = new TypeUsingProposal(context.getContextWordStart(),
                                                                                      context.getContextWordLength(),
                                                                                      typeInfo);
                    context.addProposal(proposal);
                } 
                else {
                    CodeProposal.GenericType proposal = new CodeProposal.GenericType(context.getContextWordStart(),
                                                                                                  context.getContextWordLength(),
                                                                                                  typeInfo);
                    // The generic proposal is wrapped so that both opening and closing quotes are
                    // inserted around it.
                    QuotedCompletionProposal quotedCompletionProposal = new QuotedCompletionProposal(proposal);
                    quotedCompletionProposal.setInsertCloseQuotes(true);
                    quotedCompletionProposal.setInsertOpenQuotes(true);
                    context.addProposal(quotedCompletionProposal);
                }
            } 
            else {
                IResource resource = context.getResource();
                ICompletionProposal proposal = null;
                // Without a resource there is no file to add a USING statement to, so the plain
                // type proposal is used.
                if (resource == null) {
                    proposal = new CodeProposal.Type(context.getContextWordStart(),
                                                                  context.getContextWordLength(),
                                                                  typeInfo);
                } 
                else {
                    // Include files get the plain type proposal, without USING handling.
                    if (OEProjectUtil.isInclude(resource)) {
                        proposal = new CodeProposal.Type(context.getContextWordStart(),
                                                                      context.getContextWordLength(),
                                                                      typeInfo);
                    } 
                    else {
                        // Unlike the generic branch, this branch does not read the
                        // using.contentAssist preference, so any non-include file gets a
                        // TypeUsingProposal.
                        proposal = new TypeUsingProposal(context.getContextWordStart(),
                                                                      context.getContextWordLength(),
                                                                      typeInfo);
                    }
                }
                context.addProposal(proposal);
            }

        }
        // Always returns true, whether or not a proposal was added.
        return true;
    }
}
