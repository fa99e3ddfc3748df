/*
 * Lexes the whole document text up to a cursor offset and recovers the tokens of the statement
 * that contains the cursor. readRawTokens runs from getTokens and walks the token stream. It
 * restarts the statement at each EOS__DOT or EOS__COLON, keeps a stack of block-opening
 * statements, tracks open IF, block and END counts in an IFScopeData, and then collects the rest
 * of the statement after the cursor. getTokens trims the last token at the cursor and fuses
 * adjacent raw tokens into merged Token objects; both passes can set the condition scope to IF.
 * getTrailingTokens, getScopes and getConditionScope only read what getTokens leaves behind, so
 * getTokens must run first.
 */
package com.daltelin.pdt.text.editor.contentassist;

import antlr.CommonHiddenStreamToken;
import antlr.TokenStreamException;

import com.daltelin.pdt.core.ast.ASTInfo;
import com.daltelin.pdt.core.ast.ProgressLexer;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.ProgressStreamSelector;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Each getTokens call rebuilds statement and scopes, while trailingStatement and
 * conditionScopeType are only assigned when their conditions hold and otherwise keep the values
 * from an earlier call.
 */
public class SimpleScanner
{

    /**
     * Returned by getLastChar when the cursor is at offset 0 or the document cannot supply the
     * preceding character, so it never matches '.' or ':'.
     */
    public static final int NO_CHAR = -1;
    IDocument doc;
    /**
     * Cursor as a 0-based document offset; tokens are compared with it through their 1-based
     * column minus one.
     */
    int offset = -1;
    ICompilationUnit cu;
    int nextOff = -1;
    /**
     * First tokens of statements ended by EOS__COLON that are still open; an END statement ended
     * by EOS__DOT pops one.
     */
    private Stack<antlr.Token> scopes;
    /**
     * Raw tokens of the statement being read; after readRawTokens it holds only the cursor's
     * statement, which is empty when the cursor starts a new statement.
     */
    private List<CommonHiddenStreamToken> statement;
    /**
     * Tokens after the cursor up to the statement terminator; null until a scan finds an
     * unfinished statement at the cursor.
     */
    private List<CommonHiddenStreamToken> trailingStatement;
    /**
     * Zero until a scan sets it to IF: either a THEN that follows an IF ends before the cursor, or
     * an ELSE may be typed at the cursor.
     */
    private int conditionScopeType;

    public int getConditionScope()
    {
        // Meaningful only after getTokens has run.
        return conditionScopeType;
    }

    public SimpleScanner(IDocument doc, int offset, ICompilationUnit cu)
    {
        // The constructor only stores its inputs; no lexing happens until getTokens.
        this.doc = doc;
        this.offset = offset;
        this.cu = cu; 
        nextOff = offset - 1;
    }
    
    /**
     * Returns the cursor statement's tokens as merged Token objects. Adjacent tokens joined by the
     * types CHR__DOT, CHR__DIVIDE, CHR__COLON or CHR__BACKSLASH are fused into one token, so a chained reference stays a single word.
     * Tokens are 1-based in column and 0-based in offset.
     */
    public Token[] getTokens()
    {
        // Must run first: it fills statement, scopes and trailingStatement from the document.
        readRawTokens();
        
        if (statement != null && statement.size() > 0)
        {
            // clear the text in the last token beyond the cursor position
            antlr.Token endToken = statement.get(statement.size() - 1);
            // The column is 1-based, so column minus one is the start offset. Example: "custname"
            // at column 11 starts at offset 10; with the cursor at 14 its end 18 passes it, delta
            // is 4, and the text becomes "cust".
            int tokOffset = (endToken.getColumn() - 1);
            int tokLength = (endToken.getText() == null ? 0 : endToken.getText().length());
            if ((tokOffset + tokLength) > offset)
            {
                int delta = offset - tokOffset;
                String ntext = endToken.getText().substring(0, delta);
                endToken.setText(ntext);
            }
        }
        
        // Net count of THEN tokens (each with an IF earlier in the statement) minus ELSE tokens,
        // counting only those that end before the cursor.
        int ifCount = 0;
        List<Token> tokens = new ArrayList<Token>();
        // ltok is the previous raw token that was not skipped, used to judge merges; tok is the
        // merged token being built, added to tokens only when a new one starts or at the end.
        CommonHiddenStreamToken ltok = null;
        Token tok = null;

        for (int i = 0; i < statement.size(); i++) 
        {
            CommonHiddenStreamToken rtok = statement.get(i);
            if(rtok.getType() == ProgressParserTokenTypes.IDENT)
            {
                String ttext = rtok.getText();
                // An IDENT token written as "{...}" (but not "{&...") is left out of the merged
                // tokens.
                if (ttext != null && ttext.startsWith("{") && ttext.endsWith("}") && !ttext.startsWith("{&"))
                {
                    // The skipped token also does not become ltok, so the next token is judged
                    // against the token before it.
                    continue;
                }
            }
            final int rttype = rtok.getType();
            int lastTokenType = -1;
            if(ltok != null)
            {
                lastTokenType = ltok.getType();
            }
            // Dots, slashes and backslashes merge with both neighbours, so in a.b the dot joins a
            // and then b joins after the dot.
            boolean merge = (rttype == ProgressParserTokenTypes.CHR__DOT 
                || rttype == ProgressParserTokenTypes.CHR__BACKSLASH || rttype == ProgressParserTokenTypes.CHR__DIVIDE
                || ( lastTokenType == ProgressParserTokenTypes.CHR__DOT
                    || lastTokenType == ProgressParserTokenTypes.CHR__BACKSLASH || lastTokenType == ProgressParserTokenTypes.CHR__DIVIDE) );
            if (rttype == ProgressParserTokenTypes.CHR__COLON) 
            {
                // A CHR__COLON token (":" is created with this type below) merges when the previous token
                // is one character long and the next token has type CHR__BACKSLASH or CHR__DIVIDE.
                if (lastTokenType > 0
                    && ltok.getText().length() == 1 && i + 1 < statement.size()) 
                {
                    // Lookahead only; the next token is still handled in its own iteration.
                    // Example: C, :, \ and temp written without spaces fuse into one IDENT
                    // C:\temp.
                    CommonHiddenStreamToken ntok = statement.get(i + 1);
                    int type = ntok.getType();
                    merge = merge
                        || (type == ProgressParserTokenTypes.CHR__BACKSLASH || type == ProgressParserTokenTypes.CHR__DIVIDE);
                }

            } 
            else if (rttype == ProgressParserTokenTypes.DIGITS)
            {
                // A sign directly before digits forms a signed number: '-' at column 7 and 5 at
                // column 8 satisfy 7 + 1 == 8, and setType then types -5 as DIGITS.
                if (lastTokenType == ProgressParserTokenTypes.CHR__PLUS || lastTokenType == ProgressParserTokenTypes.CHR__MINUS) 
                {
                    int column = ltok.getColumn();
                    String text = ltok.getText();
                    if (text != null) 
                    {                        
                        merge = merge || (text != null && column + text.length() == rtok.getColumn());
                    }
                }
            } 
            else if (rttype == ProgressParserTokenTypes.IDENT && lastTokenType == ProgressParserTokenTypes.DIGITS)
            {
                String text = ltok.getText();
                if (text != null) 
                {
                    int column = rtok.getColumn();
                    merge = merge || column == ltok.getColumn() + text.length();
                }
            }

            if (merge) 
            {
                // A merge with nothing in progress starts from this raw token, as for a leading
                // dot or the first token after a THEN or ELSE reset.
                if (tok == null) 
                {
                    tok = new Token(rtok.getText(), rtok.getType(), rtok.getColumn() - 1,
                        rtok.getHiddenBefore() != null, rtok.getHiddenAfter() != null);
                } 
                else 
                {
                    // Text is appended only when the raw token's column equals the merged token's
                    // end offset plus two; otherwise the merged token is flushed and a new one
                    // starts.
                    if (tok.getEndOffset() + 2 != rtok.getColumn())// 0-- so +2
                    {
                        tokens.add(tok);
                        tok = new Token(rtok.getText(), rtok.getType(), rtok.getColumn() - 1,
                            rtok.getHiddenBefore() != null, rtok.getHiddenAfter() != null);
                    } 
                    else 
                    {
                        tok.appendText(rtok.getText());
                        // Retyped after every append, because the fused text may no longer match
                        // the first token's type.
                        setType(tok, i, rttype);
                    }
                }
            } 
            else 
            {

                // Absorbs a COLON__X__OPTION token that follows a QUOTED__STRING token into the current token, without
                // starting a new one.
                if (rttype == ProgressParserTokenTypes.COLON__X__OPTION && lastTokenType == ProgressParserTokenTypes.QUOTED__STRING)
                {
                    ltok = rtok;
                    if(tok != null)
                        tok.appendText(rtok.getText());
                }
                else if((rttype == ProgressParserTokenTypes.THEN || rttype == ProgressParserTokenTypes.ELSE) && isTokenWithinOffset(rtok))
                {
                    tok = null;
                    tokens.clear();
                    
                    if (rttype == ProgressParserTokenTypes.THEN)
                    {
                        // ifCount goes up only when an IF token appears earlier in the statement.
                        // An IF with no matching THEN leaves it unchanged.
                        for (int j = 0; j < i; j++)
                        {
                            CommonHiddenStreamToken otok = statement.get(j);
                            if (otok.getType() == ProgressParserTokenTypes.IF)
                            {
                                ifCount++;
                                break;
                            }
                        }
                    }
                    else if (rttype == ProgressParserTokenTypes.ELSE)
                    {
                        // The count can go below zero, and then it does not mark the IF scope.
                        ifCount--;
                    }
                }
                else
                {
                    
                    // The finished merged token is flushed and the raw token starts a new one,
                    // even when the two are adjacent.
                    if (tok != null) 
                    {
                        tokens.add(tok);
                    }
                    tok = new Token(rtok.getText(), rtok.getType(), rtok.getColumn() - 1,
                        rtok.getHiddenBefore() != null, rtok.getHiddenAfter() != null);
                }
            }
            // Every token that is not skipped becomes the previous token for the next iteration.
            ltok = rtok;
        }
        
        // A positive count marks the cursor as inside an IF condition. getConditionScope
        // reports it.
        if (ifCount > 0)
        {
            conditionScopeType = ProgressParserTokenTypes.IF;
        }
        
        // Flush the last merged token, which may be the one trimmed at the cursor.
        if (tok != null) 
        {
            tokens.add(tok);
        }

        return tokens.toArray(new Token[0]);
    }

    /**
     * Picks the merged token's type after text is appended. Chains that continue into or from DIGITS
     * stay DIGITS. Any other merge becomes IDENT.
     */
    private void setType(Token tok, int i, int rttype)
    {
        int prevTokenType = tok.getType();
        // Example: 3 then '.' is typed DIGITS because 14 follows, and 14 keeps DIGITS through the
        // DIGITS-DIGITS rule, giving 3.14. With nothing after the dot the type is left as it was,
        // while 3.a becomes IDENT once a is appended.
        if (prevTokenType == ProgressParserTokenTypes.DIGITS && rttype == ProgressParserTokenTypes.CHR__DOT)
        {
            if (i + 1 < statement.size())
            {
                CommonHiddenStreamToken ntok = statement.get(i + 1);
                int type = ntok.getType();
                if (type == ProgressParserTokenTypes.DIGITS)
                {
                    tok.setType(ProgressParserTokenTypes.DIGITS);
                }
            }
        }
        else if ((prevTokenType == ProgressParserTokenTypes.CHR__PLUS || prevTokenType == ProgressParserTokenTypes.CHR__MINUS) && rttype == ProgressParserTokenTypes.DIGITS)
        {
            tok.setType(ProgressParserTokenTypes.DIGITS);
        }
        else if (prevTokenType == ProgressParserTokenTypes.DIGITS && rttype == ProgressParserTokenTypes.DIGITS)
        {
            tok.setType(ProgressParserTokenTypes.DIGITS);
        }
        else
        {
            tok.setType(ProgressParserTokenTypes.IDENT);
        }

    }

    private boolean isTokenWithinOffset(antlr.Token tok)
    {
        boolean retVal = false;
        // True only when the token ends strictly before the cursor: THEN at column 10 covers
        // offsets 9 to 12, so offset 14 gives 13 < 14, but offset 13, just after THEN, gives false
        // and THEN is kept as an ordinary token.
        int tokOffset = tok.getColumn() - 1;
        int tokLength = (tok.getText() == null ? 0 : tok.getText().length());

        if ((tokOffset + tokLength) < offset)
        {
            retVal = true;
        }
        return retVal;
    }
    
    public Token[] getTrailingTokens()
    {
        // Reads trailingStatement from the last getTokens call without scanning, and gives an
        // empty array when none was collected; hidden flags are always false.
        List<Token> tokens = new ArrayList<Token>();
        if (trailingStatement != null)
        {
            for(CommonHiddenStreamToken tok:trailingStatement)
            {
                tokens.add(new Token(tok.getText(), tok.getType(), tok.getColumn() - 1, false, false));
            }
        }
        return tokens.toArray(new Token[0]);
    }
    
    private void readRawTokens() 
    {
        // When the character before the cursor is '.' or ':', the scan stops one offset earlier so
        // that character is left out of the lexed tokens; it is re-added below as a CHR__DOT or
        // CHR__COLON token.
        int effectiveOffset = offset;
        if(endsWithDotOrColon())
        {
            effectiveOffset = offset - 1;
        }
        
        scopes = new Stack<antlr.Token>();
        statement = new ArrayList<CommonHiddenStreamToken>();
        List<antlr.Token> tokens = new ArrayList<antlr.Token>();
        ITextFileBufferManager fileManager = FileBuffers.getTextFileBufferManager();

        // Lexing starts at the beginning of the document, so scopes and IF state reflect
        // everything before the cursor.
        Reader reader = new StringReader(doc.get());
        ProgressStreamSelector selector = null;
        ProgressLexer lexer = new ProgressLexer(reader) 
        {
            // Overridden as a no-op, so a request to switch input to another file is ignored and
            // lexing stays on the document text.
            protected void switchInput(String newFileName, String ppReference) throws TokenStreamException
            {
                // do nothing here
            }
        };
        ASTInfo astinfo = new ASTInfo("");
        astinfo.setMonitor(new NullProgressMonitor());
        lexer.setASTInfo(astinfo);
        // With a tab counted as one column, column minus one matches a character offset within the
        // text.
        lexer.setTabSize(1);
        lexer.setTokenObjectClass("com.daltelin.pdt.core.ast.ProgressHiddenStreamToken");
        lexer.setFileManager(fileManager);

        // The lexer is registered as the single stream "main", and all tokens are read through the
        // selector.
        selector = new ProgressStreamSelector();
        selector.addInputStream(lexer, "main");
        selector.select("main");
        lexer.setStreamSelector(selector);
        // IF state for this scan only; it is discarded when readRawTokens returns.
        IFScopeData ifScopeData = new IFScopeData();
        // ltok is the last collected token, rtok the current one, and ntok a lookahead token read
        // during label detection.
        CommonHiddenStreamToken ltok = null;
        CommonHiddenStreamToken rtok = null;
        CommonHiddenStreamToken ntok = null;
        while (true) 
        {
            // EOS__COLON and EOS__DOT end a statement. EOS__COLON opens a block, and its first token is pushed onto
            // scopes. EOS__DOT closes it, and the scope is popped only if the statement starts with END.
            if (ltok != null && ( ltok.getType() == ProgressParserTokenTypes.EOS__COLON || ltok.getType() == ProgressParserTokenTypes.EOS__DOT ))
            {
                // statement over
                if(ltok.getType() == ProgressParserTokenTypes.EOS__DOT )
                {
                    updateIFScopeOnDot(ifScopeData);
                    
                    // Only an END statement pops, and only while a scope is open, so an extra END
                    // leaves an empty stack instead of failing.
                    if (statement.size() > 0 && !scopes.isEmpty() && statement.get(0).getType() == ProgressParserTokenTypes.END)
                    {
                        scopes.pop();
                    }
                    
                }
                else if (ltok.getType() == ProgressParserTokenTypes.EOS__COLON )
                {
                    // May read one lookahead token for label detection; it is returned so the next
                    // iteration uses it instead of reading a new one.
                    ntok = updateIFScopeOnColon(effectiveOffset, selector, ifScopeData, ntok);

                    if (statement.size() > 0) 
                    {
                        antlr.Token token = statement.get(0);
                        scopes.push(token);
                    }
                }
                statement.clear();
            }

            if(ntok == null)
            {
                // getNextToken already drops WS, so the statement never contains whitespace.
                rtok = getNextToken(selector, effectiveOffset);
            }
            else
            {
                rtok = ntok;
                ntok = null;
            }

            // Stops at end of input (EOF), at a lexer error (null), or at the first token
            // starting past the effective offset. That token stays in rtok for the trailing scan.
            if (rtok == null || rtok.getType() == ProgressParserTokenTypes.EOF || rtok.getColumn() > effectiveOffset)
            {
                break;
            }

            int type = rtok.getType();
            switch(type)
            {
                // Preprocessor directives and comments are dropped: they neither join the
                // statement nor become ltok.
                case ProgressParserTokenTypes.PP__IF:
                case ProgressParserTokenTypes.PP__ELSEIF:
                case ProgressParserTokenTypes.PP__ELSE:
                case ProgressParserTokenTypes.PP__ENDIF:
                case ProgressParserTokenTypes.PP__ANALYZE:
                case ProgressParserTokenTypes.PP__SCOPED__DEFINE:
                case ProgressParserTokenTypes.PP__GLOBAL__DEFINE:
                case ProgressParserTokenTypes.PP__MESSAGE:
                case ProgressParserTokenTypes.PP__UNDEFINE:
                case ProgressParserTokenTypes.ML__COMMENT:
                case ProgressParserTokenTypes.SL__COMMENT:
                break;
                // Falls through on purpose. IF increments danglingif and is also collected like
                // any other token.
                case ProgressParserTokenTypes.IF:
                    // Counts IF tokens whose statements are not yet complete; updateIFScopeOnDot
                    // lowers it again.
                    ifScopeData.danglingif++;
                default:
                    tokens.add(rtok);
                    statement.add(rtok);
                    ltok = rtok;
                break;
            }
        }

        // The last collected token was a terminator before the cursor, so that statement is closed
        // here with scope changes only, no IF updates, and the cursor starts a new, empty
        // statement.
        if (ltok != null && ( ltok.getType() == ProgressParserTokenTypes.EOS__COLON || ltok.getType() == ProgressParserTokenTypes.EOS__DOT ))
        {
            // statement over
            if(ltok.getType() == ProgressParserTokenTypes.EOS__DOT)
            {
                if (statement.size() > 0 && !scopes.isEmpty() && statement.get(0).getType() == ProgressParserTokenTypes.END)
                {
                    scopes.pop();
                }
            } 
            else if (ltok.getType() == ProgressParserTokenTypes.EOS__COLON)
            {
                if (statement.size() > 0)
                {
                    scopes.push(statement.get(0));
                }
            }
            
            statement.clear();
        }

        // find dot or colon check with offset difference
        if (effectiveOffset != offset)
        {
            // The synthetic token is added only when the last collected token does not already
            // cover the character before the cursor.
            if (!isEndTokenAlreadyIncluded(ltok))
            {
                int lastChar = getLastChar();
                CommonHiddenStreamToken actualLast = null;
                if (lastChar == '.')
                {
                    actualLast = new CommonHiddenStreamToken(ProgressParserTokenTypes.CHR__DOT, ".");
                }
                else
                {
                    actualLast = new CommonHiddenStreamToken(ProgressParserTokenTypes.CHR__COLON, ":");
                }

                // offset is the 1-based column of the character at offset minus one, which keeps
                // the column-minus-one convention used elsewhere.
                actualLast.setColumn(offset);
                statement.add(actualLast);
            }
        }
       
        if (statement.size() > 0)
        {
            final CommonHiddenStreamToken statEndToken = statement.get(statement.size() - 1);
            final int tokType = statEndToken.getType();
            // Trailing tokens are gathered only when the cursor's statement is not closed by a
            // terminator.
            if (tokType != ProgressParserTokenTypes.EOS__COLON && tokType != ProgressParserTokenTypes.EOS__DOT)
            {
                //read remaining tokens till change in statement
                trailingStatement = new ArrayList<CommonHiddenStreamToken>();
                CommonHiddenStreamToken ttok = null;
                // The token that stopped the main loop lies after the cursor and becomes the first
                // trailing token; a null rtok leaves ttok null, so reading starts with the next
                // token from the selector.
                if (rtok != null && rtok.getColumn() > effectiveOffset)
                {
                    ttok = rtok;
                }
                try
                {
                    // Collects the tokens after the cursor until end of input or an EOS__COLON/EOS__DOT
                    // terminator. Any lexer exception just ends the collection.
                    while (true)
                    {
                        if(ttok != null)
                        {
                            if(ttok.getType() == ProgressParserTokenTypes.EOF || ttok.getType() == ProgressParserTokenTypes.EOS__COLON || ttok.getType() == ProgressParserTokenTypes.EOS__DOT)
                            {
                                break;
                            }
                            int ttype = ttok.getType();
                            // Tokens are read here directly from the selector rather than through
                            // getNextToken, so WS is filtered in this test. The directive check is
                            // a numeric range from PP__IF to PP__UNDEFINE over token type values.
                            if (ttype != ProgressParserTokenTypes.WS && (ttype < ProgressParserTokenTypes.PP__IF || ttype > ProgressParserTokenTypes.PP__UNDEFINE) && ttype != ProgressParserTokenTypes.ML__COMMENT && ttype != ProgressParserTokenTypes.SL__COMMENT)
                            {
                                trailingStatement.add(ttok);
                            }
                        }
                        ttok = (CommonHiddenStreamToken) selector.nextToken();
                    }
                }
                catch (Exception e)
                {
                  //ignore errors
                }   
            }
        }
        
        //check if else possible
        if (ifScopeData.elsePossible)
        {
            // elsePossible alone is not enough; the cursor must also be where an ELSE can start.
            if (isElseValid(effectiveOffset))
            {
                conditionScopeType = ProgressParserTokenTypes.IF;
            }
        }  
    }


    private boolean isElseValid(int effectiveOffset)
    {
        boolean elseValid = false;
        // An empty statement means the cursor starts a fresh statement right after a completed IF.
        if (statement.size() == 0)
        {
            elseValid = true;
        }
        else if (statement.size() == 1)
        {
            CommonHiddenStreamToken tok = statement.get(0);
            String text = tok.getText();
            // Example: "el" at column 5 ends at column 6, so with effectiveOffset 6 it is a prefix
            // being typed, and "ELSE".contains("EL") makes ELSE valid.
            int tokEnd = tok.getColumn() + text.length() - 1;

            if (text != null && tokEnd >= effectiveOffset
                    && "ELSE".contains(text.toUpperCase()))
            {
                elseValid = true;
            }
        }
        return elseValid;
    }

    /**
     * A colon right after a completed IF body clears elsePossible. Otherwise, while IFs are open,
     * the colon opens a block that later needs an END statement, unless it is a label.
     */
    private CommonHiddenStreamToken updateIFScopeOnColon(int effectiveOffset, ProgressStreamSelector selector, IFScopeData ifScopeData, CommonHiddenStreamToken ntok)
    {        
        if(ifScopeData.elsePossible)//colon not valid
        {
            ifScopeData.elsePossible = false;
        }
        else if (ifScopeData.danglingif > 0)
        {
            boolean label = false;
            int size = statement.size();
            // The statement ends with its EOS__COLON, so the token at size - 2 is the word before
            // the colon.
            if (size > 1)
            {
                CommonHiddenStreamToken secondLastToken = statement.get(size - 2);
                if (secondLastToken.getType() == ProgressParserTokenTypes.IDENT)
                {
                    ntok = getNextToken(selector, effectiveOffset);
                    label = isLabel(ntok, size);
                }
            }
            if (!label)
            {
                // Example: in IF x THEN DO: the token before the colon is DO, not IDENT, so no
                // label check runs and one END is now expected.
                ifScopeData.expectedEndCount++;
            }
        }
        return ntok;
    }

    /**
     * An END statement closes an expected block. When that leaves fewer blocks than open IFs, one
     * IF completes and ELSE becomes possible. A plain '.' ends an IF statement, except when the
     * last open IF's statement contains ELSE.
     */
    private void updateIFScopeOnDot(IFScopeData ifScopeData)
    {
        if(statement.size() > 0)
        {
            CommonHiddenStreamToken firsttok = statement.get(0);
            // Example: IF x THEN DO: ... END. leaves expectedEndCount 0 below danglingif 1, so the
            // IF completes and an ELSE may follow.
            if (firsttok.getType() == ProgressParserTokenTypes.END && ifScopeData.expectedEndCount > 0)
            {
                ifScopeData.expectedEndCount--;
                if (ifScopeData.expectedEndCount < ifScopeData.danglingif)
                {
                    ifScopeData.danglingif--;
                    ifScopeData.elsePossible = true;
                }

            }
            else if (ifScopeData.elsePossible)
            {
                ifScopeData.elsePossible = false;
            }            
            else if (ifScopeData.danglingif > 0 &&  ifScopeData.expectedEndCount == 0)
            {
                ifScopeData.danglingif--;
                ifScopeData.elsePossible = true;
                
                // An ELSE in the statement that completed the last open IF means no further ELSE
                // can follow; IF a THEN b ELSE c. leaves elsePossible false.
                for (CommonHiddenStreamToken token: statement)
                {
                    if (token.getType() == ProgressParserTokenTypes.ELSE && ifScopeData.danglingif == 0)
                    {
                        ifScopeData.elsePossible = false;
                        break;
                    }
                }

            }
        }

    }

    /**
     * Tells whether the statement before the colon is a label.
     * 
     * @param ntok
     * @param size
     * @return
     */
    private boolean isLabel(CommonHiddenStreamToken ntok, final int size)
    {
        // A label is recognized by its next token being DO, FOR or REPEAT. A preceding PROCEDURE token
        // rules it out.
        boolean label = false;
        if (ntok != null)
        {
            int type = ntok.getType();
            label = type == ProgressParserTokenTypes.DO || type == ProgressParserTokenTypes.FOR
                    || type == ProgressParserTokenTypes.REPEAT;
            // size - 3 is the token before the name: PROCEDURE p: followed by DO does not count as
            // a label.
            if (label && size > 2)
            {
                // check if not in label = expr,
                CommonHiddenStreamToken thirdLastToken = statement.get(size - 3);
                if (thirdLastToken.getType() == ProgressParserTokenTypes.PROCEDURE)
                {
                    label = false;
                }
            }
        }
        return label;
    }

    private CommonHiddenStreamToken getNextToken(ProgressStreamSelector selector, int effectiveOffset)
    {
        try
        {
            // Any failure becomes null, which the main loop treats as end of input.
            CommonHiddenStreamToken rtok = (CommonHiddenStreamToken) selector.nextToken();
            // white space (WS) is hidden from the statement, as the comments are
            while (rtok != null && rtok.getType() == ProgressParserTokenTypes.WS)
                rtok = (CommonHiddenStreamToken) selector.nextToken();
            return rtok;
        }
        catch (TokenStreamException e)
        {
            return null;
            // ignore
        }
        catch (Exception e)
        {
            return null;
            // ignore
        }
    }

    private boolean isEndTokenAlreadyIncluded(CommonHiddenStreamToken ltok)
    {
        boolean consumed = false;
        if (ltok != null)
        {
            if (ltok.getText() != null)
            {
                // Checks whether the character at offset - 1 lies inside ltok. Example: ltok "abc"
                // at column 5 covers columns 5 to 7; offset 7 gives 2 < 3, so it is included.
                int tlen = offset - ltok.getColumn();
                if (tlen < ltok.getText().length())
                {
                    consumed = true;
                }
            }
        }
        return consumed;
    }
    
    Stack<antlr.Token> getScopes()
    {
        // Null until getTokens has run.
        return scopes;
    }

    private boolean endsWithDotOrColon()
    {
        int lastChar = getLastChar();
        // True only for '.' or ':', never for NO_CHAR.
        if(lastChar == '.' || lastChar == ':' )
        {
            return true;
        }
        return false;
    }

    private int getLastChar()
    {
        // Offset 0 has no preceding character.
        if (offset > 0)
        {
            try
            {
                return doc.getChar(offset - 1);
            }
            catch (BadLocationException e)
            {
                return NO_CHAR;
                // ignore
            }
        }
        return NO_CHAR;
    }
    
    /**
     * Counters updated as statements end during one readRawTokens pass.
     */
    private class IFScopeData
    {
        /**
         * IF tokens seen whose statements have not yet been completed by a dot or an END.
         */
        int danglingif = 0;
        /**
         * Colon blocks opened while IFs are open that still await an END statement.
         */
        int expectedEndCount = 0;
        /**
         * True right after a statement completes an IF, until the next statement ends.
         */
        boolean elsePossible = false;
    }
}
