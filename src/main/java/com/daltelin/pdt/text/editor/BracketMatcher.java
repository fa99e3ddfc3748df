/*
 * Finds the partner of the character or keyword at the caret for the source viewer's pair
 * highlighting. When the character before the caret is a bracket, brace or parenthesis, the
 * partner is found by scanning the document text and counting nesting. Quotes are resolved from
 * the string token the AST places at the caret. Other caret positions go through the AST: keywords
 * in CODE_BLOCKS, and children of a PROPERTY__METHOD, map to a related node through
 * getMatchingBlockNode. AST lookups run only while astAvailable is set, which reconcile callbacks
 * clear before reconciliation and set on a level 8 event. install must attach a viewer before
 * match returns anything.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.text.reconciler.ABLReconcileEvent;
import com.daltelin.pdt.text.reconciler.IABLReconcilingListener;

import java.util.Arrays;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

/**
 * Utility for matching brackets and braces
 */
public class BracketMatcher implements ICharacterPairMatcher, IABLReconcilingListener {
	

    /**
     * Quotes appear in both arrays, so they count as opening and closing at once, and
     * getTargetChar maps each quote to itself.
     */
    private static final char[] OPEN_BRACKETS = { '{', '[', '(','"','\'' };
    private static final char[] CLOSE_BRACKETS = { '}', ']', ')', '"','\''};

    /**
     * Token types for which match looks up a related block node.
     */
    private static final int[] CODE_BLOCKS = {
            ProgressParserTokenTypes.DO,
            ProgressParserTokenTypes.CLASS,
            ProgressParserTokenTypes.FINALLY,
            ProgressParserTokenTypes.CATCH,
            ProgressParserTokenTypes.FOR,
            ProgressParserTokenTypes.REPEAT,
            ProgressParserTokenTypes.CASE,
            ProgressParserTokenTypes.FUNCTION,
            ProgressParserTokenTypes.PROCEDURE,
            ProgressParserTokenTypes.METHOD,
            ProgressParserTokenTypes.CONSTRUCTOR,
            ProgressParserTokenTypes.DESTRUCTOR,
            ProgressParserTokenTypes.IF,
            ProgressParserTokenTypes.THEN,
            ProgressParserTokenTypes.ELSE,
            ProgressParserTokenTypes.END,
            ProgressParserTokenTypes.SET,
            ProgressParserTokenTypes.GET,
    };

    static {
        // Arrays.binarySearch in match only gives defined results on a sorted array, and the
        // constants need not ascend in declaration order.
        Arrays.sort(CODE_BLOCKS);
    }

    /**
     * Set by install and cleared by uninstall or dispose; match returns null while it is null.
     */
    private OESourceViewer viewer;
    /**
     * Returned unchanged by getAnchor; nothing in this class assigns it.
     */
    int rightleft = 1;

    public BracketMatcher() {
        super();
    }
    
    
    /**
     * Expects the caret just after the character to match. Returns a one-character region at the
     * partner, or null when none is found.
     */
    private IRegion getMatchingBracketLocation(int caretOffset) throws BadLocationException
    {

        IDocument document = viewer.getDocument();

        // the character just before the current offset reference point
        char c = document.getChar(caretOffset - 1);

        char targetChar = getTargetChar(c);
        
        if(targetChar == '\'' || targetChar == '\"') { // search for the strings using AST
            IASTNode sourceASTNode = locateASTNode(caretOffset);
            if (sourceASTNode == null){
                return null;
            }
            String token = sourceASTNode.getText();
            // The token at the caret must start with the typed quote; otherwise its delimiters are
            // not paired.
            if (token.charAt(0) != c && token.charAt(0) != targetChar){
                return null;                
            }            
            
            // For a string token with start position 11 and length 5, caret 11 is below 12 and
            // gives the region at 11 + 5 - 2 = 14. Caret 12 or any later caret gives 10, one below
            // the start position.
            int startPosition = sourceASTNode.getStartPosition();
            
            // the following complexity deals with the selection of the bracket closest to the current caret position            
            if (caretOffset < (startPosition + 1)){// this is a match start position as the user has hit end when typing the rightmost quote of the string
                startPosition = sourceASTNode.getStartPosition() + sourceASTNode.getLength() - 2;
            }else if (caretOffset == (startPosition + 1))
            {// the user has selected the end before the start
                startPosition = sourceASTNode.getStartPosition() - 1;
            }else
            {// start
                startPosition = sourceASTNode.getStartPosition() - 1;
            }
            
            return new Region(startPosition, 1);            
            
        }else{
            if ( isMatchableBracket(c) )
            {
                int endCharPos = 0;
    
                // The scan runs forward from the caret, that is from the character after the
                // bracket. Each repeat of the same bracket raises the depth and each partner
                // lowers it. In (a(b)c) with the caret at 1, the depth is 2 at offset 2, 1 at 4
                // and 0 at 6, giving the region (6, 1).
                if (c == '(' || c == '[' || c == '{')
                {
                    int count = 1;
                    endCharPos = caretOffset;
                    for (; endCharPos < document.getLength(); endCharPos++)
                    {
                        if (document.getChar(endCharPos) == targetChar)
                        {
                            count--;
                        }
                        else if (document.getChar(endCharPos) == c)
                        {
                            count++;
                        }
    
                        if (count == 0)
                            break;
    
                    }
                    // Reaching the document end with a nonzero count falls through to null.
                    if (count == 0)
                    {
                        return new Region(endCharPos, 1);
                    }
                }
                else if (c == ')' || c == ']' || c == '}')
                {
                    // Mirrors the forward scan. In (a(b)c) with the caret at 7, the depth is 2 at
                    // offset 4, 1 at 2 and 0 at 0, giving (0, 1).
                    int startCharPos = 0;
                    int count = 1;
                    // Caret position is next to the bracket/brace so looking for
                    // character at document one less than the caret location
                    for (startCharPos = caretOffset - 2; startCharPos > -1; startCharPos--)
                    {
    
                        if (document.getChar(startCharPos) == targetChar)
                        {
                            count--;
                        }
                        else if (document.getChar(startCharPos) == c)
                        {
                            count++;
                        }
    
                        if (count == 0)
                            break;
    
                    }
                    if (count == 0)
                    {
                        return new Region(startCharPos, 1);
                    }
                }
            }else{
                return null;
            }
        }
        return null;

    }
    private IASTNode locateASTNode(int caretOffset)
    {
        // Returns null until a level 8 reconciliation has completed since the last
        // aboutToBeReconciled, so the tree is not read while it is being rebuilt.
        if(astAvailable){
            IDocument document = this.viewer.getDocument();
            if (document == null)
                return null;
            ICompilationUnit cUnit = null;
            cUnit = ASTManager.getASTManager().getAST(document, -1L);
            if (cUnit == null)
                return null;

            // the AST node at the caret position
            return cUnit.locateNode(caretOffset, 1, false);
        }else
        {
            return null;
        }
    }
    /**
     * Returns '0' for a character in neither bracket array, which isMatchableBracket never
     * accepts.
     */
    private char getTargetChar(char c)
    {
        if (isOpenBracket(c))
        {
            switch (c)
            {
                case '{':
                    return '}';
                case '(':
                    return ')';
                case '[':
                    return ']';
                case '\'':
                    return '\'';
                case '"':
                    return '\"';
                    
            }
        }
        else if (isCloseBracket(c))
        {
            switch (c)
            {
                case '}':
                    return '{';
                case ')':
                    return '(';
                case ']':
                    return '[';  
                case '\'':
                    return '\'';  
                case '"':
                    return '\"';
            }
        }
        return '0';
    }

    private boolean isMatchableBracket(char c)
    {
        if (isOpenBracket(c) || isCloseBracket(c))
        {
            return true;
        }
        return false;
    }

    private boolean isOpenBracket(char c)
    {
        for (int i = 0; i < OPEN_BRACKETS.length; i++)
        {
            if (c == OPEN_BRACKETS[i])
            {
                return true;
            }
        }
        return false;
    }

    private boolean isCloseBracket(char c)
    {
        for (int i = 0; i < CLOSE_BRACKETS.length; i++)
        {
            if (c == CLOSE_BRACKETS[i])
            {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private IASTNode getMatchingBlockNode(IASTNode retNode)
    {
        IASTNode targetNode = null;

        IASTNode parentNode = retNode.getParent();

        IStatement parentStatement = retNode.getContainingStatement();
        // Statement type END__STATEMENT takes its target from the first child of the parent block, stepping
        // past or into the node types handled below.
        if (parentStatement.getStatementType() == ProgressParserTokenTypes.END__STATEMENT)
        {

            targetNode = ((IASTNode)parentStatement.getParentBlock()).getFirstChild1();
            if (targetNode.getType() == ProgressParserTokenTypes.BLOCK__LABEL)
            {
                targetNode = targetNode.getNextSibling1();
            }
            else if (targetNode.getType() == ProgressParserTokenTypes.IDENTIFIER)
            {
                targetNode = targetNode.getFirstChild1();
            }
        }
        else if (retNode.getType() == ProgressParserTokenTypes.IF)
        {
            // IF, THEN and ELSE point at siblings under their shared parent. Following the matches
            // leads from IF to THEN, from THEN to ELSE or, when there is no ELSE, back to IF, and
            // from ELSE to IF.
            targetNode = parentNode.getChild(ProgressParserTokenTypes.THEN);
        }
        else if (retNode.getType() == ProgressParserTokenTypes.THEN)
        {
            targetNode = parentNode.getChild(ProgressParserTokenTypes.ELSE);

            if (targetNode != null)
            {
                // found the matching block directly
            }
            else
            {
                targetNode = parentNode.getChild(ProgressParserTokenTypes.IF);
            }
        }
        else if (retNode.getType() == ProgressParserTokenTypes.ELSE)
        {
            targetNode = parentNode.getChild(ProgressParserTokenTypes.IF);
        }
        else
        {
            // Uses the statement itself when it is a block, else its enclosing block. Each pass
            // overwrites targetNode, so the result is the first child of the block's last child
            // statement, or null when the block has none.
            IBlockStatement blockStatement = parentStatement instanceof IBlockStatement? 
        	    (IBlockStatement)parentStatement : parentStatement.getParentBlock();
        	    
        	// brute-force method to search for matching block 
        	for(IStatement stmt = blockStatement.getFirstChildStatement(); stmt != null; stmt = stmt.getNextStatement())
        	{
        	    targetNode = ((IASTNode)stmt).getFirstChild1();  
        	}
        	
        }

        return targetNode;
    }

    /**
     * Removes target references. This implementation of IcharacterPairMatcher does not
     * maintain any internal state so there is no need to do anything here.
     */
    public void clear()
    {
        // no internal state to be cleared.
    }

    /**
     * Detaches from reconcile notifications as uninstall does; afterwards match returns null until
     * install runs again.
     */
    public void dispose()
    {
        if (viewer != null)
        {
            viewer.removeReconcileListener(this);
            viewer = null;
        }
    }

    public int getAnchor()
    {
        return rightleft;
    }

    @Override
    public IRegion match(IDocument doc, int offset)
    {
        // called from within jface code
        if (viewer == null)
            return null;

        // No character precedes offset 0, and both matching paths read the character before
        // offset.
        if (offset <= 0)
            return null;
        IASTNode matchingNode = null;
        try
        {
            char c = doc.getChar(offset - 1);
            if (isMatchableBracket(c))
            {
                return getMatchingBracketLocation(offset);
            }
            else
            {
                IASTNode retNode = locateASTNode(offset);
                if (retNode == null)
                    return null;
                // Block matching applies only to node types in CODE_BLOCKS or to children of a
                // PROPERTY__METHOD parent.
                if (Arrays.binarySearch(CODE_BLOCKS, retNode.getType()) > -1)
                {
                    matchingNode = getMatchingBlockNode(retNode);
                }
                else if (retNode.getParent() != null && retNode.getParent().getType() == ProgressParserTokenTypes.PROPERTY__METHOD)
                {
                    matchingNode = getMatchingBlockNode(retNode);
                }
                if (matchingNode == null)
                {
                    return null;
                }
                // The region starts one below the node's start position and spans only the keyword
                // token, not the whole block.
                return new Region(matchingNode.getStartPosition() - 1,
                        matchingNode.getTokenLength());
            }
        }
        catch (Exception e)
        {
            // Any exception, including a BadLocationException from an offset past the document
            // end, is logged and null is returned.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * False until the first level 8 reconciliation, so no AST lookups happen before then.
     */
    private boolean astAvailable = false;

    @Override
    public void aboutToBeReconciled()
    {
        // Cleared before reparsing so positions from the old tree are not used while it is out of
        // date.
        astAvailable = false;
    }

    /**
     * Events at other levels leave the flag as aboutToBeReconciled left it.
     */
    @Override
    public void reconciled(ABLReconcileEvent event)
    {
        // the AST is only used once reconciliation has reached this level
        if (event.dlevel == 8)
        {
            astAvailable = true;
        }
    }

    /**
     * A null viewer is ignored; otherwise the matcher keeps the viewer and registers for its
     * reconcile events.
     */
    public void install(OESourceViewer sourceViewer)
    {
        if (sourceViewer != null)
        {
            viewer = sourceViewer;
            sourceViewer.addReconcileListener(this);
        }
    }

    /**
     * Does the same as dispose.
     */
    public void uninstall()
    {
        if (viewer != null)
        {
            viewer.removeReconcileListener(this);
            viewer = null;
        }
    }
}
