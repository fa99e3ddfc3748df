/*
 * Intercepts keystrokes in an ABL source viewer before the text widget inserts them and rewrites
 * the document for a small set of trigger characters. verifyKey acts only on a bare caret and only
 * on quotes, brackets, space, colon, period and carriage return: it overtypes a matching closing
 * character, expands a template when space follows a trigger word, expands ABL keywords or
 * database words from the context's word store to their formatted form, and otherwise auto-closes
 * opening brackets and quotes. Every rewrite goes through updateInDocument, which strips the caret
 * marker and puts the caret where it was. Whenever the listener does the insertion itself it
 * clears event.doit, so the typed character is not inserted twice.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.project.connection.DatabaseTableKeyword;
import com.daltelin.pdt.text.OEDataword;
import com.daltelin.pdt.text.editor.templates.OETemplateCompletionProcessor;
import com.daltelin.pdt.text.help.OEKeyword;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.Date;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;

/**
 * The key listener which, among other basic things, is responsible for
 * bracket closure and dataword expansion in the editor.
 *
 */
@Deprecated
public class OEKeyListener implements VerifyKeyListener
{
    /**
     * The viewer whose document is edited and whose caret is moved; set to null by dispose.
     */
    private ISourceViewer sourceViewer;
    /**
     * Supplies the word store used for database word expansion.
     */
    private IABLContext context;
    /**
     * One template processor is created per listener and reused for every space keystroke.
     */
    private OETemplateCompletionProcessor templateProcessor;

    // This special token will be scanned and removed from text inserted
    // in the document. If the special token is present in the syntax, the
    // caret is placed at that offset.
    private final String caretPositionMarker = "%\\c";
    
    /**
     * Creates the listener for the given source viewer.
     *
     * @param viewer The source viewer which this instance is to monitor
     * @param context The current ABL context.
     */
    public OEKeyListener(ISourceViewer viewer, IABLContext context)
    {
        this.sourceViewer = viewer;
        this.context = context;
        // All three fields are set here, and verifyKey relies on them staying non-null until
        // dispose.
        this.templateProcessor = new OETemplateCompletionProcessor();
    }

    /**
     * Is end character
     *
     * @param c The char to examine
     * @return <code>true</code> if the character is a 'regular' end character
     *         and <code>false</code> otherwise
     */
    private boolean isEndCharacter(char c)
    {
        // Both quote characters count as closing characters as well as opening ones, so a quote
        // can either overtype the next character or be auto-closed.
        if (c == '"' || c == '\'' || c == ')' || c == ']' || c == '}')
        {
            return true;
        }
        return false;
    }

    /**
     * Is start or end character
     *
     * @param c The char to examine
     * @return <code>true</code> if the character is a 'regular' start or end
     *         character and <code>false</code> otherwise
     */
    private boolean isStartOrEndCharacter(char c)
    {
        // Any character outside this set makes verifyKey return at once; tab and line feed are not
        // in it, while carriage return is.
        if (isEndCharacter(c) || c == ' ' || c == '(' || c == ':' || c == '.'  
            || c == '\r' || c == '[' || c == '{')
        {
            return true;
        }
        return false;
    }

    /**
     * Replaces a range of the document and moves the caret to the marker position
     * in the inserted text, or to its end if there is no marker.
     *
     * @param doc The document to modify
     * @param result The text to insert, possibly containing the caret marker
     * @param offset The offset of the range to replace
     * @param length The length of the range to replace
     * @throws BadLocationException Something went wrong
     */
    private void updateInDocument(IDocument doc, String result, int offset, int length) throws BadLocationException
    {
        IDocumentExtension4 doc4 = null;
        // The wall-clock time becomes the document modification stamp passed to the replace call.
        long modTime = new Date().getTime();

        if (doc instanceof IDocumentExtension4)
        {
            doc4 = (IDocumentExtension4)doc;
        }
        // Only the first marker is removed; for example "(" + marker + ")" gives index 1, inserts
        // "()" and puts the caret at offset + 1, between the brackets.
        int index = result.indexOf(caretPositionMarker);
        if (index != -1) 
            result = new StringBuffer(result).replace(index, index + caretPositionMarker.length(), "").toString();

        // Replace using the current time as modification stamp.
        doc4.replace(offset, length, result, modTime);

        // Without a marker the caret goes to the end of the inserted text.
        if (index != -1) 
            sourceViewer.setSelectedRange(offset + index, 0);
        else
            sourceViewer.setSelectedRange(offset + result.length(), 0);
    }
    
    /**
     * Handle verify key on editor
     *
     * @param event The verify event (the actual key pressed) in the editor
     */
    public void verifyKey(VerifyEvent event)
    {
        // Another listener has already vetoed this key, so nothing is done.
        if (!event.doit)
        {
            return;
        }
        
        // On a read-only viewer only the trigger characters are swallowed.
        if (!sourceViewer.isEditable() && isStartOrEndCharacter(event.character))
        {
            event.doit = false;
            return;
        }
        
        char c = event.character;

        if (!isStartOrEndCharacter(c))
        {
            return;
        }

        Point selection = sourceViewer.getSelectedRange();
        // With a non-empty selection the key is left to the widget, so typing over a selection is
        // never expanded or auto-closed.
        if (selection.y > 0)
        {
            return; // Rule only applies to caret.
        }

        int offset = selection.x;

        IDocument doc = sourceViewer.getDocument();

        try
        {
            // Prefer overtype behaviour when end char of brackets & quotes follow
            // immediately after the selected caret position.
            if ( isEndCharacter(c) && offset<doc.getLength() )
            {
                // Typing ')' just before an existing ')' replaces that character with ')' and
                // moves the caret past it, so the text is unchanged and only the caret advances.
                if (doc.getChar(offset) == c)
                {
                    event.doit = false;
                    updateInDocument(doc, c + caretPositionMarker, offset, 1);
                    return;
                }
            }

            // Assumes the document supports IDocumentExtension3; the partition type decides
            // whether any further rules run.
            String type = ((IDocumentExtension3)doc).getPartition(
                "__abl_partitioning", offset, false).getType();

            boolean lPrepro = "__progress_preprocessor".equals(type);
            boolean lCode = IDocument.DEFAULT_CONTENT_TYPE.equals(type);
            // Strings, comments, includes and other partitions therefore get overtype only, never
            // expansion or auto-close.
            if (!lPrepro && !lCode) return; // No rules for other possible types currently.

            // Figure out the current word being typed.
            int start = offset - 1;
            // Scans back to the nearest whitespace or '('; for "  DISP" with the caret after P the
            // loop stops on the space and the word is "DISP".
            for (; start >= 0; start--)
            {
                char c1 = doc.getChar(start);
                if (Character.isWhitespace(c1) || c1 == '(') // include bracket as whitespace
                {
                    break;
                }
            }
            // The loop leaves start on the delimiter, or at -1 at the document start, so one is
            // added to reach the first word character.
            start++; // Adjust from abs. offset.
            String word = doc.get(start, offset - start).trim();
            // A word ending in a period is left as typed and no rule below runs, auto-closing
            // included.
            if (word.endsWith(".")) // Abbreviations.
            {
                return;
            }
            
            String result = null;
            
            // Check if last word is a template trigger word.
            {
                // Only a space triggers template lookup, using the current word as the match
                // prefix.
                if ((lCode || lPrepro) && c==' ')
                {
                    String _word = null;
                    ICompletionProposal proposal = templateProcessor.computeCompletionProposalsWithMatchPrefix(
                            sourceViewer, offset, (_word==null ? word : _word) );

                    if (proposal != null) {
                        // The proposal is cast to TemplateProposal, applied at the caret and its
                        // selection becomes the new caret range; doit is cleared so the space
                        // itself is not inserted.
                        TemplateProposal pro = (TemplateProposal) proposal;
                        event.doit = false;
                        pro.apply(sourceViewer, (char) 0, event.stateMask, offset);
                        Point p2 = pro.getSelection(sourceViewer.getDocument() );
                        sourceViewer.setSelectedRange(p2.x, p2.y);
                        return;
                    }
                }
            }

            // Try to expand the abbreviated data word or ABL keywords
            if (word.length() > 1)
            {
                String hint = null;
                // Keywords take priority; database words are tried only when the word is not a
                // keyword and the dbexpansion preference is on.
                if (Keywords.isKeyword(word))
                {
                    hint = OEKeyword.getKeywordFormatted(word);
                }
                else if (OEPreferences.isTrue("dbexpansion"))
                {
                    OEDataword dw = context.getWordStore().getDataWord();
                    if (dw != null)
                    {
                        Set datawords = context.getWordStore().searchDataWords(word);
                        // Only an unambiguous single match is expanded; zero or several matches
                        // leave hint null.
                        if (datawords.size() == 1)
                        {
                            Object dword = datawords.toArray()[0];
                            boolean validTableName = true;
                            if( dword instanceof DatabaseTableKeyword )
                            {
                                IDatabaseTable dkword = (IDatabaseTable)dword;
                                // A table entry is not expanded when the typed word equals its
                                // database name and the database and table share that name.
                                if( dkword.getDatabase().equalsIgnoreCase(word) && dkword.getDatabase().equalsIgnoreCase(dkword.getTable()) )
                                    validTableName = false;
                            }
                            if( validTableName == true )
                                hint = context.getWordStore().getDataWord().formatDataword(dword, word, true);
                        }
                        // else TODO: Handle multiple results? Listing?
                    }
                }
                
                // cursor is immediately after a colon. parse back to grab
                // widget handle. check if this is a keyword
                if (hint == null && word.indexOf(':')!=-1)
                {
                    // Handles "handle:attribute" text; for "hWin:vis", if "vis" is a keyword the
                    // hint becomes "hWin:" plus the formatted keyword.
                    String keyword = word.substring(word.indexOf(':') + 1, word.length());
                    if (!"".equals(keyword) && Keywords.isKeyword(keyword))
                    {
                        hint = OEKeyword.getKeywordFormatted(keyword);
                        hint = word.substring(0, word.indexOf(':') + 1) + hint;
                    }
                }
                
                if (hint != null)
                {
                    // Inside a preprocessor partition the hint is formatted again for preprocessor
                    // use.
                    if (lPrepro)
                        result = OEKeyword.getPreproFormatted(hint);
                    else
                        result = hint;
                }
                
                // A word already in its expanded form gives no replacement, so typing ':' or '.'
                // after it leaves the document alone.
                if (word.equals(result))
                {
                    result = null;    
                }

                // For ':' or '.', result stays the bare hint and doit stays true, so the widget
                // then inserts the typed character itself; for other keys the listener appends the
                // character and suppresses the keystroke.
                if (hint != null && !(c==':' || c=='.') ) // no dws replacement
                {
                    // Carriage return is replaced with the document's default line delimiter
                    // rather than inserted as a bare '\r'.
                    result = hint + (c=='\r' ? TextUtilities.getDefaultLineDelimiter(doc) : c);
                    event.doit = false;
                }
            }

            
            // No expansion, so auto-close brackets and quotes
            if (result == null)
            {
                // Auto-close.
                if ( c=='{' || c=='(' || c=='[' || c=='"' || c=='\'' )
                {
                    // Setting start to offset makes the replaced range empty, so the opening
                    // character is inserted and nothing is removed.
                    result = String.valueOf(c);
                    start = offset;
                    event.doit = false;
                }
            }

            if (result != null)
            {
                // Closing depends on the last character of result, so an expansion typed with '('
                // also gets a ')' and the caret lands between the brackets.
                if (OEPreferences.isTrue("bracketing"))
                {
                    char endchar = result.charAt(result.length() - 1);

                    switch (endchar)
                    {
                        case '{':
                            result = result + caretPositionMarker + '}';
                            break;
                        case '(':
                            result = result + caretPositionMarker + ')';
                            break;
                        case '[':
                            result = result + caretPositionMarker + ']';
                            break;
                        case '"':
                            result = result + caretPositionMarker + '"';
                            break;
                        case '\'':
                            result = result + caretPositionMarker + "'";
                    }
                }


                // Replaces the typed word, from start to the caret, with the result; for a plain
                // auto-close the range is empty.
                updateInDocument(doc, result, start, offset - start);
            }
        }
        catch (BadLocationException e)
        {
            // Offset or partition errors are logged and the keystroke keeps whatever doit value it
            // already has.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
        }
        catch (BadPartitioningException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
        }
    }
    
    /**
     * Dissociate references.
     */
    public void dispose()
    {
        // Drops references only; nothing is unregistered from the viewer here.
        this.sourceViewer = null;
        this.context = null;
        this.templateProcessor = null;
    }
}
