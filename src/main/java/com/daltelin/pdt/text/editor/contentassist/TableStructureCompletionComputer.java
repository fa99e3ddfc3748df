/*
 * Adds content-assist proposals for table and dataset structures in two passes: first the local
 * symbols, then the members of the current code container. Names taken in the first pass go into a
 * case-insensitive set, so the second pass skips members already offered as locals. The definition
 * currently being written is excluded in both passes. The method returns the number of proposals
 * added, or -1 when the preference hides data structures.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Computes completion proposals for Table Structure and DataSet Structure
 */

public class TableStructureCompletionComputer implements IContentAssistComputer {

    @Override
    public int computeProposals( ContentAssistContext context, ProposalCategory category ) {

        if (context.getPreferenceFetcher().isHideDataStructures()) {
            return -1;
        }

        String currentVarDef = context.getCurrentDefinition();
        // Null becomes "" so the equalsIgnoreCase checks below need no null test.
        currentVarDef = currentVarDef == null ? "" : currentVarDef;

        int count = 0;
        // Case-insensitive order makes "ttCust" and "TTCUST" count as one name when skipping
        // members.
        Set<String> varNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        Collection<Symbol> localSymbols = context.getLocalSymbols();
        for (Symbol symbol : localSymbols) {
            final String name = symbol.getName();
            if (context.isTableStructure(symbol) && context.validMatch(name) && !currentVarDef.equalsIgnoreCase(name)) {
                CodeCompletionProposal proposal = new CodeCompletionProposal(context.getReplaceStart(),
                                                                             context.getReplaceLength(),
                                                                             symbol,
                                                                             false);
                // Only local proposals get the local-buffer priority. Member proposals below keep
                // their default.
                proposal.setEffectivePriority(CompletionProposalComparator.PRIORITY_LOCAL_BUFFER);
                context.addProposal(proposal);
                varNames.add(name);
                count++;
            }
        }

        final ICodeContainerInfo container = context.getCodeContainer();
        // Without a container only the local proposals count.
        if (container == null)
            return count;

        IMemberInfo[] members = null;
        boolean classFile = context.isClassFile();
        // On the class-file path the container must be an ITypeInfo, or the cast fails.
        if (classFile) {
            ITypeInfo typeInfo = (ITypeInfo) container;
            members = typeInfo.getAllMembers(true);
        } 
        else {
            members = container.getAllMembers();
        }
        for (IMemberInfo member : members) {
            if (context.isTableStructure(member) && context.validMatch(member.getName())) {
                // A member is offered if it is declared in this container (compared as ABL
                // identifiers) or if it is not PRIVATE. Private members of other containers are
                // dropped.
                if (CorePdtUtil.equivalentABLIdentifier(member.getCodeContainer().getFullName(), container.getFullName())
                        || member.getAccessMode() != AccessMode.PRIVATE) {
                    String name = member.getName();
                    // if temptable/dataset field defined in local variables, field symbol will find and return prior of the field itself
                    if (!varNames.contains(name) && !currentVarDef.equalsIgnoreCase(name)) {
                        context.addProposal(new Member(context.getReplaceStart(),
                                                                    context.getReplaceLength(),
                                                                    member,
                                                                    true));
                        count++;
                    }
                }
            }
        }

        return count;
    }

}
