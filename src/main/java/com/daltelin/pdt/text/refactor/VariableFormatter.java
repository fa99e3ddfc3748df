/*
 * Produces document edits that line up the AS keyword of variable declarations within each scope
 * of a parsed compilation unit. getFormatChanges starts at the unit's containing scope, and
 * getFormatChangesFromScope walks the nested scopes recursively, collecting each scope's changes.
 * The name and define calculators return empty lists, so only the AS alignment yields edits. A
 * declaration takes part only if it is in the main file, starts inside the selection, and has its
 * name and AS on one line with only whitespace between them.
 */
package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

public class VariableFormatter implements ICodeChangeGatherer {

    @Override
    public DocTextChange[] getFormatChanges(IASTNode cu, IRegion textSelection, IDocument doc) {
        List changes = new ArrayList();
        IScope cuScope = cu.getContainingScope();
        changes.addAll(getFormatChangesFromScope(cuScope, textSelection, doc));
        // The raw list holds only DocTextChange objects, so the cast of the sized array is sound.
        return (DocTextChange[])changes.toArray(new DocTextChange[changes.size()]);
    }

    // Define alignment is not applied; no changes are produced
    private List calculateDefineAlignment(IScope scope, IRegion region, IDocument doc) {
        List changes = new ArrayList();
        return changes;
    }

    /**
     * Produces no changes; the returned list is always empty.
     */
    private List calculateVariableNameAlignment(IScope scope, IRegion region, IDocument doc) {
        List changes = new ArrayList();
        return changes;
    }

    //  ouput is the changes needed to move all of the variable AS flags
    // in the same current scope so that they all line up
    private List calculateVariableAsAlignment(IScope scope, IRegion region, IDocument doc) {
        List changes = new ArrayList();
        List variables =  getVariables(scope);

        VariableDeclarationStatement longestVar = null;
        // The first pass picks the qualifying declaration with the longest name. On equal lengths
        // the earlier one is kept, because only a strictly longer name replaces it.
        for(Iterator iter = variables.iterator(); iter.hasNext(); ) {
            VariableDeclarationStatement variable = (VariableDeclarationStatement)iter.next();
            if(!variable.isTokenInMainFile()) {
                continue;
            }
            if(!testRegion(region, variable)) {
                continue;
            }
            if(!testContinuousToken(variable, doc)) {
                continue;
            }
            if(longestVar == null) {
                longestVar = variable;
            }
            else {
                if(variable.getName().length() > longestVar.getName().length()) {
                    longestVar = variable;
                }
            }
        }

        if(longestVar == null) {
            return changes;
        }

        IASTNode longestAs = longestVar.getChildFirstLevel(ProgressParserTokenTypes.AS);
        IASTNode longestName = longestVar.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);

        if (longestAs == null || longestName == null) {
            return changes;
        }

        // This is the target width of name plus padding, so the longest name gets exactly one
        // space before AS. For example, a longest name of length 10 gives 11.
        int spacesDiff = longestName.getLength() + 1;         

        // The second pass applies the same three filters as the first pass, so only declarations
        // that were measured get edited.
        for(Iterator iter = variables.iterator(); iter.hasNext(); ) {
            VariableDeclarationStatement variable = (VariableDeclarationStatement)iter.next();
            if(!variable.isTokenInMainFile()) {
                continue;
            }
            if(!testRegion(region, variable)) {
                continue;
            }
            if(!testContinuousToken(variable, doc)) {
                continue;
            }           
            IASTNode name = variable.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
            IASTNode as = variable.getChildFirstLevel(ProgressParserTokenTypes.AS);

            if (name == null || as == null) {
                continue;
            }

            // With a width of 11, a name of length 3 gets 8 spaces and the longest name gets 1.
            int spacesCount = spacesDiff - name.getName().length();

            char spaces[] = new char[spacesCount];
            Arrays.fill(spaces, ' ');
            // The replaced region starts one before the name node's start position and spans the
            // distance from the name's start to AS's start. Its contents become the name followed
            // by padding. The same minus-one offset is used when reading the document in
            // testContinuousToken and testForComment.
            changes.add(new DocTextChange(new Position(name.getStartPosition() - 1, as.getStartPosition() - name.getStartPosition()),
                                            name.getName() + String.valueOf(spaces)));            
        }        

        return changes;
    }


    private List getFormatChangesFromScope(IScope scope, IRegion region, IDocument doc) {
        List changes = new ArrayList();
        if(scope == null) {
            return changes;
        }
        // Elements that are not IScope are skipped. Each child subtree is gathered before this
        // scope's own changes, so edits appear depth-first.
        Object childScope[] = scope.getNestedScopes();
        for(int i = 0; i < childScope.length; i++) {
            if(childScope[i] instanceof IScope) {
                changes.addAll(calculateVariableNameAlignment((IScope)childScope[i], region, doc));
                changes.addAll(getFormatChangesFromScope((IScope)childScope[i], region, doc));
                changes.addAll(calculateDefineAlignment((IScope)childScope[i], region, doc));
            }
        }
        changes.addAll(calculateVariableNameAlignment(scope, region, doc));
        changes.addAll(calculateVariableAsAlignment(scope, region, doc));
        changes.addAll(calculateDefineAlignment(scope, region, doc));
        return changes;
    }

    /**
     * A null or empty selection accepts every node. Otherwise the node's start must lie within
     * offset to offset plus length, with both ends included.
     */
    private boolean testRegion(IRegion textSelection, IASTNode node) {
        if(textSelection == null) {
            return true;
        }
        if(textSelection.getLength() < 1) {
            return true;
        }
        if(node.getStartPosition() < textSelection.getOffset()) {
            return false;
        }
        if(node.getStartPosition() > (textSelection.getOffset()+textSelection.getLength())) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when either token is missing, when non-whitespace separates them, when they
     * sit on different lines, or when an offset is out of range.
     */
    private boolean testContinuousToken(VariableDeclarationStatement var, IDocument doc) {
        IASTNode as = var.getChildFirstLevel(ProgressParserTokenTypes.AS);
        IASTNode name = var.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
        if(as == null || name == null) {
            return false;
        }
        if(testForComment(name, as, doc)) {
            return false;
        }
        try {
            if(doc.getLineOfOffset(as.getStartPosition()-1) != doc.getLineOfOffset(name.getStartPosition()-1)) {
                return false;
            }
            else {
                return true;
            }
        }
        catch (BadLocationException e) {
            return false;
        }
    }

    /**
     * Reads the gap between the end of the first node and the start of the second. A result of
     * true, from non-whitespace text or from a bad location, excludes the declaration.
     */
    private boolean testForComment(IASTNode first, IASTNode second, IDocument doc) {
        try {
            int start = (first.getStartPosition()-1) + first.getLength();
            int length = (second.getStartPosition()-1) - start;
            String whitespace = doc.get(start, length);
            return !isWhitespace(whitespace);
        }
        catch (BadLocationException e) {
            return true;
        }
    }

    /**
     * An empty gap counts as whitespace, so adjacent tokens pass.
     */
    private boolean isWhitespace(String whitespace) {
        char[] chars = whitespace.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if(!Character.isWhitespace(chars[i])){
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps only VariableDeclarationStatement elements, in the order the scope reports them.
     */
    private List getVariables(IScope scope) {
        List variables = new ArrayList();
        Object scopedObjects[] = scope.getScopedElements();
        for(int i=0; i < scopedObjects.length; i++) {
            if(scopedObjects[i] instanceof VariableDeclarationStatement) {
                variables.add(scopedObjects[i]);
            }
        }
        return variables;
    }
}
