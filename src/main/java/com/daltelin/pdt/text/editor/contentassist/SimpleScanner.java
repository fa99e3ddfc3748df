package com.daltelin.pdt.text.editor.contentassist;

import antlr.CommonHiddenStreamToken;
import antlr.TokenStreamException;

import com.daltelin.pdt.core.ast.ASTInfo;
import com.daltelin.pdt.core.ast.ProgressLexer;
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
 * Lexes the document text up to the cursor offset and splits it into statements. It keeps the
 * statement the cursor is in, the tokens after the cursor up to that statement's end, a stack of
 * the first tokens of open colon-terminated blocks, and whether an ELSE could follow at the
 * cursor.
 */
public class SimpleScanner
{

    public static final int NO_CHAR = -1;
    IDocument doc;
    int offset = -1;
    ICompilationUnit cu;
    int nextOff = -1;
    private Stack<antlr.Token> scopes;
    private List<CommonHiddenStreamToken> statement;
    private List<CommonHiddenStreamToken> trailingStatement;
    private int conditionScopeType;

    public int getConditionScope()
    {
        return conditionScopeType;
    }

    public SimpleScanner(IDocument doc, int offset, ICompilationUnit cu)
    {
        this.doc = doc;
        this.offset = offset;
        this.cu = cu; 
        // nextOff starts one character before the cursor. It is not read in this class.
        nextOff = offset - 1;
    }
    
    /**
     * Returns the cursor statement's tokens as merged Token objects. Adjacent tokens joined by the
     * types 56, 57, 58 or 75 are fused into one token, so a chained reference stays a single word.
     * Tokens are 1-based in column and 0-based in offset.
     */
    public Token[] getTokens()
    {
        readRawTokens();
        
        if (statement != null && statement.size() > 0)
        {
            // clear the text in the last token beyond the cursor position
            antlr.Token endToken = statement.get(statement.size() - 1);
            // The lexer uses tab size 1, so a column is the character index plus one. Example:
            // column 5 means offset 4.
            int tokOffset = (endToken.getColumn() - 1);
            int tokLength = (endToken.getText() == null ? 0 : endToken.getText().length());
            // The last token can run past the cursor. Example: tokOffset 4, text "custom", offset
            // 7 leaves "cus" (delta 3).
            if ((tokOffset + tokLength) > offset)
            {
                int delta = offset - tokOffset;
                String ntext = endToken.getText().substring(0, delta);
                endToken.setText(ntext);
            }
        }
        
        int ifCount = 0;
        List<Token> tokens = new ArrayList<Token>();
        CommonHiddenStreamToken ltok = null;
        Token tok = null;

        for (int i = 0; i < statement.size(); i++) 
        {
            CommonHiddenStreamToken rtok = statement.get(i);
            if(rtok.getType() == 45)
            {
                String ttext = rtok.getText();
                // A type-45 token written as "{...}" (but not "{&...") is left out of the merged
                // tokens.
                if (ttext != null && ttext.startsWith("{") && ttext.endsWith("}") && !ttext.startsWith("{&"))
                {
                    continue;
                }
            }
            final int rttype = rtok.getType();
            int lastTokenType = -1;
            if(ltok != null)
            {
                lastTokenType = ltok.getType();
            }
            boolean merge = (rttype == 56 
                || rttype == 75 || rttype == 57
                || ( lastTokenType == 56
                    || lastTokenType == 75 || lastTokenType == 57) );
            if (rttype == 58) 
            {
                // A 58 token (":" is created with this type below) merges when the previous token
                // is one character long and the next token has type 75 or 57.
                if (lastTokenType > 0
                    && ltok.getText().length() == 1 && i + 1 < statement.size()) 
                {
                    CommonHiddenStreamToken ntok = statement.get(i + 1);
                    int type = ntok.getType();
                    merge = merge
                        || (type == 75 || type == 57);
                }

            } 
            else if (rttype == 47)
            {
                if (lastTokenType == 53 || lastTokenType == 55) 
                {
                    int column = ltok.getColumn();
                    String text = ltok.getText();
                    if (text != null) 
                    {                        
                        // Merges only when the previous token ends exactly where this one starts,
                        // with no whitespace between them.
                        merge = merge || (text != null && column + text.length() == rtok.getColumn());
                    }
                }
            } 
            else if (rttype == 45 && lastTokenType == 47)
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
                if (tok == null) 
                {
                    tok = new Token(rtok.getText(), rtok.getType(), rtok.getColumn() - 1,
                        rtok.getHiddenBefore() != null, rtok.getHiddenAfter() != null);
                } 
                else 
                {
                    // getEndOffset is 0-based and the column is 1-based. A gap of exactly one
                    // therefore means the two are contiguous. Anything else starts a new token.
                    if (tok.getEndOffset() + 2 != rtok.getColumn())// 0-- so +2
                    {
                        tokens.add(tok);
                        tok = new Token(rtok.getText(), rtok.getType(), rtok.getColumn() - 1,
                            rtok.getHiddenBefore() != null, rtok.getHiddenAfter() != null);
                    } 
                    else 
                    {
                        tok.appendText(rtok.getText());
                        setType(tok, i, rttype);
                    }
                }
            } 
            else 
            {

                // Absorbs a 48 token that follows a 49 token into the current token, without
                // starting a new one.
                if (rttype == 48 && lastTokenType == 49)
                {
                    ltok = rtok;
                    if(tok != null)
                        tok.appendText(rtok.getText());
                }
                else if((rttype == 340 || rttype == 871) && isTokenWithinOffset(rtok))
                {
                    tok = null;
                    tokens.clear();
                    
                    if (rttype == 340)
                    {
                        // ifCount goes up only when a 605 token appears earlier in the statement.
                        // A 605 with no matching 340 leaves it unchanged.
                        for (int j = 0; j < i; j++)
                        {
                            CommonHiddenStreamToken otok = statement.get(j);
                            if (otok.getType() == 605)
                            {
                                ifCount++;
                                break;
                            }
                        }
                    }
                    else if (rttype == 871)
                    {
                        ifCount--;
                    }
                }
                else
                {
                    
                    if (tok != null) 
                    {
                        tokens.add(tok);
                    }
                    tok = new Token(rtok.getText(), rtok.getType(), rtok.getColumn() - 1,
                        rtok.getHiddenBefore() != null, rtok.getHiddenAfter() != null);
                }
            }
            ltok = rtok;
        }
        
        // A positive count marks the cursor as inside a 605-type condition. getConditionScope
        // reports it.
        if (ifCount > 0)
        {
            conditionScopeType = 605;
        }
        
        if (tok != null) 
        {
            tokens.add(tok);
        }

        return tokens.toArray(new Token[0]);
    }

    /**
     * Picks the merged token's type after text is appended. Chains that continue into or from 47
     * stay 47. Any other merge becomes 45.
     */
    private void setType(Token tok, int i, int rttype)
    {
        int prevTokenType = tok.getType();
        if (prevTokenType == 47 && rttype == 56)
        {
            if (i + 1 < statement.size())
            {
                CommonHiddenStreamToken ntok = statement.get(i + 1);
                int type = ntok.getType();
                if (type == 47)
                {
                    tok.setType(47);
                }
            }
        }
        else if ((prevTokenType == 53 || prevTokenType == 55) && rttype == 47)
        {
            tok.setType(47);
        }
        else if (prevTokenType == 47 && rttype == 47)
        {
            tok.setType(47);
        }
        else
        {
            tok.setType(45);
        }

    }

    /**
     * True only when the token ends strictly before the cursor. A token touching the cursor does
     * not count.
     */
    private boolean isTokenWithinOffset(antlr.Token tok)
    {
        boolean retVal = false;
        int tokOffset = tok.getColumn() - 1;
        int tokLength = (tok.getText() == null ? 0 : tok.getText().length());

        if ((tokOffset + tokLength) < offset)
        {
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Returns an empty array when the cursor statement was already terminated, or before getTokens
     * has run.
     */
    public Token[] getTrailingTokens()
    {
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
    
    /**
     * When the cursor sits just after '.' or ':', lexing stops one character early. That separator
     * is then added back as a synthetic token. Without this, the separator would be read as the
     * end of the statement.
     */
    private void readRawTokens() 
    {
        int effectiveOffset = offset;
        if(endsWithDotOrColon())
        {
            effectiveOffset = offset - 1;
        }
        
        scopes = new Stack<antlr.Token>();
        statement = new ArrayList<CommonHiddenStreamToken>();
        List<antlr.Token> tokens = new ArrayList<antlr.Token>();
        ITextFileBufferManager fileManager = FileBuffers.getTextFileBufferManager();

        Reader reader = new StringReader(doc.get());
        ProgressStreamSelector selector = null;
        ProgressLexer lexer = new ProgressLexer(reader) 
        {
            // Include switching is suppressed, so only the document's own text is lexed.
            protected void switchInput(String newFileName, String ppReference) throws TokenStreamException
            {
                // do nothing here
            }
        };
        ASTInfo astinfo = new ASTInfo("");
        astinfo.setMonitor(new NullProgressMonitor());
        lexer.setASTInfo(astinfo);
        lexer.setTabSize(1);
        lexer.setTokenObjectClass("com.daltelin.pdt.core.ast.ProgressHiddenStreamToken");
        lexer.setFileManager(fileManager);

        selector = new ProgressStreamSelector();
        selector.addInputStream(lexer, "main");
        selector.select("main");
        lexer.setStreamSelector(selector);
        IFScopeData ifScopeData = new IFScopeData();
        CommonHiddenStreamToken ltok = null;
        CommonHiddenStreamToken rtok = null;
        CommonHiddenStreamToken ntok = null;
        while (true) 
        {
            // 39 and 40 end a statement. 39 opens a block, and its first token is pushed onto
            // scopes. 40 closes it, and the scope is popped only if the statement starts with 341.
            if (ltok != null && ( ltok.getType() == 39 || ltok.getType() == 40 ))
            {
                // statement over
                if(ltok.getType() == 40 )
                {
                    updateIFScopeOnDot(ifScopeData);
                    
                    if (statement.size() > 0 && !scopes.isEmpty() && statement.get(0).getType() == 341)
                    {
                        scopes.pop();
                    }
                    
                }
                else if (ltok.getType() == 39 )
                {
                    // May read one token ahead to test for a label. That token is handed back
                    // through ntok so that it is processed next.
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
                rtok = getNextToken(selector, effectiveOffset);
            }
            else
            {
                rtok = ntok;
                ntok = null;
            }

            // Stops at end of input (type 1), at a lexer error (null), or at the first token
            // starting past the effective offset. That token stays in rtok for the trailing scan.
            if (rtok == null || rtok.getType() == 1 || rtok.getColumn() > effectiveOffset)
            {
                break;
            }

            int type = rtok.getType();
            switch(type)
            {
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 41:
                case 42:
                break;
                // Falls through on purpose. 605 increments danglingif and is also collected like
                // any other token.
                case 605:
                    ifScopeData.danglingif++;
                default:
                    tokens.add(rtok);
                    statement.add(rtok);
                    ltok = rtok;
                break;
            }
        }

        // Repeats the terminator handling for a terminator that was the last token before the
        // cursor. The IF-scope update is skipped here.
        if (ltok != null && ( ltok.getType() == 39 || ltok.getType() == 40 ))
        {
            // statement over
            if(ltok.getType() == 40)
            {
                if (statement.size() > 0 && !scopes.isEmpty() && statement.get(0).getType() == 341)
                {
                    scopes.pop();
                }
            } 
            else if (ltok.getType() == 39)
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
            // If the last lexed token already covers the cursor, the separator is already part of
            // it and is not added again.
            if (!isEndTokenAlreadyIncluded(ltok))
            {
                int lastChar = getLastChar();
                CommonHiddenStreamToken actualLast = null;
                if (lastChar == '.')
                {
                    actualLast = new CommonHiddenStreamToken(56, ".");
                }
                else
                {
                    actualLast = new CommonHiddenStreamToken(58, ":");
                }

                // The synthetic token gets column == offset, which is the 1-based column of the
                // character at offset-1.
                actualLast.setColumn(offset);
                statement.add(actualLast);
            }
        }
       
        if (statement.size() > 0)
        {
            final CommonHiddenStreamToken statEndToken = statement.get(statement.size() - 1);
            final int tokType = statEndToken.getType();
            if (tokType != 39 && tokType != 40)
            {
                //read remaining tokens till change in statement
                trailingStatement = new ArrayList<CommonHiddenStreamToken>();
                CommonHiddenStreamToken ttok = null;
                if (rtok != null && rtok.getColumn() > effectiveOffset)
                {
                    ttok = rtok;
                }
                try
                {
                    // Collects the tokens after the cursor until end of input or a 39/40
                    // terminator. Any lexer exception just ends the collection.
                    while (true)
                    {
                        if(ttok != null)
                        {
                            if(ttok.getType() == 1 || ttok.getType() == 39 || ttok.getType() == 40)
                            {
                                break;
                            }
                            int ttype = ttok.getType();
                            if (ttype != 38 && (ttype < 24 || ttype > 32) && ttype != 41 && ttype != 42)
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
            if (isElseValid(effectiveOffset))
            {
                conditionScopeType = 605;
            }
        }  
    }


    /**
     * ELSE can follow when the cursor statement is empty, or when it is a single token reaching
     * the cursor that is a substring of "ELSE" (for example "el").
     */
    private boolean isElseValid(int effectiveOffset)
    {
        boolean elseValid = false;
        if (statement.size() == 0)
        {
            elseValid = true;
        }
        else if (statement.size() == 1)
        {
            CommonHiddenStreamToken tok = statement.get(0);
            String text = tok.getText();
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
     * the colon opens a block that later needs a 341 statement, unless it is a label.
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
            if (size > 1)
            {
                CommonHiddenStreamToken secondLastToken = statement.get(size - 2);
                if (secondLastToken.getType() == 45)
                {
                    ntok = getNextToken(selector, effectiveOffset);
                    label = isLabel(ntok, size);
                }
            }
            if (!label)
            {
                ifScopeData.expectedEndCount++;
            }
        }
        return ntok;
    }

    /**
     * A 341 statement closes an expected block. When that leaves fewer blocks than open IFs, one
     * IF completes and ELSE becomes possible. A plain '.' ends an IF statement, except when the
     * last open IF's statement contains 871.
     */
    private void updateIFScopeOnDot(IFScopeData ifScopeData)
    {
        if(statement.size() > 0)
        {
            CommonHiddenStreamToken firsttok = statement.get(0);
            if (firsttok.getType() == 341 && ifScopeData.expectedEndCount > 0)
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
                
                for (CommonHiddenStreamToken token: statement)
                {
                    if (token.getType() == 871 && ifScopeData.danglingif == 0)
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
        // A label is recognized by its next token being 565, 243 or 1008. A preceding 488 token
        // rules it out.
        boolean label = false;
        if (ntok != null)
        {
            int type = ntok.getType();
            label = type == 565 || type == 243
                    || type == 1008;
            if (label && size > 2)
            {
                // check if not in label = expr,
                CommonHiddenStreamToken thirdLastToken = statement.get(size - 3);
                if (thirdLastToken.getType() == 488)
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
            CommonHiddenStreamToken rtok = (CommonHiddenStreamToken) selector.nextToken();
            // white space (38) is hidden from the statement, as the comments are
            while (rtok != null && rtok.getType() == 38)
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
                // The last token reaches the cursor when its start column plus its text length
                // passes offset.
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
        return scopes;
    }

    private boolean endsWithDotOrColon()
    {
        int lastChar = getLastChar();
        if(lastChar == '.' || lastChar == ':' )
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the character just before the cursor, or NO_CHAR at offset 0 or for an invalid
     * position.
     */
    private int getLastChar()
    {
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
     * danglingif counts IFs still waiting for their statement to end. expectedEndCount counts
     * block-opening colons seen inside them. elsePossible is set right after an IF's statement
     * completes.
     */
    private class IFScopeData
    {
        int danglingif = 0;
        int expectedEndCount = 0;
        boolean elsePossible = false;
    }
}
