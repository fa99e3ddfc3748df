/*
 * Computes whitespace-only indentation edits for a region of a parsed document and returns them as
 * one MultiTextEdit. getFormatChanges finds the node covering the region, measures the leading
 * text of the line where that node's statement begins as a base indentation, and walks the node,
 * or the whole compilation unit when no node is found, with the inner StatementVisitor. The
 * visitor records a nesting level for each statement in a map as it enters it, derives each
 * token's level from those stored values, and rewrites only line prefixes that are blank and lie
 * in the selected region. Attached comments are re-indented with their tokens, and include
 * references and preprocessor tokens that share a source token are handled once each.
 */
package com.daltelin.pdt.text.format.gatherer;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.BlockLabel;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.Cast;
import com.daltelin.pdt.core.ast.Comment;
import com.daltelin.pdt.core.ast.CommentGroup;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FieldStatement;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.PreprocessorStatement;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.RunStatement;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TriggerPhrase;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.text.format.FormatterUtil;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.DocumentUtilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Format gatherer to correct indentation changes
 * 
 */
public class IndentationFormatGatherer extends OEFormatGatherer
{
    /**
     * Region being formatted. getFormatChanges sets it before any visit, and indent passes it to
     * FormatterUtil.isValidRegion, so nodes outside it get no edit. It keeps the last region given
     * and is not reset between calls.
     */
    private IRegion textSelection;

    /**
     * Indentation characters
     */
    private String indentChars;

    /**
     * Constructor
     * 
     * @param document The document to be formatted
     * @param options The options for formatting
     */
    public IndentationFormatGatherer(IDocument document, Map<String, String> options)
    {
        super(document, options);
        // Read once, so a later change to the tab preferences does not affect this gatherer. The
        // visitor appends this string once per nesting level, both for tokens and for comments.
        indentChars = getIndentChars();
    }

    /**
     * Utility method to count number of tabs.
     * 
     * @param str
     * @return the number of tab characters in str
     */
    private int countTabs(String str)
    {
        // Counts only '\t' characters. A null string gives 0 through the same path as a string
        // without tabs, and "\t \t" gives 2.
        int cnt = 0;
        if (str != null)
        {
            for (int i = 0; i < str.length(); i++)
            {
                if (str.charAt(i) == '\t')
                {
                    cnt++;
                }
            }
            return (cnt);
        }
        return (cnt);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.pdt.text.format.gatherer.OEFormatGatherer#getFormatChanges(com.daltelin.pdt.core.ast.model.IASTNode,
     *      org.eclipse.jface.text.IRegion)
     */
    public TextEdit getFormatChanges(IASTNode cu, IRegion region)
    {
        // Every edit becomes a child of this one MultiTextEdit. It is returned even when nothing
        // was added. If a BadLocationException ends the walk early, it holds the edits gathered
        // before the failure.
        TextEdit edits = new MultiTextEdit();

        /* checks for valid unit and valid AST */
        try
        {
            IASTNode node = null;
            // Anything that is not an ICompilationUnit, null included, gives the empty edit tree.
            if ((cu != null) && (cu instanceof ICompilationUnit))
            {
                // Finds the node the region falls in. When there is none, the else branch formats
                // the whole unit with no base indentation.
                node = ((ICompilationUnit) cu).locateNode(region.getOffset(), region.getLength());
                if (node != null)
                {
                    /* compute the offset just before the node */
                    int startPosition = node.getStartPosition() - 1;
                    // A node whose start position is below 1 gives a negative offset. No line
                    // prefix can then be measured, so it gets no edits at all.
                    if (startPosition >= 0)
                    {
                        // Must be set before accept runs, because indent reads it for every node
                        // the visitor reaches.
                        textSelection = region;

                        /**
                         * Determine this statement's number of leading tabs and spaces by looking only at this statement's start line.
                         */
                        IASTNode parent;
                        // Climbs from the located node to the nearest node, itself included, that
                        // is the first token on its line. A node in the middle of a line therefore
                        // takes its base indentation from the line where that ancestor begins. If
                        // none qualifies, the loop ends at null and the node's own offset is kept.
                        for (parent = node; (parent != null)
                                && (!DocumentUtilities.isFirstTokenOnLine(document, parent)); parent = parent.getParent())
                            ;
                        String text = "";
                        if (parent != null)
                        {
                            // The ancestor's start gives the offset, using the same
                            // one-before-start convention as for the node.
                            startPosition = parent.getStartPosition() - 1;
                        }
                        IRegion lineinfo = document.getLineInformationOfOffset(startPosition);
                        // Everything from the start of the line up to the measured offset becomes
                        // the base indentation. It is not checked to be whitespace.
                        text = document.get(lineinfo.getOffset(), startPosition - lineinfo.getOffset());
                        int numTabs = 0;
                        int numSpaces = 0;
                        if (text != null)
                        {
                            numTabs = countTabs(text);
                            // Every character that is not a tab counts as a space. A prefix of "
                            // \t \t" gives numTabs 2 and numSpaces 2, and the base indentation is
                            // rebuilt as the tabs followed by the spaces.
                            numSpaces = text.length() - numTabs;
                        }

                        // The measured prefix becomes the visitor's default indentation, which is
                        // prepended to every line it indents. Nesting levels start from 0 on top
                        // of that base.
                        StatementVisitor blockVisitor = new StatementVisitor(edits, numTabs, numSpaces);
                        node.accept(blockVisitor);
                    }
                }
                else
                {
                    textSelection = region;
                    // Without a located node the whole unit is walked with an empty base
                    // indentation, so the levels alone decide each prefix.
                    StatementVisitor blockVisitor = new StatementVisitor(edits, 0, 0);
                    cu.accept(blockVisitor);
                }
            }
        }
        catch (BadLocationException e)
        {
            // The edits gathered before the failure are still returned below.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text", e.getMessage());
        }
        return edits;
    }

    /**
     * Method to return the indentation characters
     * 
     * @return the characters used for one level of indentation
     */
    private String getIndentChars()
    {
        String iChars;

        /* If tab is not to be replaced by spaces, then indent with tabs */
        if (!OEPreferences.isTabReplacedBySpaces())
        {
            // When tabs are kept, one level is a single tab.
            iChars = "\t";
        }
        else
        {
            /* Otherwise, indent with spaces */
            int spaceCount = OEPreferences.getSpacesForTab();

            /* Construct indent characters */
            char[] spaces = new char[spaceCount];
            // With tab replacement on, one level is as many spaces as the tab-width preference, so
            // a width of 4 gives four spaces. A width of 0 gives an empty string, and levels then
            // add nothing beyond the base indentation.
            Arrays.fill(spaces, ' ');
            iChars = new String(spaces);
        }

        return iChars;
    }

    /**
     * Assigns a nesting level to statements as the walk enters them and turns levels into edits as
     * tokens are visited. The preVisit and visit handlers record a statement's level through
     * store. Most postVisit handlers reset nestingLevel to that statement's own stored level once
     * its subtree is done. Token handlers take the containing statement's stored level, adjust it,
     * and call indent, which adds edits to the shared MultiTextEdit.
     */
    private class StatementVisitor extends ASTVisitor
    {
        /**
         * Helper to collect edits
         */
        private TextEdit edits;

        /**
         * Current indentation level
         */
        private int nestingLevel = 0;

        /**
         * This hash table stores the nesting level encountered previously for a given statement.
         */
        private HashMap<IASTNode, Integer> generalHashTable = new HashMap<IASTNode, Integer>();

        /**
         * statement
         */
        IStatement curStatement = null;

        /**
         * The default indentation that should be applied to all lines
         */
        private String defaultIndentation = "";

        /**
         * Last Visited Statement
         */
        private IASTNode lastVisitedStatement;

        /**
         * Holds the last actual token visited
         */
        private IASTNode lastVisitedToken;

        /**
         * Set of tokens that have already had their indent set because they were PP tokens and so have a common source PP token
         */
        private HashSet<IASTToken> ppTokens = new HashSet<IASTToken>();

        /**
         * Constructor
         * 
         * @param edits
         */
        StatementVisitor(TextEdit edits, int numTabs, int numSpaces)
        {
            // All edits from this visitor go into the tree that getFormatChanges returns.
            this.edits = edits;

            /* Set the default indentation */
            if ((numTabs > 0) || (numSpaces > 0))
            {
                // The base indentation is all tabs first, then all spaces. When both counts are 0
                // it stays empty.
                char[] indentation = new char[numTabs + numSpaces];
                if (numTabs > 0)
                {
                    Arrays.fill(indentation, 0, numTabs, '\t');
                }
                if (numSpaces > 0)
                {
                    Arrays.fill(indentation, numTabs, numTabs + numSpaces, ' ');
                }

                String text = new String(indentation);
                if ((numTabs > 0) && (!indentChars.equals("\t")))
                {
                    // When a level is made of spaces, each measured tab becomes one level of
                    // indentChars. For example, 2 tabs and 3 spaces with four-space levels become
                    // 11 spaces. Measured spaces are never turned into tabs.
                    text = text.replace("\t", indentChars);
                }

                defaultIndentation = text;
            }
        }

        /**
         * This method returns the nesting level encountered previously for a given statement else returns -1.
         */
        int getValue(IASTNode statement)
        {
            // Returns the level stored by store, or -1 for a node never stored. HashMap accepts a
            // null key, so a null node also gives -1. Callers that add 1 to this result get level
            // 0 for an unstored parent.
            if (generalHashTable.containsKey(statement))
            {
                return (generalHashTable.get(statement));
            }

            return (-1);
        }

        /**
         * This method stores the nesting level value for a given statement.
         */
        boolean store(IASTNode statement)
        {
            // Overwrites any earlier level for the node and makes it the most recent statement.
            // Handlers return this result, which is always true, so the children of stored
            // statements are always visited.
            generalHashTable.put(statement, nestingLevel);
            lastVisitedStatement = statement;
            return true;
        }

        public boolean preVisit(ProcedureDeclaration statement)
        {
            // Procedure and function declarations always start at level 0, whatever their parent
            // holds. They have no postVisit handler here, so after them the level is whatever
            // their last nested statement left.
            nestingLevel = 0;
            return store(statement);
        }

        public boolean preVisit(FunctionDeclaration statement)
        {
            nestingLevel = 0;
            return store(statement);
        }

        public boolean preVisit(TypeDeclaration statement)
        {
            // Type declarations start at level 0 on entry.
            nestingLevel = 0;
            return store(statement);
        }

        public boolean postVisit(TypeDeclaration statement)
        {
            // On leaving, the level goes back to 0 and the type is stored again with 0. This also
            // makes it the last visited statement again.
            nestingLevel = 0;
            return store(statement);
        }

        public boolean preVisit(MethodDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    // Until some statement has been stored in this walk, a method is placed at
                    // level 0.
                    nestingLevel = 0;
                }
                else
                {
                    // After that, a method is one level deeper than its parent's stored level. A
                    // class stored at 0 puts its method at 1, and an unstored parent gives -1 + 1
                    // = 0.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean postVisit(MethodDeclaration statement)
        {
            // Restores this method's own level, undoing any deeper levels set by statements inside
            // its body.
            nestingLevel = getValue(statement);
            return true;
        }

        public boolean preVisit(PropertyDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Same parent + 1 rule as for methods. A property whose parent is stored at 0
                    // gets 1.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(ParameterDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // A parameter is placed one level past its parent's stored level, or at 0 when
                    // it is the first statement stored.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean postVisit(ParameterDeclaration statement)
        {
            {
                // The level returns to the parameter's own stored value once its children are
                // done.
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(PropertyDeclaration statement)
        {
            {
                // Restores the property's level, so tokens that follow are measured from it rather
                // than from a nested property method.
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean preVisit(PropertyMethod statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // A property method whose parent is stored at 1 gets level 2 by the same
                    // parent + 1 rule.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean postVisit(PropertyMethod statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean preVisit(ConstructorDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Constructors follow the method rule: first stored statement gives 0,
                    // otherwise the parent's level + 1.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean postVisit(ConstructorDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean preVisit(DestructorDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;

                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Destructors use the same rule as constructors and methods.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean postVisit(DestructorDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean preVisit(TemptableDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Temp-table declarations are placed at the parent's level + 1. Their nested
                    // declarations then measure from this stored value.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(DatasetDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Datasets use the same parent + 1 rule. An unstored parent still yields 0.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(IndexDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // An index declaration whose parent is stored at 1 gets 2.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(StreamDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Stream declarations use the usual parent + 1 rule.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(UIDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // UI declarations use the usual parent + 1 rule.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(QueryDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Query declarations use the usual parent + 1 rule.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(TriggerPhrase statement)
        {
            {
                IASTNode parent = statement.getParent();

                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    // Here and in the similar handlers below, the first stored statement starts at
                    // 0. A null parent with earlier statements leaves the current level unchanged
                    // before storing.
                    nestingLevel = 0;
                }
                else if (parent != null)
                {
                    // Same rule for trigger phrases: under type CASE__BLOCK the level rises only after a
                    // sibling of type 340.
                    if (ProgressParserTokenTypes.CASE__BLOCK == parent.getType())
                    {
                        if ((statement.getPrevSibling() != null) && (statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN))
                        {
                            nestingLevel++;
                        }
                    }
                    else
                    {
                        // Outside a case block the usual parent + 1 rule applies.
                        nestingLevel = getValue(parent) + 1;
                    }
                }
                return store(statement);
            }
        }

        public boolean postVisit(TriggerPhrase statement)
        {
            {
                // Restores the trigger phrase's own level after its children.
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean preVisit(TriggerBlock statement)
        {
            {
                IASTNode parent = statement.getParent();

                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else if (parent != null)
                {
                    // Inside a case block the level is raised from the running nestingLevel, not
                    // from a stored value. For example, 2 becomes 3 after THEN, and any other
                    // sibling keeps 2.
                    if (ProgressParserTokenTypes.CASE__BLOCK == parent.getType())
                    {
                        if ((statement.getPrevSibling() != null) && (statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN))
                        {
                            nestingLevel++;
                        }
                    }
                    else
                    {
                        // Elsewhere a trigger block is one level past its parent's stored level.
                        nestingLevel = getValue(parent) + 1;
                    }
                }
                return store(statement);

            }
        }

        public boolean postVisit(TriggerBlock statement)
        {
            {
                // Restores the trigger block's own level after its body.
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean preVisit(RunStatement statement)
        {
            {
                IASTNode parent = statement.getParent();
                // A RunStatement whose parent is of type ABL__STATEMENT measures its level from the
                // grandparent.
                if (parent.getType() == ProgressParserTokenTypes.ABL__STATEMENT)
                {
                    parent = parent.getParent();
                }

                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else if (parent != null)
                {
                    // Under a parent of type CASE__BLOCK the level is only raised after a sibling of type
                    // THEN; otherwise it stays as it is.
                    if (ProgressParserTokenTypes.CASE__BLOCK == parent.getType())
                    {
                        if ((statement.getPrevSibling() != null) && (statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN))
                        {
                            nestingLevel++;
                        }
                    }
                    else
                    {
                        nestingLevel = getValue(parent) + 1;
                    }
                }
                // Under a case block with no preceding THEN, the run statement is stored at
                // whatever level is current.
                return store(statement);
            }
        }

        public boolean postVisit(RunStatement statement)
        {
            {
                // Restores the run statement's level after its children.
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean preVisit(FieldStatement statement)
        {
            {
                IASTNode parent = statement.getParent();

                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else if (parent != null)
                {
                    if (ProgressParserTokenTypes.CASE__BLOCK == parent.getType())
                    {
                        if ((statement.getPrevSibling() != null) && (statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN))
                        {
                            nestingLevel++;
                        }
                    }
                    else
                    {
                        // Outside a case block a field statement is one past its parent's stored
                        // level.
                        nestingLevel = getValue(parent) + 1;
                    }
                }
                return store(statement);
            }
        }

        public boolean postVisit(FieldStatement statement)
        {
            {
                // Restores the field statement's own level after its children.
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean preVisit(PreprocessorStatement statement)
        {
            {
                IASTNode parent = statement.getParent();

                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else if (parent != null)
                {
                    if (ProgressParserTokenTypes.CASE__BLOCK == parent.getType())
                    {
                        if ((statement.getPrevSibling() != null) && (statement.getPrevSibling().getType() == ProgressParserTokenTypes.THEN))
                        {
                            nestingLevel++;
                        }
                    }
                    else
                    {
                        // Preprocessor statements outside a case block use the parent + 1 rule.
                        nestingLevel = getValue(parent) + 1;
                    }
                }
                return store(statement);
            }
        }

        public boolean postVisit(PreprocessorStatement statement)
        {
            {
                // Restores the preprocessor statement's level after its children.
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean preVisit(VariableDeclarationStatement statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Variable definitions use the parent + 1 rule, with 0 for the first stored
                    // statement.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(EventDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Event declarations use the parent + 1 rule.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(BufferDeclaration statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Buffer declarations use the parent + 1 rule.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean preVisit(Annotation statement)
        {
            {
                IASTNode parent = statement.getParent();
                IASTNode previous = lastVisitedStatement;
                if (previous == null)
                {
                    nestingLevel = 0;
                }
                else
                {
                    // Annotations use the parent + 1 rule.
                    nestingLevel = getValue(parent) + 1;
                }
                return store(statement);
            }
        }

        public boolean postVisit(Annotation statement)
        {
            {
                // As in most postVisit handlers here, the level returns to the value this node
                // stored on entry.
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(VariableDeclarationStatement statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(EventDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(BufferDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(UIDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(QueryDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(StreamDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(IndexDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(TemptableDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        public boolean postVisit(DatasetDeclaration statement)
        {
            {
                nestingLevel = getValue(statement);
                return true;
            }
        }

        /**
         * Gets the include reference corresponding to the include token.
         * 
         * @param node - a node
         * @param text - include name
         * @return the matching include reference, or null if none matches
         */
        private IncludeReference getIncludeReferece(IASTNode node, String text)
        {
            // Scans the unit's include list in order and returns the first reference whose text
            // equals the given name exactly, with case counting. It returns null when none
            // matches, and indentIncludeRef then does nothing.
            ICompilationUnit cu = node.getCompilationUnit();
            List includes = cu.getIncludes();
            Iterator iter = includes.iterator();
            while (iter.hasNext())
            {
                IncludeReference ref = (IncludeReference) iter.next();
                if (text.equals(ref.getText()))
                {
                    return ref;
                }
            }
            return null;
        }

        /**
         * Indents every include ref that comes in the node.
         * 
         * @param node - a node
         */
        private void indentIncludeRef(IASTNode node)
        {
            if (node.getIncludeToken() != null)
            {
                // Only the node itself is tested for an include token. The token actually followed
                // is the include token of the node's first real child token.
                IASTNode realToken = node.getFirstChildRealToken();
                IASTToken includeToken = realToken.getIncludeToken();
                if (includeToken != null)
                {
                    {
                        // Follows the include-token chain to its end, the token with no include
                        // token of its own, and looks up the reference by that token's text.
                        while (includeToken.getIncludeToken() != null)
                        {
                            includeToken = includeToken.getIncludeToken();
                        }
                        try
                        {
                            IncludeReference ref = getIncludeReferece(node, includeToken.getText());
                            if (ref != null)
                            {
                                if (!generalHashTable.containsKey(ref)) // if that ref is already indented we don't want to indent it again.
                                {
                                    indent(ref);
                                    // Include references share the statement-level map, keyed by
                                    // the reference. Storing the current level marks the reference
                                    // as done, so every later token from the same include is
                                    // skipped.
                                    generalHashTable.put(ref, nestingLevel);
                                }
                            }

                        }
                        catch (BadLocationException e)
                        {
                            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                        }
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.daltelin.pdt.core.ast.visitor.ASTVisitor#visit(com.daltelin.pdt.core.ast.model.IStatement)
         */
        public boolean visit(IStatement statement)
        {
            IASTNode stmtNode = (IASTNode) statement;
            if (stmtNode.getIncludeToken() != null)
            {
                // A statement from an include is not descended into. Only its include reference is
                // indented, once.
                indentIncludeRef(stmtNode);
                return false;
            }
            else if (stmtNode.getFirstChild1() != null)
            {
                // Statements whose first child is of type RUN__STATEMENT store no level and are only
                // descended into.
                if (stmtNode.getFirstChild1().getType() == ProgressParserTokenTypes.RUN__STATEMENT)
                {
                    // Returning true without calling store leaves this statement unrecorded and
                    // lastVisitedStatement unchanged. Only its children are processed.
                    return true;
                }
            }
            IASTNode previous = lastVisitedStatement;
            IASTNode parent = stmtNode.getParent();

            if ((parent != null) && (parent.getParent() == null))
            {
                // A statement whose parent is the tree root, that is, a parent with no parent, is
                // top level and always gets 0.
                nestingLevel = 0;
                return store(stmtNode);
            }

            if (previous == null)
            {
                // The first statement stored in a walk also starts at 0. When a sub-node is
                // formatted, this is where the nesting restarts, while the base indentation
                // supplies the node's own column.
                nestingLevel = 0;
                return store(stmtNode);
            }

            if (parent != null)
            {
                // Under a parent of type CASE__BLOCK, a statement following a sibling of type THEN goes one
                // level deeper than the current level.
                if (ProgressParserTokenTypes.CASE__BLOCK == parent.getType())
                {
                    if (stmtNode.getPrevSibling() != null && stmtNode.getPrevSibling().getType() == ProgressParserTokenTypes.THEN)
                    {
                        nestingLevel++;
                        return store(stmtNode);
                    }
                }
            }

            /*
             * statement type specific handling
             */
            int type = statement.getStatementType();
            // The remaining statements are placed by type. Every branch stores the statement and
            // so returns true.
            switch (type)
            {
                case ProgressParserTokenTypes.IF__THEN__STATEMENT:
                {
                    // When the statement follows a sibling of type ELSE, it takes the level of that
                    // sibling's parent instead of a deeper one.
                    IASTNode elseNode = stmtNode.getPrevSibling();
                    if (elseNode != null && elseNode.getType() == ProgressParserTokenTypes.ELSE)
                    {
                        nestingLevel = getValue(elseNode.getParent());
                    }
                    else if (getValue(parent) != -1)
                    {
                        // Otherwise an IF is one level past its stored parent, or one past the
                        // last stored statement when the parent was never stored. A parent at 2
                        // gives 3.
                        nestingLevel = getValue(parent) + 1;
                    }
                    else
                    {
                        nestingLevel = getValue(previous) + 1;
                    }
                    return store(stmtNode);
                }

                case ProgressParserTokenTypes.END__STATEMENT:
                {
                    // END takes exactly its parent's level, with no increment, so it lines up with
                    // its parent. An unstored parent gives -1, which indent treats as no levels
                    // beyond the base indentation.
                    nestingLevel = getValue(parent);
                    return store(stmtNode);
                }

                case ProgressParserTokenTypes.DO__BLOCK:
                case ProgressParserTokenTypes.REPEAT__BLOCK:
                    // These statement types keep their containing statement's level when that
                    // statement is of type IF__THEN__STATEMENT or when their parent is not a block.
                    if (stmtNode.getContainingStatement().getStatementType() == ProgressParserTokenTypes.IF__THEN__STATEMENT
                            || stmtNode.getParent() instanceof IBlockStatement == false)
                    {
                        nestingLevel = getValue((IASTNode) stmtNode.getContainingStatement());
                    }
                    else if (getValue(parent) != -1)
                    {
                        // Otherwise the same parent + 1, then previous + 1, rule applies as in the
                        // default case.
                        nestingLevel = getValue(parent) + 1;
                    }
                    else
                    {
                        nestingLevel = getValue(previous) + 1;
                    }
                    return store(stmtNode);

                default:
                {
                    if (getValue(parent) != -1)
                    {
                        // The default rule is one level past the parent's stored level. When no
                        // handler has stored the parent, it falls back to one level past the last
                        // stored statement.
                        nestingLevel = getValue(parent) + 1;
                    }
                    else
                    {
                        nestingLevel = getValue(previous) + 1;
                    }
                    return store(stmtNode);
                }
            }
        }

        /**
         * Visits a node and indents it appropriately
         * 
         * @param node - a node
         */
        public boolean visit(Cast node)
        {
            try
            {
                // Casts are indented at the current level without changing it, and then their
                // children are visited.
                indent(node);
            }
            catch (BadLocationException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }

            return true;
        }

        public boolean visit(SimpleToken token)
        {
            if (token.getIncludeToken() != null)
            {
                // A token from an include only triggers indentation of its include reference.
                // Returning false skips its children.
                indentIncludeRef(token);
                return false;
            }
            try
            {
                /*
                 * Tokens without a source position cannot be processed.
                 */
                if (token.getTokenStart() == -1)
                {
                    // A token with no source position is left alone, but its children are still
                    // visited.
                    return true;
                }

                // Reassigned for every token. The switch and the line handling read the containing
                // statement's stored level from it, and firstChild identifies the statement's
                // leading token.
                curStatement = token.getContainingStatement();
                IASTNode firstChild = ((IASTNode) curStatement).getFirstChild1();

                // Cases that return here skip the line handling below and set lastVisitedToken
                // themselves.
                switch (token.getType())
                {
                    case ProgressParserTokenTypes.QUOTED__STRING:
                        // Only when the "outformatting" preference is on, and the previous token
                        // is of type SKIP or has the text UNFORMATTED or WEBSTREAM, is this token
                        // indented one level past its statement.
                        if (((lastVisitedToken != null)
                                && ((lastVisitedToken.getType() == ProgressParserTokenTypes.SKIP)
                                        || (lastVisitedToken.getText().equalsIgnoreCase("UNFORMATTED")) || (lastVisitedToken.getText()
                                        .equalsIgnoreCase("WEBSTREAM")))) && (OEPreferences.getBoolean("outformatting")))
                        {
                            nestingLevel = getValue((IASTNode) curStatement) + 1;
                            indent(token);
                            lastVisitedToken = token;
                            return true;
                        }
                        // Any other string falls through to the line handling.
                        break;

                    case ProgressParserTokenTypes.CHR__EQUAL:
                    case ProgressParserTokenTypes.CHR__PLUS__EQUAL:
                    case ProgressParserTokenTypes.CHR__MINUS__EQUAL:
                    case ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL:
                    case ProgressParserTokenTypes.CHR__DIVIDE__EQUAL:
                        // Under a parent of type ASSIGN__ITEM, the token's first child is indented one
                        // level past the statement and its children are skipped.
                        if (token.getParent().getType() == ProgressParserTokenTypes.ASSIGN__ITEM)
                        {
                            nestingLevel = getValue((IASTNode) curStatement) + 1;
                            indent(token.getFirstChild1());
                            lastVisitedToken = token;
                            return false;
                        }
                        break;

                    case ProgressParserTokenTypes.WHEN:
                        // WHEN is always placed one level past its statement, whether or not it
                        // begins a line. indent changes the prefix only when the text before it on
                        // its line is blank.
                        nestingLevel = getValue((IASTNode) curStatement) + 1;
                        indent(token);
                        lastVisitedToken = token;
                        return true;

                    case ProgressParserTokenTypes.FIELD:
                    case ProgressParserTokenTypes.FIELDS:

                        if (token.getParent().getType() == ProgressParserTokenTypes.FIELD__DECLARATION)
                        {
                            // Only FIELD or FIELDS directly under a field declaration is placed at
                            // statement + 1. Other such tokens return true with no indent, no line
                            // handling and no lastVisitedToken update.
                            nestingLevel = getValue((IASTNode) curStatement) + 1;
                            indent(token);
                            lastVisitedToken = token;
                        }
                        return true;

                    case ProgressParserTokenTypes.INDEX:

                        if (token.getParent().getType() == ProgressParserTokenTypes.INDEX__DECLARATION)
                        {
                            // Likewise, only an INDEX under an index declaration is placed at
                            // statement + 1. Other INDEX tokens are passed over except for their
                            // children.
                            nestingLevel = getValue((IASTNode) curStatement) + 1;
                            indent(token);
                            lastVisitedToken = token;
                        }
                        return true;

                    // Under a statement of type IF__THEN__STATEMENT, this token takes the parent's stored level
                    // rather than the deeper current one.
                    case ProgressParserTokenTypes.ELSE:
                        if (curStatement.getStatementType() == ProgressParserTokenTypes.IF__THEN__STATEMENT)
                        {
                            nestingLevel = getValue(token.getParent());
                        }
                        // ELSE is indented in every case. Outside an IF statement it uses whatever
                        // level is current.
                        indent(token);
                        lastVisitedToken = token;
                        return true;

                    default:
                        break;
                }

                /*
                 * Statement level handling
                 */
                if (DocumentUtilities.isFirstTokenOnLine(document, token))
                {
                    // From here the token begins its line. One of the branches below picks its
                    // level, and indent then rewrites the prefix.
                    IASTNode prevSibling = token.getPrevSibling();

                    // The first token of a block statement that has a previous sibling takes the
                    // block's level, one level deeper when the parent is of type CASE__BLOCK, and
                    // otherwise falls back to the block's own nesting level when none is stored.
                    if ((prevSibling != null) && (token.getParent() instanceof IBlockStatement) && token.equals(firstChild))
                    {
                        if (token.getParent().getType() == ProgressParserTokenTypes.CASE__BLOCK)
                        {
                            nestingLevel = getValue(token.getParent()) + 1;
                        }
                        else if (getValue(token.getParent()) != -1)
                        {
                            nestingLevel = getValue(token.getParent());
                        }
                        else
                        {
                            nestingLevel = ((IBlockStatement) token.getParent()).getNestingLevel();
                        }
                    }
                    else if (token.getType() == ProgressParserTokenTypes.THEN && token.getParent().getType() == ProgressParserTokenTypes.IF__THEN__STATEMENT)
                    {
                        // A THEN that begins a line takes the IF statement's own level, so it
                        // lines up with the IF.
                        nestingLevel = getValue((IASTNode) curStatement);
                    }
                    else if ((prevSibling != null) && (prevSibling.getType() == ProgressParserTokenTypes.BLOCK__LABEL))
                    {
                        /*
                         * Presence of block label token indicates a new block, and the nesting level for the statements and their child tokens has
                         * already been incremented when the block was created. So it's not required to increment the nesting level again.
                         */
                    }
                    else
                    {
                        // Continuation check: compare the line where the statement starts with the
                        // line of this token.
                        int curStmtStartPos = curStatement.getStartPosition() - 1;
                        if (curStmtStartPos < 0)
                        {
                            // When the statement start gives a negative offset, the token's
                            // children are skipped and lastVisitedToken is not updated.
                            return false;
                        }
                        int statementLine = document.getLineOfOffset(curStmtStartPos);

                        int startPosition = token.getTokenStart();

                        if (startPosition == -1)
                        {
                            startPosition = token.getStartPosition();
                        }

                        if (startPosition < 1)
                        {
                            // A token whose start is below 1 is treated the same way: no indent,
                            // no children, no lastVisitedToken update.
                            return false;
                        }

                        int tokenLine = document.getLineOfOffset(startPosition - 1);

                        if ((statementLine != tokenLine) && !token.equals(firstChild))
                        {
                            // A token that begins a later line of the same statement and is not
                            // its first token goes one level past the statement, so a statement at
                            // 2 gives 3. On the statement's own line the level left by earlier
                            // handling is kept.
                            nestingLevel = getValue((IASTNode) curStatement) + 1;
                        }
                    }

                    indent(token);
                }
                else
                {
                    /*
                     * the first token in the statement
                     */
                    if (token.equals(firstChild) && firstChild.getType() != ProgressParserTokenTypes.CHR__EQUAL && firstChild.getType() != ProgressParserTokenTypes.CHR__PLUS__EQUAL
                            && firstChild.getType() != ProgressParserTokenTypes.CHR__MINUS__EQUAL && firstChild.getType() != ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL
                            && firstChild.getType() != ProgressParserTokenTypes.CHR__DIVIDE__EQUAL)
                    {
                        // The statement's first token is indented even when something precedes it
                        // on its line. indent then edits nothing there, but it still handles the
                        // attached comments. Statements led by an assignment operator are excluded
                        // here and handled by the next branch.
                        indent(token);
                    }
                    else if (!token.equals(firstChild) && token.getPrevSibling() == null
                            && (firstChild.getType() == ProgressParserTokenTypes.CHR__EQUAL || firstChild.getType() == ProgressParserTokenTypes.CHR__PLUS__EQUAL
                                    || firstChild.getType() == ProgressParserTokenTypes.CHR__MINUS__EQUAL || firstChild.getType() == ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL || firstChild
                                    .getType() == ProgressParserTokenTypes.CHR__DIVIDE__EQUAL)
                            && (firstChild.getFirstChild1().equals(token) || firstChild.getFirstChild1().equals(getBranchParent(token, firstChild))))
                    {
                        // For such an assignment, the token with no previous sibling is indented
                        // when it, or its highest ancestor found by getBranchParent, is the
                        // operator's first child. For example, a token whose parent has no
                        // previous sibling and is that first child qualifies.
                        indent(token);
                    }
                    else
                    {
                        // only the attached comments are indented
                        indentComments(token);
                    }

                }
            }
            catch (BadLocationException e)
            {
                // A bad offset stops the descent into this token's children, and lastVisitedToken
                // keeps its old value.
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                return false;
            }
            // Tokens of types CHR__EQUAL to CHR__DIVIDE__EQUAL never become lastVisitedToken, so comment placement is
            // measured from the real tokens around them.
            if (token.getType() != ProgressParserTokenTypes.CHR__EQUAL && token.getType() != ProgressParserTokenTypes.CHR__PLUS__EQUAL && token.getType() != ProgressParserTokenTypes.CHR__MINUS__EQUAL
                    && token.getType() != ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL && token.getType() != ProgressParserTokenTypes.CHR__DIVIDE__EQUAL)
            {
                lastVisitedToken = token;
            }

            return true;
        }

        public boolean visit(BlockLabel node)
        {
            try
            {
                // Block labels are indented at the current level without changing it.
                indent(node);
            }
            catch (BadLocationException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                // A failure stops the descent below the label.
                return false;
            }

            return super.visit(node);
        }

        private Object getBranchParent(IASTNode token, IASTNode firstChild)
        {
            // Climbs from the token's parent while each ancestor has no previous sibling and is
            // not firstChild, and returns the highest ancestor passed. It returns null when the
            // token's parent already has a previous sibling or is firstChild itself, so the
            // equality test in visit(SimpleToken) then fails.
            IASTNode parent = token.getParent();
            IASTNode parentBranch = null;
            while ((parent != null) && (parent.getPrevSibling() == null) && (!parent.equals(firstChild)))
            {
                parentBranch = parent;
                parent = parent.getParent();
            }
            return parentBranch;
        }

        /**
         * Indents the node and computes the edit if the node has only whitespace in it in the first line
         * 
         * @param node
         * @throws BadLocationException
         */
        private boolean indent(IASTNode node) throws BadLocationException
        {
            /* Don't return anything when the token is an include token */
            if (node.getIncludeToken() != null)
            {
                // Include tokens are placed through indentIncludeRef instead, so no edit is made
                // for them here.
                return false;
            }

            /*
             * This is here because there are actually multiple tokens for the same spot in a PP statement. We only want to handle one of the tokens.
             */
            if (node.isPPToken())
            {
                if (ppTokens.contains(node.getPPToken()))
                { /* already been done */
                    return false;
                }
                // The shared preprocessor token is recorded before the region check. The first of
                // its tokens to get here decides the outcome, and the rest return false.
                ppTokens.add(node.getPPToken());
            }

            IStatement statement = node.getContainingStatement();

            /* Don't return anything if a node doesn't belong to any statement. */
            if (statement == null)
            {
                // A node outside any statement gets no edit and its comments are not touched.
                return false;
            }

            // The token start is preferred, and the node's start position is the fallback when
            // there is no token start.
            int startPosition = node.getTokenStart();
            if (startPosition == -1)
            {
                startPosition = node.getStartPosition();
            }

            // Only nodes that isValidRegion accepts for the selection are edited. Others return
            // false and their comments are left as they are.
            if (FormatterUtil.isValidRegion(textSelection, node))
            {
                Position p = null;

                IRegion lineInfo = document.getLineInformationOfOffset(startPosition - 1);
                // The replaced span runs from the start of the node's line up to offset
                // startPosition - 1, the same one-before-start convention used in
                // getFormatChanges.
                p = new Position(lineInfo.getOffset(), startPosition - 1 - lineInfo.getOffset());

                // now that we are here, handle the comments
                indentComments(node);

                StringBuilder buf = new StringBuilder();
                buf.append(defaultIndentation);
                for (int i = 0; i < nestingLevel; i++)
                {
                    // The target prefix is the base indentation plus one indentChars per level. A
                    // base of one tab, two-space levels and level 2 give a tab followed by four
                    // spaces. A level of 0 or below adds nothing after the base.
                    buf.append(indentChars);
                }

                String toBeReplaced = document.get(p.offset, p.length);
                // Only a whitespace-only prefix that differs from the target is rewritten, as a
                // deletion of the old prefix plus an insertion at the same offset. A line where
                // other text precedes the node is never changed, yet the method still returns
                // true.
                if (toBeReplaced.trim().equals("") && !toBeReplaced.equals(buf.toString()))
                {
                    edits.addChild(new ReplaceEdit(p.getOffset(), toBeReplaced.length(), ""));
                    edits.addChild(new InsertEdit(p.getOffset(), buf.toString()));
                }
                return true;
            }

            return false;
        }

        /**
         * Indents the comments attached to the node, computing an edit for each comment line that has only whitespace before it
         * 
         * @param node
         * @throws BadLocationException
         */
        private boolean indentComments(IASTNode node) throws BadLocationException
        {
            // Comments on nodes outside the main file are not touched. This still counts as
            // handled.
            if (!node.isTokenInMainFile())
                return true;

            CommentGroup groups = node.getAttachedComments();

            List<Comment> comments = groups.getComments();
            if (comments.isEmpty())
            {
                return true;
            }
            int indentationLevel = 0;

            if (node instanceof IStatement)
            {
                // the comments go before the node
                if (getValue(node) != -1)
                    indentationLevel = getValue(node);
                else
                    indentationLevel = 0;
            }
            else
            {
                // For a token the level is the one just computed for it. When called from indent,
                // the comments therefore get the same prefix as the token.
                indentationLevel = nestingLevel;
            }

            StringBuilder buf = new StringBuilder();
            buf.append(defaultIndentation);
            for (int j = 0; j < indentationLevel; j++)
            {
                buf.append(indentChars);
            }

            int prevLine = -1;
            if (lastVisitedToken != null)
            {
                // prevLine is the line of the last token already placed. Here the start position
                // is preferred and the token start is the fallback, the reverse of indent. With no
                // token visited yet, -1 lets every comment through.
                int lastVisitedPosition = lastVisitedToken.getStartPosition();
                if (lastVisitedPosition < 0)
                {
                    lastVisitedPosition = lastVisitedToken.getTokenStart();
                }

                prevLine = document.getLineOfOffset(lastVisitedPosition - 1);
            }

            // Holds the first line of the comment handled just before, so a line shared by two
            // comments is edited only once.
            int lastCommentStart = -1;

            for (Comment comment : comments)
            {
                if (!comment.isTokenInMainFile())
                {
                    // A comment outside the main file ends the whole loop. Comments already edited
                    // keep their edits, and later ones are not processed.
                    return false;
                }
                int firstLine = document.getLineOfOffset(comment.getTokenStart() - 1);
                if ((firstLine == prevLine) || (prevLine > firstLine))
                {
                    /*
                     * the comment is on the same line as, or before, the last visited token; leave it alone.
                     */
                    return false;
                }

                // The last line is found from the comment's final character, so a multi-line block
                // comment spans firstLine to lastLine.
                int lastLine = document.getLineOfOffset(comment.getTokenStart() + comment.getLength() - 1);

                Position p = null;

                int deltaChangeinSpaces = 0;
                for (int k = firstLine; k <= lastLine; k++)
                {

                    if (k == lastCommentStart)
                    {
                        // This line was already handled as the first line of the previous comment.
                        continue;
                    }

                    int offset = document.getLineOffset(k);
                    IRegion region = document.getLineInformation(k);
                    StringBuilder leadingSpaces = getLeadingSpacesString(document.get(offset, region.getLength()));

                    // The position is captured before tabs are expanded below, so the edit covers
                    // the document's original prefix length.
                    p = new Position(offset, leadingSpaces.length());

                    /* tab width from the preferences */
                    int tabWidth = OEPreferences.getSpacesForTab();

                    char[] spaces = null;
                    if (tabWidth >= 0)
                    {
                        spaces = new char[tabWidth];
                        Arrays.fill(spaces, ' ');
                        // With a non-negative tab width, tabs in the current prefix are expanded
                        // to that many spaces so widths can be compared in columns. With a
                        // negative width nothing is expanded and deltaChangeinSpaces stays 0.
                        leadingSpaces.replace(0, leadingSpaces.length(), leadingSpaces.toString().replaceAll("\t", new String(spaces)));

                    }
                    if (k == firstLine)
                    {
                        if (spaces != null)
                        {
                            // tempBuffer is a copy of buf, so the tab expansion here only
                            // measures the width and the first comment line keeps buf's
                            // indentation characters.
                            StringBuilder tempBuffer = new StringBuilder(buf);
                            tempBuffer.replace(0, tempBuffer.length(), tempBuffer.toString().replaceAll("\t", new String(spaces)));
                            // The delta is the target width minus the current width of the first
                            // line, both counted in spaces. With a tab width of 4, a target of two
                            // tabs (8 columns) against a current prefix of 2 spaces gives a delta
                            // of 6.
                            deltaChangeinSpaces = tempBuffer.length() - leadingSpaces.length();
                        }
                        // The first comment line always receives exactly buf, tabs included.
                        leadingSpaces = buf;
                    }
                    else
                    {
                        // Later lines keep their expanded prefix, so any tabs there become spaces
                        // even when the delta is 0.
                        if (deltaChangeinSpaces != 0)
                        {
                            if (deltaChangeinSpaces < 0)
                            {
                                if ((leadingSpaces.length() + deltaChangeinSpaces) >= 0)
                                {
                                    // A negative delta trims the later lines by the same amount.
                                    // With a delta of -4, a prefix of 6 spaces becomes 2.
                                    leadingSpaces.delete((leadingSpaces.length() + deltaChangeinSpaces), leadingSpaces.length());
                                }
                                else
                                {
                                    // A prefix shorter than the shift is cleared entirely. With a
                                    // delta of -4, a prefix of 2 spaces becomes empty.
                                    leadingSpaces.delete(0, leadingSpaces.length());
                                }
                            }
                            else if (deltaChangeinSpaces > 0)
                            {
                                for (int i = 0; i < deltaChangeinSpaces; i++)
                                {
                                    // A positive delta adds spaces, so a later line at 3 spaces
                                    // becomes 9 when the delta is 6. This keeps the comment's
                                    // inner alignment relative to its first line.
                                    leadingSpaces.append(' ');
                                }
                            }
                        }
                    }

                    String toBeReplaced = document.get(p.offset, p.length);
                    // A line is rewritten only when its new prefix differs from the old one.
                    // Because p.length is the unexpanded length, the whole original prefix is
                    // replaced.
                    if ("".equals(toBeReplaced.trim()) && !toBeReplaced.equals(leadingSpaces.toString()))
                    {
                        edits.addChild(new ReplaceEdit(p.getOffset(), p.length, ""));
                        edits.addChild(new InsertEdit(p.getOffset(), leadingSpaces.toString()));
                    }

                }

                // Records this comment's first line so the next comment skips that line if it
                // starts there.
                lastCommentStart = firstLine;
            }

            // Reached only when every attached comment passed the main-file and line checks.
            return true;
        }

        /*
         * Returns the String of leading white spaces
         */
        private StringBuilder getLeadingSpacesString(String text)
        {
            StringBuilder spacesString = new StringBuilder();
            // A blank or empty line yields an empty builder, so its prefix position has length 0.
            if (text.trim().length() > 0)
            {
                for (int charPosition = 0; charPosition < text.length(); charPosition++)
                {
                    // 32 is the space character. The prefix ends at the first character that is
                    // neither a space nor a tab.
                    if (!((text.charAt(charPosition) == 32) || text.charAt(charPosition) == '\t'))
                    {
                        spacesString.append(text.substring(0, charPosition));
                        return spacesString;
                    }
                }
            }
            return spacesString;
        }
    }
}
