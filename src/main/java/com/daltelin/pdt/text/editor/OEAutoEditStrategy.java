/*
 * Adjusts each typed edit in the ABL source editor. A typed closing character can skip over an
 * existing one. An opening bracket or quote gets its closing partner. A space can expand a
 * template. The word before the caret can be rewritten to its formatted keyword or database name.
 * Newlines copy the current line's indent, plus one level after a trailing colon.
 * handleSingleCharInsert runs these steps in a fixed order, and lastAutoInsertBracketChar and
 * isAutoEnabled carry a pending auto-inserted pair from one command to the next.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.VariableDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.connection.DatabaseTableKeyword;
import com.daltelin.pdt.text.OEDataword;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.templates.OETemplateCompletionProcessor;
import com.daltelin.pdt.text.help.OEKeyword;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Point;

/**
 * This class is responsible for automatically inserting a closing character if
 * opening character is given. e.g if ("/')/}/] is entered, this class will
 * automatically insert /"/')/}/] placing caret in between two characters. In
 * addition, this class helps to expand the template.
 */

public class OEAutoEditStrategy extends DefaultIndentLineAutoEditStrategy
{
    /**
     * Taken from the editor and used for the AST lookup and word store during database-name
     * expansion.
     */
    private IABLContext              context;
    /**
     * Closing character most recently auto-inserted by handleAutoBracketCharacters, or '\0' when
     * none is pending. It is cleared by any other typed character, by any non-insert edit, and
     * once the closer is typed over.
     */
    private char                     lastAutoInsertBracketChar             = '\0';
    private final ISourceViewer      sourceViewer;
    private IPreferenceStore         store;
    /**
     * Matches templates against the word before the caret when a space is typed.
     */
    private final OETemplateCompletionProcessor templateProcessor          = new OETemplateCompletionProcessor();
    private final IOESourceEditorActionsDataProvider editor;
    /**
     * Outcome of the last handler chain run by handleSingleCharInsert; it is written there and
     * read only there.
     */
    private boolean                  processed                             = false;
    /**
     * Set when a pair is auto-inserted. Cleared when its closer is typed over or the pair is
     * deleted together, so those two behaviours act at most once per inserted pair.
     */
    private boolean                  isAutoEnabled;

    /**
     * The editor may be null; then the editor-derived fields are null, and the bracket-matcher and
     * overwrite checks below test for that.
     */
    public OEAutoEditStrategy(IOESourceEditorActionsDataProvider editor)
    {
        // Read only for the SmartIndentNewLine setting.
        store = OEPlugin.getDefault().getPreferenceStore();
        if (editor != null)
        {
            this.editor = editor;
            context = editor.getABLContext();
            sourceViewer = editor
                    .getAdapter(ISourceViewer.class); 
        }
        else
        {
            this.editor = null;
            context = null;
            sourceViewer = null;
        }
    }

    /*
     * (non-Javadoc) Using partitioning, this method call one of the mentioned
     * handlers 1) handleAutoBracketCharacters 2) handleEndCharacter 3)
     * handleExpandTemplate 4) handleAutoEditFeatures
     * 
     * @see
     * org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy#customizeDocumentCommand
     * (org.eclipse.jface.text.IDocument,
     * org.eclipse.jface.text.DocumentCommand)
     */
    public void customizeDocumentCommand(IDocument doc, DocumentCommand command)
    {
        //Check if it is a new line
        String text = command.text;
        // Pure insertions, with no selection replaced, take this branch; deletions and
        // replacements take the else branch.
        if (command.length == 0 && text != null)
        {
            // The index is not -1 when the text ends in any legal delimiter, such as "\n" or
            // "\r\n".
            boolean newLineInserted = TextUtilities.endsWith(
                    doc.getLegalLineDelimiters(), text) != -1;  

            // Only single typed characters go through the handler chain, so pasted text is never
            // paired or expanded.
            if (text.length() == 1)
            {
                try
                {
                    if (isCharacterOfInterest(text.charAt(0)))
                    {
                        handleSingleCharInsert(doc, command);
                    }
                    else
                    {
                        // Typing anything else breaks the link to a pending closer, so a later
                        // closer is skipped only through the bracket-match path.
                        lastAutoInsertBracketChar = '\0';
                    }
                }
                catch (BadLocationException e)
                {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                }
                catch (BadPartitioningException e)
                {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                }
            }
            // '\r' is also a character of interest, so handleSingleCharInsert may already have
            // run; indentation is then appended to whatever text the command holds.
            if (newLineInserted)
            {
                smartIndentAfterNewLine(doc, command);
            }
            // In overwrite mode with spaces-for-tabs, typed whitespace replaces the same number of
            // characters, clipped at the line end by getCommandLength.
            if (!newLineInserted && text.trim().length() == 0 && OEPreferences.isTabReplacedBySpaces()
                    && OEPreferences.getBoolean("overritespaces") 
                    && editor != null && editor.isOverwriteMode())
            {
                command.length = getCommandLength(doc, command, text.length());
            }
        }
        else
        {
            // A one-character removal or replacement; when it hits the opener of a freshly
            // inserted pair, both halves are removed.
            if (command.length == 1)
            {
                ICharacterPairMatcher bracketMatcher = editor != null ? editor.getBracketMatcher() : null;
                IRegion match = null;
                // Keeps command.offset + 1 within the document for the matcher.
                if (bracketMatcher != null && command.offset > 0
                        && command.offset < doc.getLength())
                {
                    match = bracketMatcher.match(doc, command.offset + 1);
                }
                if (match != null && match.getOffset() == command.offset + 1
                        && isAutoEnabled)
                {
                    // Widening the length to 2 with empty text deletes the character at
                    // command.offset and the one after it, and leaves the caret where they were.
                    command.text = ""; //$NON-NLS-1$
                    command.caretOffset = command.offset;
                    command.length = 2;
                    isAutoEnabled = false;
                }                    
            }
            // Any edit that is not a pure insertion drops the pending closer.
            lastAutoInsertBracketChar = '\0';           
        }
    }

    /*
     * This opens a new line and add appropriate number of spaces/tabs
     */
    public void smartIndentAfterNewLine(IDocument doc, DocumentCommand c) 
    {
        // When disabled, the newline goes in unchanged, with no indent.
        boolean smartIndent = store.getBoolean("SmartIndentNewLine");
        if (!smartIndent)
            return;
        // An unknown offset or an empty document leaves the command unchanged.
        if ( (c.offset != -1) && (doc.getLength() != 0) ) 
        {
            try 
            {
                // At the document end, the lookup steps back one character so it lands on the last
                // line's content.
                int p = c.offset == doc.getLength() ? c.offset - 1 : c.offset;
                IRegion info = doc.getLineInformationOfOffset(p);
                int start = info.getOffset();

                // append to the indent of the previous line
                int startOfNonWhitespace = findEndOfWhiteSpace(doc, start, c.offset);
                // Scanning back from here, findEndOfLine gives the last non-whitespace character
                // at or before the caret.
                int lineEnd = (c.offset == doc.getLength() ? c.offset - 1 : c.offset) + c.length;
                int endOfLine = findEndOfLine(doc, lineEnd, start);
                StringBuffer buf = new StringBuffer(c.text);
                if (startOfNonWhitespace >= start) 
                {
                    int lineLength = info.getLength();
                    // Extra indent is added only when the line's last colon is that last
                    // non-whitespace character. Example: line start 100, "  DO WHILE x:" with the
                    // colon at index 12: 100 + 12 == endOfLine, so the text becomes delimiter + "
                    // " + one indent unit. A colon at column 0 (blockpos 0) does not count.
                    int blockpos = doc.get(start, lineLength).lastIndexOf(":");
                    if ( (blockpos > 0) &&  ( (start+blockpos) == endOfLine))
                    {
                        boolean tabsMode = false;
                        int noSpaces = 4;
                        // The indent unit is a tab, or getSpacesForTab spaces when tabs are
                        // replaced.
                        tabsMode = !OEPreferences.isTabReplacedBySpaces();
                        buf.append(doc.get(start,startOfNonWhitespace - start));

                        if (tabsMode) 
                        {
                            buf.append('\t');
                        } 
                        else 
                        {
                            noSpaces = OEPreferences.getSpacesForTab();
                            char[] spaces = new char[noSpaces];
                            Arrays.fill(spaces, ' ');
                            buf.append(spaces);
                        }
                    }
                    else 
                    {
                        buf.append(doc.get(start,startOfNonWhitespace - start));
                    }
                }
                // If a BadLocationException occurs before this point, the command keeps its
                // original text.
                c.text = buf.toString();
            }
            catch (BadLocationException excp) 
            {}
        }
    }

    /**
     * Walks backward from offset to start + 1 and returns the first offset that is not a space,
     * tab, CR or LF. It returns start if all of those are whitespace, so the character at start is
     * never examined.
     */
    private int findEndOfLine(IDocument document, int offset, int start)
            throws BadLocationException 
    {
        for (; offset > start; offset--)
        {
            char c = document.getChar(offset);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
                return offset;
        }
        return start;
    }

    /**
     * Length to overwrite: noSpaces when the run fits on the line, otherwise only what remains
     * before the delimiter. Example: line at 0 with length 10, caret 8, 4 spaces: 12 - 10 = 2 > 0,
     * so it returns 2 and the delimiter survives.
     */
    private int getCommandLength(IDocument document,
            DocumentCommand command, int noSpaces) 
    {
        try 
        {
            IRegion region = document.getLineInformationOfOffset(command.offset);
            int expectedOffest = (command.offset + noSpaces);
            int lineLengthExcludingLineDelemeter = region.getOffset() +
            region.getLength();
            int diff = expectedOffest - (lineLengthExcludingLineDelemeter);
            return (diff <= 0 ) ? noSpaces : lineLengthExcludingLineDelemeter - 
                    command.offset;
        } 
        catch (BadLocationException excp) 
        {
            return noSpaces;
        }
    }

    /**
     * Scans backward from start to the nearest whitespace or '(', or to offset 0, and returns the
     * trimmed text up to offset. Example: "FOR EACH cust" with the caret after 't' gives "cust".
     */
    private String getWord(IDocument doc, int start, int offset) throws BadLocationException
    {
        for(; start >= 0; start--)
        {
            char c1 = doc.getChar(start);
            if(Character.isWhitespace(c1) || c1 == '(')
                break;
        }
        // Steps forward off the delimiter; after running past the beginning (-1), this makes start
        // 0.
        start++;
        return doc.get(start, offset - start).trim();
    }

    /**
     * Turns a typed opener into opener plus closer with the caret between them. It records the
     * closer for handleEndCharacter and arms isAutoEnabled. Quotes pair with themselves. It
     * returns false when bracketing is off or the character is not an opener.
     */
    private boolean handleAutoBracketCharacters(DocumentCommand command)
    {
        char c = command.text.charAt(0);
        if(OEPreferences.isTrue("bracketing") && (c == '{' || c == '(' || c == '[' || c == '"' || c == '\''))
        {
            switch (c) 
            {
                case '(' :
                    lastAutoInsertBracketChar = ')';
                    break;

                case '[' :
                    lastAutoInsertBracketChar = ']';
                    break;

                case '{' :
                    lastAutoInsertBracketChar = '}';
                    break;

                case '\'' :
                case '\"' :
                    lastAutoInsertBracketChar = c;                  
                    break;
            }
            
            command.text = c + String.valueOf(lastAutoInsertBracketChar);
            command.caretOffset = (command.offset + 1);
            // With shiftsCaret false, caretOffset decides the caret, placing it between the pair.
            command.shiftsCaret = false;
            isAutoEnabled = true;
            return true;
        }
        return false;
    }

    /**
     * Rewrites the word before the caret when it is longer than one character. The sources are
     * tried in turn: keyword formatting, database-name lookup when dbexpansion is on, and
     * "prefix:keyword" formatting. Preprocessor partitions get preprocessor formatting. On
     * success, the command is rewound to replace the word and then re-append the typed character.
     */
    private boolean handleAutoEditFeatures(IDocument doc, DocumentCommand command, String word, boolean lPrepro)
    {
        String result = null;
        int length = word.length();
        if(length > 1)
        {
            String hint = null;
            if(Keywords.isKeyword(word))
            {
                hint = OEKeyword.getKeywordFormatted(word);
            }
            else if(OEPreferences.isTrue("dbexpansion"))
            {
                ICompilationUnit cu = ASTManager.getASTManager().getDocumentSyncAST(doc, true, context, 
                        1, new NullProgressMonitor());
                // Finds the AST node at the caret, to learn whether the word is being declared as
                // a variable.
                IASTNode node = cu.locateNode(command.offset, 1);
                if (node != null && node.getParent() instanceof VariableDeclaration)
                {
                    if (!isValidNodeForDBExpansion(node.getParent(),word,command.offset))
                    {
                        /* Do not expand database type when there is a variable declaration with
                         * same name before the cursor position.
                         */
                        return false;
                    }
                }

                OEDataword dw = context.getWordStore().getDataWord();
                if(dw != null)
                {
                    Set datawords = context.getWordStore().searchDataWords(word);
                    // Expands only on exactly one match; zero or several matches leave the hint
                    // null.
                    if(datawords.size() == 1)
                    {
                        Object dword = datawords.toArray()[0];
                        boolean validTableName = true;
                        if(dword instanceof DatabaseTableKeyword)
                        {
                            IDatabaseTable dkword = (IDatabaseTable) dword;
                            // A database-table entry whose database name equals both the word and
                            // its own table name is not expanded.
                            if (dkword.getDatabase().equalsIgnoreCase(word) &&                             
                                    (dkword.getDatabase().equalsIgnoreCase(dkword.getTable()) ) )
                            {
                                validTableName = false;
                            }
                        }
                        if (validTableName)
                        {
                            hint = context.getWordStore().getDataWord().formatDataword(dword, word, true);
                        }    
                    }
                }
            }
            // Example: "obj:display" has no hint of its own, so "display" after the first colon is
            // formatted and "obj:" is kept in front of it.
            if(hint == null && word.indexOf(':') != -1)
            {
                String keyword = word.substring(word.indexOf(':') + 1, length);
                if(!"".equals(keyword) && Keywords.isKeyword(keyword))
                {
                    hint = OEKeyword.getKeywordFormatted(keyword);
                    hint = word.substring(0, word.indexOf(':') + 1) + hint;
                }
            }
            if(hint != null)
            {
                if(lPrepro)
                    result = OEKeyword.getPreproFormatted(hint);
                else
                    result = hint;
            }
            // A result identical to the word would be a no-op edit, so it is dropped.
            if(word.equals(result))
                result = null;
            if(result != null)
            {
                // Example: with "display" (7 characters) and a space typed at 20, the offset
                // becomes 13 and the length 7, replacing the word with the result plus " ".
                command.length = length;
                command.offset -= length;
                command.text = result + command.text; 
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if the database table could be expanded based on the position(edit-time case).
     * Do not expand database type when there is a variable declaration with
     * same name before the cursor position.
     * @param decl
     * @param word
     * @param wordOffset
     * 
     * @return boolean
     */
    private boolean isValidNodeForDBExpansion(IASTNode decl, String word,
            int wordOffset)
    {
        //multiple variable declaration multiple variables can be defined
        IASTNode node = decl.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
        // Checks only the first direct IDENTIFIER child. It returns false only when wordOffset
        // lies within that identifier, ends included, and the declaration name starts with word.
        // Otherwise, including when there is no identifier, it returns true.
        if ((node != null))
        {
            int start = node.getStartPosition();
            if (wordOffset>= start && wordOffset <= start + node.getLength())
            {
                if (decl.getName().startsWith(word))
                    return false;
            }
        }
        return true;
    }

    /**
     * Types over an existing closer instead of inserting a duplicate. This happens when the closer
     * is the pending auto-inserted one, or when the matcher finds a match, the next character is
     * the same closer, the previous character is not '~', and a pair is still armed.
     */
    private boolean handleEndCharacter(IDocument doc, DocumentCommand command) 
    {
        char c = command.text.charAt(0);
        if(OEPreferences.isTrue("bracketing") && isEndCharacter(c))
        {
            ICharacterPairMatcher bracketMatcher = editor != null ? editor.getBracketMatcher() : null;
            IRegion match = null;
            char prevChr = '\0';
            char nxtChar = '\0';
            // Neighbours are read only strictly inside the document; at either end only the
            // pending-closer test can succeed.
            if (command.offset > 0 && command.offset < doc.getLength())
            {
                match = bracketMatcher != null ? bracketMatcher.match(doc, command.offset + 1) : null;
                try
                {
                    prevChr = doc.getChar(command.offset - 1);
                    nxtChar = doc.getChar(command.offset);
                }
                catch(BadLocationException e) { }
            }
            if(lastAutoInsertBracketChar == c ||
                    (match != null && nxtChar == c && prevChr != '~' && isAutoEnabled))
            {
                lastAutoInsertBracketChar = '\0';
                // Empty text plus a caret at offset + 1 moves the caret past the existing closer
                // without changing the document.
                command.text = "";
                command.caretOffset = command.offset + 1;
                isAutoEnabled = false;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only a typed space triggers expansion. A matching template is applied straight to the
     * viewer, the original command is cancelled with doit false, and the caret goes to the end of
     * the template's selection (x + y).
     */
    private boolean handleExpandTemplate(IDocument doc, DocumentCommand command, String word)
    {
        if(" ".equals(command.text))
        {
        	int offset = command.offset;
        	ICompletionProposal proposal = templateProcessor.computeCompletionProposalsWithMatchPrefix(sourceViewer,offset, word);
        	if(proposal != null)
        	{
        		TemplateProposal pro = (TemplateProposal)proposal;
        		command.text = null;
        		command.doit = false;
        		pro.apply(sourceViewer, '\0', 0, offset);
        		Point p = pro.getSelection(sourceViewer.getDocument());
        		command.caretOffset = p.x + p.y;
        		return true;
        	}
        }
        return false;
    }

    /**
     * The order matters. Typing over a closer comes first, so a typed quote can close an existing
     * pair before it is treated as an opener. The rest runs only in the default code or
     * preprocessor partitions, so strings and comments are never paired or expanded.
     */
    private void handleSingleCharInsert(IDocument doc, DocumentCommand command) throws BadLocationException, BadPartitioningException
    {
        String type = null;
        processed = handleEndCharacter(doc, command);
        if(!processed)
        {
	        try
	        {
	            IDocumentExtension3 docExt3 = (IDocumentExtension3)doc;
	            // If partitioning fails, type stays null and none of the later handlers run.
	            type = docExt3.getPartition("__abl_partitioning", command.offset, false).getType();
	        }
	        catch(BadPartitioningException e) { }
	        boolean lPrepro = "__progress_preprocessor".equals(type);
	        boolean lCode = "__dftl_partition_content_type".equals(type);
	        if(lCode || lPrepro)
	        {
	            // A word ending in '.' stops the chain, so nothing is paired, expanded or
	            // reformatted after it.
	            String word = getWord(doc, command.offset - 1, command.offset);
	            if(word.endsWith("."))
	                return;
		        processed = handleAutoBracketCharacters(command);
		        if(!processed)
		        {
	                // Clears any stale closer before template and keyword handling.
	                lastAutoInsertBracketChar = '\0';
		        	processed = handleExpandTemplate(doc, command, word);
		        	if(!processed)
		        	{
		        		processed = handleAutoEditFeatures(doc, command, word, lPrepro);
		        	}
		        }
	        }
        }
    }   

    /**
     * Only end characters, space, '(', ':', '.', '\r', '[' and '{' enter the handler chain; '\n'
     * alone does not.
     */
    private boolean isCharacterOfInterest(char c)
    {
        if (!isEndCharacter(c) && c != ' ' && c != '(' && c != ':' && c != '.' && c != '\r' && c != '[' && c != '{')
        {
            return false;
        }
        return true;
    }

    /**
     * Quotes count as end characters and also as openers in handleAutoBracketCharacters.
     */
    private boolean isEndCharacter(char c)
    {
        if(c == '"' || c == '\'' || c == ')' || c == ']' || c == '}')
            return true;
        else
            return false;
    }

}
