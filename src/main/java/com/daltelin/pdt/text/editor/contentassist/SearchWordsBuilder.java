/*
 * Turns a slice of lexer tokens into a stack of SearchWord entries, each holding a search key, any
 * extra keys and the token text as a value, for content assist lookups. setRange first classifies
 * every token in the slice into a Node with a category and a search key. It then lets
 * reduceKeywordDecls consume a DEFINE, VAR or METHOD opening, and loops over reduce and
 * reduceForced until the cursor coff passes the last node. The reduce helpers share the nodes
 * array, the cursor and the data stack, and they look ahead through lt/lc, which return -1 or UK
 * past the end. Multi-token fragments are pushed as a single "exp1" word, and getData returns the
 * stack bottom first.
 */
package com.daltelin.pdt.text.editor.contentassist;

import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.analyze.KeyReader;
import com.daltelin.pdt.core.ast.analyze.SearchWord;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Each instance keeps one token array and one context; setRange never clears data, so words from
 * successive calls stack up in the same output.
 */
public class SearchWordsBuilder {

    /**
     * Categories given to nodes in setRange; the reduce and eop helpers branch on them rather than
     * on raw token types.
     */
    private static enum TCategory {
        OP,         // operator
        BIN_OP,     // binary operator
        NAME,       // name
        EXP,
        LP,         // left paren
        RP,         // right paren
        LB,         // left bracket
        RB,         // right bracket
        LC,         // left curly
        RC,         // right curly
        KEY,        // keyword
        KEYRSV,     // reserved keyword
        DT,         // datatype
        CLS,        // classname
        SYM,        // symbol
        LIT,        // constant
        UK,         // unknown
        COL,        // colon
        DOT;        // dot
    }
    
    /**
     * One classified token of the current range. type is the parser token type and srch is the
     * search key handed to SearchWord; a null srch makes addWord push nothing for the node.
     */
    private static class Node {
        int                 type;
        String              text;
        int                 column;
        String              srch;
        boolean             leadSeparator; // has leading space
        /**
         * Only trailSeparator is read, in eopBin: a colon with trailing whitespace is not taken as
         * a member access.
         */
        boolean             trailSeparator;// has trailing space
        TCategory           cat;
        
        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("text: ");
            buffer.append(text);
            buffer.append("  ");
            
            buffer.append("type: ");
            buffer.append(type);
            buffer.append("  ");
            
            buffer.append("cat: ");
            buffer.append(cat);
            buffer.append("  ");
            
            buffer.append("srch: ");
            buffer.append(srch);
            buffer.append("  ");
            return buffer.toString();
        }
    }
    
    /**
     * In reduce, a token from this set or from syshand at the cursor is pushed on its own by
     * reduceForced instead of being grouped into an expression.
     */
    private static final BitSet  stsym =        new BitSet(); // STATEMENT SYMBOLS
    private static final BitSet  syshand =      new BitSet();
    /**
     * After DEFINE or VAR, each consecutive modifier from this set is pushed as its own word
     * before the declared type or class name is looked for.
     */
    private static final BitSet  declmods =     new BitSet(); // DECLARATION MODIFIERS
    /**
     * After DEFINE and its modifiers, one token from this set is pushed, and the word after it is
     * pushed as a "name" word; adding a member a second time leaves the set unchanged.
     */
    private static final BitSet  declTypes =    new BitSet();
    /**
     * When one of these tokens is directly followed by a left paren, reducePhrExp pushes every
     * node up to the first right paren as a separate word.
     */
    private static final BitSet  kwFollowedByBracket =    new BitSet();
    private static final BitSet  requiresArgs = new BitSet(); //Built-in functions. Used in reduceFrg
    /**
     * Used by reduceDispAccum and reduceAccumph to recognise an accumulate option right after a
     * left paren.
     */
    private static final BitSet  accumOpts =    new BitSet(); //ACCUMULATE options
    /**
     * setRange tests the raw token before each keyword (tokens[i-1], not the previous node), so a
     * FIELD or INDEX token just before the slice also turns the first keyword into a name.
     */
    private static final BitSet  schmx1Names =  new BitSet();

    static {
        stsym.add(ProgressParserTokenTypes.ACCUMULATE);
        stsym.add(ProgressParserTokenTypes.ATNAME);
        stsym.add(ProgressParserTokenTypes.CREATE);
        stsym.add(ProgressParserTokenTypes.TRIGGER);
        stsym.add(ProgressParserTokenTypes.FUNCTION);
        stsym.add(ProgressParserTokenTypes.PROCEDURE);
        stsym.add(ProgressParserTokenTypes.NEXT);
        stsym.add(ProgressParserTokenTypes.PUBLISH);
        stsym.add(ProgressParserTokenTypes.SUBSCRIBE);
        stsym.add(ProgressParserTokenTypes.UNSUBSCRIBE);
        stsym.add(ProgressParserTokenTypes.USING);
        stsym.add(ProgressParserTokenTypes.INTERFACE);
        stsym.add(ProgressParserTokenTypes.CLASS);
        stsym.add(ProgressParserTokenTypes.METHOD);
        stsym.add(ProgressParserTokenTypes.CONSTRUCTOR);
        stsym.add(ProgressParserTokenTypes.DESTRUCTOR);
        
        stsym.add(ProgressParserTokenTypes.CATCH);
        stsym.add(ProgressParserTokenTypes.FINALLY);
        stsym.add(ProgressParserTokenTypes.IF);
        stsym.add(ProgressParserTokenTypes.ON);
        stsym.add(ProgressParserTokenTypes.CASE);
        stsym.add(ProgressParserTokenTypes.ROUTINE__LEVEL);
        stsym.add(ProgressParserTokenTypes.EDITING);
        stsym.add(ProgressParserTokenTypes.INPUT);
        
        stsym.add(ProgressParserTokenTypes.APPLY);
        stsym.add(ProgressParserTokenTypes.DELETE);
        stsym.add(ProgressParserTokenTypes.RELEASE);
        stsym.add(ProgressParserTokenTypes.OPEN);
        
        stsym.add(ProgressParserTokenTypes.RUN);
        stsym.add(ProgressParserTokenTypes.DISABLE);
        stsym.add(ProgressParserTokenTypes.CLOSE);
        
        stsym.add(ProgressParserTokenTypes.DEFINE);
        stsym.add(ProgressParserTokenTypes.CURRENT__WINDOW);
        stsym.add(ProgressParserTokenTypes.WAIT__FOR);
        stsym.add(ProgressParserTokenTypes.HIDE);
        stsym.add(ProgressParserTokenTypes.PROCESS);
        stsym.add(ProgressParserTokenTypes.LOAD);
        stsym.add(ProgressParserTokenTypes.UNLOAD);
        stsym.add(ProgressParserTokenTypes.SYSTEM__DIALOG);
        stsym.add(ProgressParserTokenTypes.SYSTEM__HELP);
        stsym.add(ProgressParserTokenTypes.DDE);
        stsym.add(ProgressParserTokenTypes.PUT__KEY__VALUE);
        stsym.add(ProgressParserTokenTypes.GET__KEY__VALUE);
        stsym.add(ProgressParserTokenTypes.SAVE);
        stsym.add(ProgressParserTokenTypes.RAW__TRANSFER);
        stsym.add(ProgressParserTokenTypes.BUFFER__COPY);
        stsym.add(ProgressParserTokenTypes.BUFFER__COMPARE);
        stsym.add(ProgressParserTokenTypes.EMPTY);
        stsym.add(ProgressParserTokenTypes.TRANSACTION__MODE);
        stsym.add(ProgressParserTokenTypes.COPY__LOB);
        stsym.add(ProgressParserTokenTypes.INSERT);
        stsym.add(ProgressParserTokenTypes.DECLARE);

        syshand.add(ProgressParserTokenTypes.SELF);
        syshand.add(ProgressParserTokenTypes.FOCUS);
        syshand.add(ProgressParserTokenTypes.CURRENT__WINDOW);
        syshand.add(ProgressParserTokenTypes.DEFAULT__WINDOW);
        syshand.add(ProgressParserTokenTypes.ACTIVE__WINDOW);
        syshand.add(ProgressParserTokenTypes.MOUSE);
        syshand.add(ProgressParserTokenTypes.LAST__EVENT);
        syshand.add(ProgressParserTokenTypes.TEXT__CURSOR);
        syshand.add(ProgressParserTokenTypes.DEBUGGER);
        syshand.add(ProgressParserTokenTypes.PROFILER);
        
        syshand.add(ProgressParserTokenTypes.SESSION);
        syshand.add(ProgressParserTokenTypes.COMPILER);
        syshand.add(ProgressParserTokenTypes.CLIPBOARD);
        syshand.add(ProgressParserTokenTypes.RCODE__INFORMATION);
        syshand.add(ProgressParserTokenTypes.ERROR__STATUS);
        syshand.add(ProgressParserTokenTypes.COLOR__TABLE);
        syshand.add(ProgressParserTokenTypes.FONT__TABLE);
        syshand.add(ProgressParserTokenTypes.FILE__INFORMATION);
        syshand.add(ProgressParserTokenTypes.US__MEMORY);
        syshand.add(ProgressParserTokenTypes.THIS__PROCEDURE);
        syshand.add(ProgressParserTokenTypes.THIS__OBJECT);
        syshand.add(ProgressParserTokenTypes.SUPER);
        syshand.add(ProgressParserTokenTypes.WEB__CONTEXT);
        syshand.add(ProgressParserTokenTypes.TARGET__PROCEDURE);
        syshand.add(ProgressParserTokenTypes.SOURCE__PROCEDURE);
        
        syshand.add(ProgressParserTokenTypes.CODEBASE__LOCATOR);
        syshand.add(ProgressParserTokenTypes.LOG__MANAGER);
        syshand.add(ProgressParserTokenTypes.SECURITY__POLICY);
        syshand.add(ProgressParserTokenTypes.AUDIT__POLICY);
        syshand.add(ProgressParserTokenTypes.AUDIT__CONTROL);
        syshand.add(ProgressParserTokenTypes.ACTIVE__FORM);
        
        declmods.add(ProgressParserTokenTypes.NEW);
        declmods.add(ProgressParserTokenTypes.SHARED);
        declmods.add(ProgressParserTokenTypes.PARAMETER);
        declmods.add(ProgressParserTokenTypes.PRIVATE);
        declmods.add(ProgressParserTokenTypes.PACKAGE__PRIVATE);
        declmods.add(ProgressParserTokenTypes.PROTECTED);
        declmods.add(ProgressParserTokenTypes.PACKAGE__PROTECTED);
        declmods.add(ProgressParserTokenTypes.PUBLIC);
        declmods.add(ProgressParserTokenTypes.STATIC);
        declmods.add(ProgressParserTokenTypes.GLOBAL);
        declmods.add(ProgressParserTokenTypes.ABSTRACT);
        declmods.add(ProgressParserTokenTypes.OVERRIDE);
        
        declTypes.add(ProgressParserTokenTypes.BUFFER);
        declTypes.add(ProgressParserTokenTypes.VARIABLE);
        declTypes.add(ProgressParserTokenTypes.PROPERTY);
        declTypes.add(ProgressParserTokenTypes.EVENT);
        declTypes.add(ProgressParserTokenTypes.STREAM);
        declTypes.add(ProgressParserTokenTypes.TEMP__TABLE);
        declTypes.add(ProgressParserTokenTypes.FRAME);
        declTypes.add(ProgressParserTokenTypes.DATA__SOURCE);
        
        declTypes.add(ProgressParserTokenTypes.DATASET);
        declTypes.add(ProgressParserTokenTypes.QUERY);
        declTypes.add(ProgressParserTokenTypes.BROWSE);
        declTypes.add(ProgressParserTokenTypes.MENU);
        declTypes.add(ProgressParserTokenTypes.SUB__MENU);
        
        declTypes.add(ProgressParserTokenTypes.WORK__TABLE);
        declTypes.add(ProgressParserTokenTypes.MENU);
        declTypes.add(ProgressParserTokenTypes.SUB__MENU);
        
        
        declTypes.add(ProgressParserTokenTypes.IMAGE);
        declTypes.add(ProgressParserTokenTypes.BUTTON);
        declTypes.add(ProgressParserTokenTypes.RECTANGLE);
        
        //functions followed by open bracket
        kwFollowedByBracket.add(ProgressParserTokenTypes.FIELDS);
        kwFollowedByBracket.add(ProgressParserTokenTypes.EXCEPT);
        kwFollowedByBracket.add(ProgressParserTokenTypes.ACCUMULATE);
        kwFollowedByBracket.add(ProgressParserTokenTypes.RELATION__FIELDS);
        
        //functions that MUST have arguments
        requiresArgs.add(ProgressParserTokenTypes.METHOD);
        requiresArgs.add(ProgressParserTokenTypes.CONSTRUCTOR);
        
        //Accumulate options
        accumOpts.add(ProgressParserTokenTypes.AVERAGE);
        accumOpts.add(ProgressParserTokenTypes.COUNT);
        accumOpts.add(ProgressParserTokenTypes.MAX);
        accumOpts.add(ProgressParserTokenTypes.MIN);
        accumOpts.add(ProgressParserTokenTypes.TOTAL);
        accumOpts.add(ProgressParserTokenTypes.SUB__AVERAGE);
        accumOpts.add(ProgressParserTokenTypes.SUB__COUNT);
        accumOpts.add(ProgressParserTokenTypes.SUB__MAX);
        accumOpts.add(ProgressParserTokenTypes.SUB__MIN);
        accumOpts.add(ProgressParserTokenTypes.SUB__TOTAL);
        
        //Some housekeeping keywords that can appear before names to give them other meanings
        schmx1Names.add(ProgressParserTokenTypes.FIELD);
        schmx1Names.add(ProgressParserTokenTypes.INDEX);
    }
    
    /**
     * Full token array given to the constructor; setRange reads only the [start, end) slice of it.
     */
    private Token[]         tokens;
    /**
     * Rebuilt by every setRange call. coff is the cursor into it, each reduce helper moves it
     * forward, and the main loop stops once it reaches nodes.length.
     */
    Node                    nodes[] = new Node[0];
    int                     coff = 0;
    private ContentAssistContext   context;

    
    /**
     * Output stack. Words are pushed in reading order, with the one exception that the
     * unmatched-paren path in reduceAccumph clears it first.
     */
    private Stack<SearchWord> data = new Stack<SearchWord>();
    
    private HelpManager helpManager;
    
    /**
     * The help manager comes from the plugin singleton; isReserved answers false when it is null,
     * so reserved-word checks are simply off then.
     */
    public SearchWordsBuilder (Token[] tokens, ContentAssistContext context){
        this.tokens = tokens;
        this.context = context;
        helpManager = HelpPlugin.getDefault().getHelpManager();
    }
    
    /**
     * Stack keeps Vector order, so the array runs from the first pushed word to the last.
     */
    public SearchWord[] getData() {
        return data.toArray(new SearchWord[data.size()]);
    }
    
    public int size() {
        return data.size();
    }
    
    @Override
    public String toString() {
        return data.toString();
    }
    
    /**
     * Null-safe wrapper: false for a null manager or null text, otherwise the manager's own
     * reserved-keyword test.
     */
    private boolean isReserved (String text) {
    	if (helpManager == null || text == null) { return false; }
    	return  helpManager.isReservedKeyword(text);
    }


    /**
     * end is exclusive. The call does nothing unless 0 <= start <= tokens.length-1 and 0 <= end <=
     * tokens.length. For 5 tokens, setRange(2, 5) handles indices 2 to 4, and setRange(5, 5) is
     * rejected because start > 4. When end <= start, no nodes are built and no word is pushed.
     */
    public void setRange(int start, int end) {
        if (tokens == null || start < 0 || end < 0 || start > (tokens.length - 1) || end > tokens.length) return ;
        
        String ttext;
        int ttype;
        ArrayList<Node>  tempNodes = new ArrayList<Node>();
        
        for (int i = start; i < end; i++) {
            Token tok = tokens[i];
            ttype = tok.getType();
            ttext = tok.getText();
            // Replacing null with "" lets the later trim, replace and keyword lookups run without
            // null checks.
            ttext = (ttext != null) ? ttext : "";
            Node node = new Node();
            node.type = ttype;
            node.text = ttext;
            node.column = tok.getColumn();
            node.leadSeparator = tok.leadSpace;
            node.trailSeparator = tok.trailSpace;
            
            // Each case sets the node's category and, where the token should show up in the
            // output, the search key.
            switch (ttype ) {
            case ProgressParserTokenTypes.CHR__LCURLY:
                node.cat = TCategory.LC; 
                node.srch = "CHR__LCURLY";
                break;
            case ProgressParserTokenTypes.CHR__RCURLY:
                node.cat = TCategory.RC; 
                node.srch = "CHR__RCURLY";
                break;
            // Brackets get a category but no key: addWord drops them, and handleNewVarStatement
            // builds their words by hand.
            case ProgressParserTokenTypes.CHR__LBRACK:
                node.cat = TCategory.LB; 
                break;
            case ProgressParserTokenTypes.CHR__RBRACK:
                node.cat = TCategory.RB; 
                break;
            // The comma is given KEY so it counts as a word in lookahead, while eopBin detects it
            // by its type to step over argument separators.
            case ProgressParserTokenTypes.CHR__COMMA:
                node.cat = TCategory.KEY; 
                node.srch = "CHR__COMMA";
                break;
            case ProgressParserTokenTypes.CHR__COLON:
                node.cat = TCategory.COL;   
                node.srch = "CHR__COLON";
                break;
            case ProgressParserTokenTypes.CHR__DOT:
                node.cat = TCategory.DOT;
                node.srch = "CHR__DOT";
                break;
            // These operators steer eop/eopBin through their OP category but carry no key, so
            // addWord never pushes them.
            case ProgressParserTokenTypes.CHR__MULTIPLY:
            case ProgressParserTokenTypes.CHR__PLUS:
            case ProgressParserTokenTypes.CHR__MINUS:
            case ProgressParserTokenTypes.CHR__DIVIDE:
            case ProgressParserTokenTypes.CHR__LESS:
            case ProgressParserTokenTypes.CHR__LESS__EQUAL:
            case ProgressParserTokenTypes.CHR__DIFFERENT:
            case ProgressParserTokenTypes.CHR__GREATER:
            case ProgressParserTokenTypes.CHR__GREATER__EQUAL:
            case ProgressParserTokenTypes.CHR__PERCENT:
            case ProgressParserTokenTypes.NOT:
            case ProgressParserTokenTypes.EQ:
            case ProgressParserTokenTypes.NE:
            case ProgressParserTokenTypes.LT:
            case ProgressParserTokenTypes.LE:
            case ProgressParserTokenTypes.GT:
            case ProgressParserTokenTypes.GE:
            case ProgressParserTokenTypes.MATCHES:
            case ProgressParserTokenTypes.BEGINS:
            case ProgressParserTokenTypes.OR:
            case ProgressParserTokenTypes.AND:
            case ProgressParserTokenTypes.MODULO:
                node.cat = TCategory.OP;    
                break;
            // Assignment operators keep their own keys, so they reach the output when forced.
            case ProgressParserTokenTypes.CHR__EQUAL: node.cat = TCategory.OP; node.srch = "CHR__EQUAL";   break;
            case ProgressParserTokenTypes.CHR__PLUS__EQUAL: node.cat = TCategory.OP; node.srch = "CHR__PLUS__EQUAL";  break;
            case ProgressParserTokenTypes.CHR__MINUS__EQUAL: node.cat = TCategory.OP; node.srch = "CHR__MINUS__EQUAL";   break;
            case ProgressParserTokenTypes.CHR__MULTIPLY__EQUAL: node.cat = TCategory.OP; node.srch = "CHR__MULTIPLY__EQUAL";break;
            case ProgressParserTokenTypes.CHR__DIVIDE__EQUAL: node.cat = TCategory.OP; node.srch = "CHR__DIVIDE__EQUAL";break;
            case ProgressParserTokenTypes.CHR__LPAREN: 
                node.cat = TCategory.LP;    
                node.srch = "CHR__LPAREN";
                break;
            case ProgressParserTokenTypes.CHR__RPAREN: 
                node.cat = TCategory.RP;    
                node.srch = "CHR__RPAREN";
                break;
            case ProgressParserTokenTypes.QUOTED__STRING:
                node.cat = TCategory.LIT;
                node.srch = "QUOTED__STRING";
                break;
            case ProgressParserTokenTypes.CHR__QUESTION:
                node.cat = TCategory.LIT; 
                node.srch = "constant";
                break;
            case ProgressParserTokenTypes.DIGITS:
                node.cat = TCategory.LIT;
                node.srch = "DIGITS";
                break;
            // An identifier found in the grammar's keyword table becomes a KEY whose key is the
            // text with hyphens doubled to underscores and upper-cased; for example, "buffer-copy"
            // gives "BUFFER__COPY". Any other identifier is a NAME with key "name".
            case ProgressParserTokenTypes.IDENT:
                Integer tokType = KeyReader.getGrammar().getTokenType(ttext);
                
                if (tokType != null) {
                    node.cat = TCategory.KEY; 
                    node.srch = ttext.replace("-", "__").toUpperCase();
                } else {
                    node.cat = TCategory.NAME; 
                    node.srch = "name";
                }
                
                break;
            // VOID is classified as a class name with key "clsname".
            case ProgressParserTokenTypes.VOID: // class name
            		node.cat = TCategory.CLS;
            		node.srch = "clsname";
            		break;
            default:
                // Data-type tokens are classified as class names. The check for VAR looks at the
                // first node of this range only, not at the token just before this one.
                if(ContentAssistUtil.isDataType(ttype)){    //Is a datatype
                	node.cat = TCategory.CLS;
                    // If it's a class name, check to see if the first node is the token "new";
                    // if so, indicate "variable def new clsname"
                    node.srch = (!tempNodes.isEmpty() && tempNodes.get(0).type == ProgressParserTokenTypes.VAR) ? "vardef__new__clsname" : "clsname"; 
                    break;
                }
                // A known keyword's key comes from the text Keywords holds for its token type
                // rather than from the token's own text. When that lookup yields nothing, the
                // token falls through to the length test below.
                if (Keywords.isKeyword(ttext)) {
                    Integer keywordType = Keywords.getTokenType(ttext);
                    if (keywordType != null) {
                        String expandedKey = Keywords.getKeyword(keywordType.intValue());
                        if (expandedKey != null) {
                        	// A keyword preceded by one of the schmx1Names tokens is treated as a name
                            if (i > 0 && schmx1Names.member(tokens[i-1].getType())){
                            	node.cat = TCategory.NAME; 
                        		node.srch = "name";
                            } else {
                                node.srch = expandedKey.replace("-", "__").toUpperCase();
                                node.cat = TCategory.KEY;                                                                
                            }
                            break;
                        }
                    }
                }
                // Fallback: trimmed text longer than one character is a NAME; a single character
                // or blank text is UK with a null key. For example, "xy" becomes a NAME, while "x"
                // becomes UK and is later dropped by addWord.
                if (ttext.trim().length() > 1) {
                    node.cat = TCategory.NAME;
                    node.srch = "name";
                } else {
                    node.cat = TCategory.UK;
                    node.srch = null;
                }
                break;
            }
            
            tempNodes.add(node);
        }
        
        // The node array is swapped in and the cursor reset before any reduction reads them.
        nodes = tempNodes.toArray(new Node[tempNodes.size()]);
        coff = 0;
        
        // A declaration opening is consumed first, so the main loop only sees what follows the
        // declared name.
        reduceKeywordDecls();
        // When reduce leaves coff where it was, reduceForced pushes the current node and advances
        // by one. Each pass therefore moves forward at least once when reduce does not move the
        // cursor.
        while (coff < nodes.length) {
            int soff = coff;
            reduce();
            if (soff == coff) {
                   //push a word, try again
                reduceForced();
            }
        }
    }
    
    
    
    //Handle a series of declaration with optional declTypes
    private void reduceKeywordDecls() {
        // DEFINE path example: for DEFINE NEW SHARED VARIABLE cnt, DEFINE, NEW, SHARED and
        // VARIABLE are pushed one word each. Then cnt is pushed as a word with keys "name" and its
        // own key "name" and the value cnt, leaving coff at 5.
        int lt0 = lt(0);
        if (lt0 == ProgressParserTokenTypes.DEFINE) {
            data.push(getWord(nodes[coff]));
            coff++;
            lt0 = lt(0);
            // lt returns -1 past the end, so the lt0 > 0 test stops the modifier loop at the last
            // node.
            while (lt0 > 0 && declmods.member(lt0) && !declTypes.member(lt0)) {
                data.push(getWord(nodes[coff])); coff++;
                lt0 = lt(0);
            }
            
            if (coff < nodes.length && lt0 > 0 && declTypes.member(lt0)) {
                data.push(getWord(nodes[coff])); coff++;
                lt0 = lt(0);
                if (coff < nodes.length && (lc(0) == TCategory.NAME || lc(0) == TCategory.KEY)) {
                    //There's another word that might be the start of a declaration.
                    //See if it's reserved...
                	
                	if (!context.isClassFile() && isReserved(nodes[coff].text)) {
                        return;
                    }
                	
                    // The word leads with "name" and then adds the node's own key, so a keyword
                    // used as a name can be found both ways.
                    SearchWord word = new SearchWord("name");
                    if (nodes[coff].srch != null) {
                        word.add(nodes[coff].srch);
                        if (nodes[coff].text != null) {
                            word.addValue(nodes[coff].text);
                        }
                    }
                    data.push(word); 
                    coff++;
                }
            }
            
        } else if (lt0 == ProgressParserTokenTypes.VAR) {
            handleNewVarStatement();
            
        } else if (lt0 == ProgressParserTokenTypes.METHOD) {
            // Only the key of the node just before the first left paren is changed to "name";
            // nothing is pushed and coff stays put. For METHOD PUBLIC VOID Foo ( ... ), Foo gets
            // key "name". The mof > coff + 1 test also rules out the -1 returned when no paren
            // exists.
            int mof = next(coff, TCategory.LP);
            if (mof > coff + 1) {
                nodes[mof-1].srch = "name";
            }
        }
    }
    
    
    /**
     * Handle a variable definition which starts with NEW
     */
    private void handleNewVarStatement() {        
        // Pushes VAR and its modifiers. When a class-category node follows, that node is pushed as
        // a "vardef__new__clsname" name word, and every remaining node is pushed one by one. With
        // no class name, the rest is left at coff for the main loop.
        SearchWord tempword;
        
        data.push(getWord(nodes[coff])); 
        coff++;
        int lt0 = lt(0);
        while (lt0 > 0 && declmods.member(lt0)) {
            data.push(getWord(nodes[coff])); 
            coff++;
            lt0 = lt(0);
        }
        
        if (coff < nodes.length && lt0 > 0 && nodes[coff].cat == TCategory.CLS) {
            
            SearchWord word = new SearchWord("name");
            word.add("vardef__new__clsname");
            if (nodes[coff].text != null) {
                word.addValue(nodes[coff].text);
            }
            
            data.push(word); 
            coff++;
            while (coff < nodes.length) {
                // Brackets have a null key, so their words are built by hand here.
                if (lc(0) == TCategory.LB) {
                    tempword = new SearchWord("CHR__LBRACK");
                } else if (lc(0) == TCategory.RB) {
                    tempword = new SearchWord("CHR__RBRACK");
                } else {
                    // getWord keeps a null key, so operators and UK nodes are pushed here as words
                    // without a key.
                    tempword = getWord(nodes[coff]);
                }
                //No value needed for the above 2.
                data.push(tempword); 
                coff++;
            }
        }
    }
    
    
    /**
     * Unlike addWord, this builds a word even when srch is null; it returns null only for a null
     * node.
     */
    private SearchWord getWord (Node node) {
        if (node != null) {
            SearchWord searchWord = new SearchWord(node.srch);
            if (node.text != null) {
                searchWord.addValue(node.text);
            }       
            return searchWord;
        }
        return null;
    }
    
     
    /**
     * If not at end, call a reduce function and REDUCE something...
     * don't advance if there's nothing to reduce...
     */
    private void reduce() {
        // Checked in order: accumulate forms, VALUE(, a name followed by a colon, and finally the
        // statement or system-handle test against fragment reduction. Each early return happens
        // only when a handler claims the input.
        if (coff >= nodes.length) return ;
        
        
        //Handle Accumulate
        if (reduceAccumph()) return ;
        //HANDLE VALUE(
        if (lt(0) == ProgressParserTokenTypes.VALUE && reduceValue()) return ;
        
        // reduceFrg runs here without returning, so the statement test below reads lt(0) at the
        // cursor this call may already have moved. One reduce call can therefore reduce two
        // fragments.
        if (lc(1) == TCategory.COL) reduceFrg();

        // Fragments and keywords at the beginning of a statement:
        int lt0 = lt(0);
        if (lt0 > 0 && (stsym.member(lt0) || syshand.member(lt0))) {
            reduceForced();
        } else {
            reduceFrg();    //Keywords or functions that might be function calls.
        }
    }
    
    
    /**
     * Pushes the keyword. If a left paren follows with a matching right paren, it pushes LPAREN,
     * only the first node inside, and RPAREN, then skips past the right paren. For KW ( a , b ) at
     * 0, the words are KW, (, a, ) and coff ends at 6. Without a match, only the keyword is
     * pushed.
     */
    private void reduceKeyParen() {
        reduceForced(); //Add the keyword
        int lt0 = lt(0);
        if (lt0 < 0) return ;
        if (lt0 == ProgressParserTokenTypes.CHR__LPAREN) {
            int i = balanceParen(coff);
            if (i > 0 && i < nodes.length) {
                data.push(new SearchWord("CHR__LPAREN"));
                if (i > coff + 1) {
                    data.push(getWord(nodes[coff+1]));
                }
                data.push(new SearchWord("CHR__RPAREN"));
                coff = i + 1;
            }
        }
    }
    
    
    /**
     * start is the index of an open paren, so depth begins at 1. The index of the right paren that
     * brings depth to zero while no bracket is open is returned, or -1. For ( f ( x ) ), starting
     * at 0, depth goes 2 at index 2, 1 at 4 and 0 at 5, so 5 is returned.
     */
    private int balanceParen(int start) {
        int lpc = 1;
        int lbc = 0;
        for (int i = start + 1; i < nodes.length; i++) {
           if (nodes[i].type == ProgressParserTokenTypes.CHR__LPAREN) {
               lpc++;
           } else if (nodes[i].type == ProgressParserTokenTypes.CHR__RPAREN) {
               lpc--;
               if (lpc == 0 && lbc==0) {
                   return i;
               }
           } else if (nodes[i].type == ProgressParserTokenTypes.CHR__LBRACK) {
        	   lbc++;
           } else if (nodes[i].type == ProgressParserTokenTypes.CHR__RBRACK) {
        	   lbc--;
           }
        }
        return -1;
    }
    
    
    //Handle a parenthesized list of accumulate options
    private boolean reduceDispAccum () {
        // Reached whenever the first node of the whole range is DISPLAY. It claims the input only
        // at a left paren: a trailing paren is pushed alone, and a paren followed by an accumulate
        // option pushes every remaining node.
        int lt0 = lt(0);
        int lt1 = lt(1);
        if (lt0 == ProgressParserTokenTypes.CHR__LPAREN) {
            if (coff == nodes.length - 1) {
                data.push(new SearchWord("CHR__LPAREN")); coff++;
                return true;
            }
            //If a close paren follows, don't do this
            if (next(coff, ProgressParserTokenTypes.CHR__RPAREN) > 0) {
                return false;
            }
            //Check for options...
            if (lt1 > 0 && accumOpts.member(lt1)) {
                //shift everything over
                while (coff < nodes.length) {
                    data.push(getWord(nodes[coff])); coff++;
                }
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Handles ACCUMULATE as the first, second or third node. A name or keyword before it is pushed
     * first, and a left paren before it marks a parenthesized form.
     */
    private boolean reduceAccumph() {
        // handle marks that ACCUMULATE is at offset 0, 1 or 2 from the cursor in a shape this
        // method owns. startBrack marks that the cursor sits on a left paren directly before it;
        // any name or keyword ahead of it has already been pushed by reduceForced.
        boolean handle = false;
        boolean startBrack = false;
        
        int lt0 = lt(0);
        int lt1 = lt(1);
        int lt2 = lt(2);
        
        // ltx(0) reads the first node of the range, not the node at the cursor.
        if (ltx(0) == ProgressParserTokenTypes.DISPLAY) {
            return reduceDispAccum();
        }
        
        
        if (lt0 == ProgressParserTokenTypes.ACCUMULATE) {
            handle = true;
        } else if (lt1 == ProgressParserTokenTypes.ACCUMULATE) {   //REDUCE SOMETHING BEFORE ACCUM
            if (lt0 == ProgressParserTokenTypes.CHR__LPAREN) {
                handle = true; startBrack = true;
                
            } else if (lc(0) == TCategory.KEY || lc(0) == TCategory.NAME) {
                handle = true;
                reduceForced();
            }
        } else if (lt2 == ProgressParserTokenTypes.ACCUMULATE) {
            if (lt1 == ProgressParserTokenTypes.CHR__LPAREN && (lc(0) == TCategory.KEY || lc(0) == TCategory.NAME)) {
                handle = true;
                reduceForced();
                startBrack = true;
            }
        }
        if (!handle) return false;
        
        //OK - WE'RE HANDLING A STATE/EXPRESSION
        // Rewrite into a second non-terminal
        // Left paren, ACCUM
        
        if(startBrack){
            next(coff+1, ProgressParserTokenTypes.CHR__RPAREN);
            // Here coff is on the left paren and coff+1 on ACCUMULATE, so scanning from coff+1
            // with depth 1 finds the paren's match. For ( ACCUMULATE TOTAL x ), balanceParen(1)
            // returns 4, one "exp1" is pushed and coff becomes 5.
            int rb = balanceParen(coff + 1);
            
            if(rb > 0){
                data.push(new SearchWord("exp1")); 
                coff = rb + 1;
                return true;
            }
            
            // No matching paren, so let's rewrite...
            // Pop everything off the stack except the keywords
            // and push an ACCUMULATE keyword first
            data.clear();
            data.push(new SearchWord("ACCUMULATE"));
            int eop, i;
            Node node;
            for (i = coff + 2; i < nodes.length; i++) {
                node =  nodes[i];
                if (node.cat == TCategory.KEY) {
                    data.push(getWord(node));
                } else {
                    data.push(new SearchWord("exp1"));
                    
                    eop = eop(i);
                    if (eop > i) {
                        i = eop;
                    }
                }
            }
            // This path consumes the whole range.
            coff = nodes.length;
            return true;
        }
        
        // Accumulate at the start of the statement
        if (coff == 0) {
            reduceForced();
            int lp = next(coff, ProgressParserTokenTypes.CHR__LPAREN);
            int eop = eop(coff);
            if (lp > 0) {
                int lp1 = ltx(lp + 1);
                if (lp1 > 0 && accumOpts.member(lp1)) {
                    data.push(new SearchWord("exp1"));
                    data.push(new SearchWord("CHR__LPAREN"));
                    coff = lp + 1;
                } else if (lp1 == -1) {
                    data.push(new SearchWord("exp1"));
                    data.push(new SearchWord("CHR__LPAREN"));
                    coff = lp;
                } else if (eop > coff && lt(eop + 1) == ProgressParserTokenTypes.CHR__LPAREN) {
                    data.push(new SearchWord("exp1"));
                    data.push(new SearchWord("CHR__LPAREN"));
                    coff = lp + 1;
                }
            }
            // handle is true here, so the input counts as claimed even when no paren branch
            // matched and only ACCUMULATE was pushed.
            return handle;
        }
        // When ACCUMULATE was second and the word before it was forced, coff is already 1 here.
        // false is then returned with one node consumed, and reduce carries on with its later
        // steps.
        return false;
    }
    
    
    /**
     * Handle Value( expression
     * @return
     */
    private boolean reduceValue () {
        // VALUE ( ... ) becomes the words VALUE, (, exp1 and ), with coff moved past the first
        // right paren; nested parens are not counted. For VALUE ( a ) at 0, x stops at 2 and coff
        // becomes 4. With no right paren, false is returned and nothing is pushed.
        if (lt(0) == ProgressParserTokenTypes.VALUE && lt(1) == ProgressParserTokenTypes.CHR__LPAREN) {
            //If I'm handling this, there must be a right paren
            int x = 1;
            while (lt(x + 1) != ProgressParserTokenTypes.CHR__RPAREN && (x + 1) < nodes.length) x++;
            if (coff + x >= nodes.length) return false;
            
            addWord(coff);
            addWord(coff + 1);
            data.push(new SearchWord("exp1"));
            addWord(coff + x + 1);
            
            coff = coff + x + 2;
            return true;
        }
        return false;
    }
        
    
    /**
     * Tries, in order: keyword special cases, a keyword followed by a bracket, FUNCTION(,
     * INIT/INITIAL [, then one expression fragment measured by eop. Anything left unmatched makes
     * it consume the rest of the range without pushing.
     */
    private void reduceFrg() {
        if (coff >= nodes.length) return ;
        
        // Handle Builtin functions that are keywords
        // and when user has col
        if (lc(0) == TCategory.KEY || lc(0) == TCategory.KEYRSV) {
            // True when the keyword is followed by a colon, left paren, left bracket or operator;
            // any other follower makes this method return without advancing.
            boolean notCallOrAttrib = lc(1) == TCategory.COL || lc(1) == TCategory.LP || lc(1) == TCategory.LB;
            if (lc(1) == TCategory.OP) notCallOrAttrib = true;
            
            // A reserved keyword is reduced directly: with a bracket via reducePhrExp, and
            // otherwise via reduceKeyParen unless a colon follows.
            if (isReserved(nodes[coff].text)) {
                if (kwFollowedByBracket.member(ltx(coff)) && ltx(coff + 1) == ProgressParserTokenTypes.CHR__LPAREN) {
                    reducePhrExp();
                    return;
                }
                
                //a reserved keyword not followed by a colon
                if (lc(1) != TCategory.COL) {
                   reduceKeyParen();
                   return ;
                }
            }
            // Returning without moving coff lets the main loop force the keyword out as a single
            // word.
            if (!notCallOrAttrib) return ;
            //This is something that might be a case of a call or an attribute call
        }
        
        // If the keyword is followed by bracket we treat it differently
        if (kwFollowedByBracket.member(ltx(coff)) && ltx(coff + 1) == ProgressParserTokenTypes.CHR__LPAREN) {
            reducePhrExp();
            return;
        }
        
        int lt0 = lt(0);

        if (requiresArgs.member(lt0)) {
            if (lc(0) == TCategory.LP) return ;
        }
        
        
        // FUNCTION ( pushes FUNCTION and jumps to the first right paren, which the next pass then
        // handles. For FUNCTION ( x ) at 0, coff becomes 3.
        if (lt0 == ProgressParserTokenTypes.FUNCTION && lc(1) == TCategory.LP) {
            int end = next(coff, TCategory.RP);
            if (end > 0) {
                reduceForced();
                coff = end;
                return ;
            }
        } else if ((ltx(coff) == ProgressParserTokenTypes.INIT || ltx(coff) == ProgressParserTokenTypes.INITIAL) && lc(1) == TCategory.LB ) {
            reduceInitExp();
            return ;
       }
        
        //EoP is the first LL Fragment
        int eoff = eop(coff);
        if (eoff > coff) {
            SearchWord word = null;
            if ((eoff - coff) > 1) {
                word = new SearchWord("exp1");
            } else {
                Node node = nodes[coff];
                if (node.cat == TCategory.LIT) {
                    word = new SearchWord(node.srch);
                } else {
                    if (lt0 == ProgressParserTokenTypes.CONSTRUCTOR && ltx(eoff) == ProgressParserTokenTypes.CHR__LPAREN) {
                        word = new SearchWord("clsname");
                    } else {
                        word = new SearchWord("name");
                    }
                }
                
                //Check for class name
                if (node.type == ProgressParserTokenTypes.VOID || ContentAssistUtil.isDataType(node.type) || context.isClassName(node.text) || node.type == ProgressParserTokenTypes.LOG) {
                    word.add("clsname");
                }
                if (node.text != null) word.addValue(node.text);
            }
            data.push(word);
            coff = eoff;
            return ;
        }
        
        // An @ is left for the main loop to force.
        if (lt(0) == ProgressParserTokenTypes.CHR__AT) return ;
        
        if (lt0 == ProgressParserTokenTypes.FUNCTION && lcx(coff) == TCategory.LP) {
            //no matching right paren: leave the rest for later
            if (next(coff, TCategory.RP) == -1) return ;
        }
        // When no rule fits, the rest of the range is consumed and nothing is pushed for it.
        coff = nodes.length;
    }
    
    
    //Add nodes up to and including the closing bracket
    private void reduceInitExp () {
        while (addNextNode() && ltx(coff - 1) != ProgressParserTokenTypes.CHR__RBRACK);
    }
    
    
    //Keyword followed by a ( - add everything until it balances
    private void reducePhrExp () {
        //Handle "builtin functions such as fixed(1, 2) or rowid(foo)
        boolean suc = kwFollowedByBracket.member(ltx(coff)) && ltx(coff + 1) == ProgressParserTokenTypes.CHR__LPAREN;
        // Pushes the keyword, then the node after it (the paren), then every node up to the first
        // right paren and that paren too. For FIELDS ( a b ), five words are pushed and coff is
        // left after the right paren. Nesting is not tracked.
        if (suc) {
            suc = addNextNode();    //should add non-terminal...
        }
        if (suc) {
            //this should be left paren...
            //followed by comma or built-in attr.
            addNextNode();
        }
        while (suc && ltx(coff) != -1 && ltx(coff) != ProgressParserTokenTypes.CHR__RPAREN) {
            suc = addNextNode();
        }
        if (suc && ltx(coff) == ProgressParserTokenTypes.CHR__RPAREN) {
            addNextNode();
        }
    }
    
    
    /**
     * Pushes the node at the cursor even when its key is null; false only at the end of the nodes.
     */
    private boolean addNextNode (){
        if (coff < nodes.length) {
            SearchWord word = getWord(nodes[coff]);
            if (word != null) {
                data.push(word);
                coff++;
                return true;
            }
        }
        return false;
    }
    

    // Should be close to LL(*) - in general we either have an operator or
    // a re-evaluation of what we're parsing.
    private int eop (int start) {
        // Returns the index just past the expression starting at start, or 0 when no expression
        // starts there or start is past the end.
        if (start >= nodes.length) return 0;
        TCategory lc0 = lcx(start);
    
        // Parenthesised form: the inner expression is measured, then the scan hops over operators
        // up to the right paren. For ( a + b ), eop(1) returns 4, which is the right paren, so 5
        // is returned; with no right paren, 0 is returned.
        if (lc0 == TCategory.LP) {
            int eoff = eop(start + 1);
            while (eoff > 0 && eoff < nodes.length) {
                if (lcx(eoff) == TCategory.RP) {
                    return eoff +  1;
                } else if (lcx(eoff) == TCategory.OP) {
                    eoff++;
                    eoff = eop(eoff);
                }else {
                    eoff++;
                }
            }
            return 0;
        } else if (lc0 == TCategory.NAME || lc0 == TCategory.CLS ) {
            
            return eopBin(start);
        } else if (lc0 == TCategory.LIT) {
            return eopBin(start);
        } else if (lc0 == TCategory.KEY) {
            return eopBin(start);
            
        } else {
            return 0;
        }
    }
    
    
    //End of member period - part of the eop() routine
    private int eopMem (int start) {
        // Measures a member after a colon. A member followed by [ or ( is measured as a full
        // expression, a further colon chains to the next member, and anything else ends the member
        // after one node. For h : attr, eopMem(2) returns 3; a non-name member gives 0.
        if (lcx(start) == TCategory.NAME || lcx(start) == TCategory.KEY) {
            TCategory lc1 = lcx(start + 1);
            if (lc1 == TCategory.LB || lc1 == TCategory.LP) {
                return eop(start);
            } else if (lc1 == TCategory.COL) {
                return eopMem(start + 2);
            } else {return start + 1;}
        }
        return 0;
    }
    
    
    /**
     * start is an operand and the node after it decides the extent; with no special follower, the
     * operand alone ends at start + 1.
     */
    private int eopBin (int start) {
        if (start >= nodes.length) return 0;
        
        int eoff = 0;
        TCategory lc1 = lcx(start + 1);

        //Handle binary operator and binary operator in parens 
        //Not checking for double operators
        if (lc1 == TCategory.OP) {
            return eop(start + 2);
        } else if (lc1 == TCategory.COL) {
            // h: followed by whitespace is not a member access, so 0 is returned and no expression
            // is reported.
            if (nodes[start + 1].trailSeparator) return 0;
            return eopMem(start + 2);  
        } else if (lc1 == TCategory.LB) {
            eoff = eop(start + 2);
            if (eoff > 0 && lcx(eoff) == TCategory.RB) {
                if (lcx(eoff + 1) == TCategory.COL) {
                    int eop2 = eopBin(eoff);
                    if (eop2 > 0) {
                        return eop2;
                    }
                }
                return eoff + 1;
            }
            
        } else if (lc1 == TCategory.LP) {
            //Skip the arguments up to the matching right paren
            int roff = 0;
            eoff = eop(start + 2);
            while (eoff > 0 && eoff < nodes.length) {
                if (ltx(eoff) == ProgressParserTokenTypes.CHR__COMMA) {
                    eoff++;
                    eoff = eop(eoff);
                } else if (lcx(eoff) == TCategory.RP) {
                    roff = eoff+1;
                    break;
                } else {
                    eoff++;
                }
            }
            //Find if operator or LBRACKET follows
            eoff =roff;
            // Keeps extending through what follows the paren. A growth of only one node stops the
            // end at that index, so f ( x ) + y gives 4, leaving + y for a later pass. Larger
            // growth moves the end and repeats.
            while (eoff > 0) {
                int e1 = eoff;
                eoff = eopBin(eoff);
                if (e1 == eoff) break;
                if (eoff == e1 + 1) {
                    roff = e1;
                    break;
                } else if(eoff > e1 ){
                    roff = eoff;
                }
            }
            if (roff > 0) return roff;
        } 

        return start + 1;
    }
    
        
    /**
     * Always advances one node, even when addWord drops the node because it has no key.
     */
    private void reduceForced () {
        if (coff >= nodes.length) return ;
        
        addWord (coff);
        coff++;
    }
    /**
     * Counts keywords given the extra "name" key. The post-increment lets the first 12
     * non-reserved keywords through, and the count is never reset, so it spans setRange calls.
     */
    private int rkeycount;
    
    /**
     * A node without a key is skipped. Otherwise the word gets its key, an extra "name" for
     * non-reserved keywords within the rkeycount limit, "clsname" for known classes or LOG, and
     * the node text.
     */
    private void addWord (int off) {
        if (off >= nodes.length) return ;
        Node node = nodes[off];
        if (node.srch != null) {
            SearchWord word = new SearchWord(node.srch);
            //If it's a keyword, that works with a leading name, add it.
            if (node.cat == TCategory.KEY && !isReserved(node.text) && rkeycount++ < 12) {
                word.add("name");
            }
            if (context.isClassName(node.text) || node.type == ProgressParserTokenTypes.LOG) {
                word.add("clsname");
            }
            if (node.text != null) {
                word.addValue(node.text);
            }
            data.push(word);
        }
    }
    
    
    /**
     * Looks i nodes past the cursor.
     */
    private TCategory lc(int i) {
        return lcx(coff + i);
    }
    
    /**
     * Past the end this yields UK, so lookahead needs no bounds checks.
     */
    private TCategory lcx(int ind) {
        if (ind < nodes.length) {
            return nodes[ind].cat;
        }
        return TCategory.UK;
        
    }
    
    /**
     * Looks i nodes past the cursor; -1 past the end.
     */
    private int lt( int i ) {
        return ltx(coff+i);
    }
    
    
    /**
     * Past the end this yields -1, which callers detect with the lt0 > 0 tests.
     */
    private int ltx(int i) {
        if (i < nodes.length) {
            return nodes[i].type;
        }
        return -1;
    }
    
    
    
    /**
     * First index at or after start with the given category, or -1.
     */
    private int next(int start, TCategory cat){
        for(int i=start; i<nodes.length; i++){
            if(nodes[i].cat == cat) return i;
        }
        return -1;
    }
    
    
    /**
     * First index at or after start with the given token type, or -1.
     */
    private int next(int start, int type){
        for(int i=start; i<nodes.length; i++){
            if(nodes[i].type == type) return i;
        }
        return -1;
    }
    
    
}
