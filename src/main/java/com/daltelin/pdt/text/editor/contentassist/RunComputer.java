/*
 * Computes content-assist proposals for a RUN statement. A small state machine walks the tokens,
 * collecting the program name and following arguments, parentheses and the << >> internal path,
 * and it logs a grammar-like list of search words. The final state and program name then decide
 * which proposals are added. For each category from the context's keyword search it adds super
 * procedures, procedures, .pl members or expression proposals, then matching keywords, each
 * subject to the hide preferences. The server super procedure list is read from a bundled resource
 * once and kept in a field.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IProcedureFolderInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.impl.ProcedureInfo;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.ast.analyze.ProposalKind;
import com.daltelin.pdt.core.ast.analyze.SearchResult;
import com.daltelin.pdt.core.ast.analyze.SearchWord;
import com.daltelin.pdt.core.ast.analyze.SpecialRules;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.connection.SuperProcedureManager;
import com.daltelin.pdt.project.module.OEModuleUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * RUN statement content assist computer.
 */
public class RunComputer implements IContentAssistComputer {
    /**
     * Parser states for the token walk. Path collects the program name, arg start follows it,
     * param start is inside parentheses, chevron start comes after one '<', internal path is
     * inside << >>, and reg covers everything else.
     */
    static final int STATE_REG = 0;
    static final int STATE_PATH = 1;
    static final int STATE_PARAMS = 2;
    static final int STATE_INTERNAL_PATH = 3;
    static final int STATE_ARG_START = 4;
    static final int STATE_PARAM_START = 5;
    static final int STATE_CHEVRON_START = 6;
    
    /**
     * Ranking values descending below 1000: internal procedures 1000, procedure folders 990,
     * external procedures 985, external folders 980 and external files 975.
     */
    public static int PRIORITY_INTERNAL_PROCEDURE = 1000;
    public static int PRIORITY_PROCEDURE_FOLDER = PRIORITY_INTERNAL_PROCEDURE - 10;
    public static int PRIORITY_EXTERNAL_PROCEDURE = PRIORITY_INTERNAL_PROCEDURE - 15;
    public static int PRIORITY_EXTERNAL_FOLDER = PRIORITY_INTERNAL_PROCEDURE - 20;
    public static int PRIORITY_EXTERNAL_FILE = PRIORITY_INTERNAL_PROCEDURE - 25;

    /**
     * Marks a super procedure entry; the trimmed text after it is the name compared with the
     * context word.
     */
    private final String PROCEDURE = "PROCEDURE";
    
    /**
     * Cached lines of the server super procedure resource, filled on first use by
     * populateServerSuperProcs.
     */
    private ArrayList<String> serverSuperProposals = null;

    @SuppressWarnings("unused")
    public int computeProposals(ContentAssistContext context,
            ProposalCategory proposalCategory) {
        int count = 0;
        
        // Anything that is not a RUN statement yields -1 with nothing added; a RUN statement
        // yields count, which stays 0.
        if (!context.startsWith("RUN")) {
            return -1;
        }

        Token[] tokens = context.getTokens();
        
        List<SearchWord> searchWords = new ArrayList<SearchWord>();

        /*The first token in a Run statement
         *
         */
        searchWords.add(new SearchWord("RUN"));
        int state = STATE_PATH;
        String progName = "";
        StringBuilder buffer = new StringBuilder();
        // Index 0 is the RUN token, already recorded as the first search word, so the walk begins
        // at 1.
        int start = 1;
        int end = tokens.length;
        
        // when the cursor is at the last token, leave it out unless it is a bracket or chevron
        Token lastToken = tokens[tokens.length-1];
        // When the caret touches the last token, that token is the word being typed and is left
        // out of the walk. For example, with the caret right after foo in RUN foo, foo is not
        // taken as part of the program name. Brackets and chevrons stay in because they are
        // complete tokens that change the state.
        if ( ((lastToken.getEndOffset() + 1) >= context.getDocumentOffset())) {
            int lastType = lastToken.getType();
            
            switch(lastType) {
                case ProgressParserTokenTypes.CHR__LPAREN: // '('
                case ProgressParserTokenTypes.CHR__RPAREN: // ')'
                case ProgressParserTokenTypes.CHR__LESS: // '<'
                case ProgressParserTokenTypes.CHR__GREATER:
                    break;
                    
                default:
                    end = tokens.length -1;
                    break;
            }
            
        }

        for (int i = start; i < end; i++) {
            Token t = tokens[i];
            int type = t.getType();
            String text = t.getText();            
            if (state == STATE_PATH) {
                /* Program name is represented by concatenated name and path tokens. 
                 * Anything else is interpreted as a separator
                 */
                if (type == ProgressParserTokenTypes.IDENT || type == ProgressParserTokenTypes.VALUE
                        || type == ProgressParserTokenTypes.CHR__BACKSLASH || type == ProgressParserTokenTypes.CHR__DOT
                        || type == ProgressParserTokenTypes.CHR__DIVIDE || type == ProgressParserTokenTypes.CHR__COLON || type == ProgressParserTokenTypes.PROGRAM__RUN__NAME
                        || type == ProgressParserTokenTypes.PROGRAM__NAME || type == ProgressParserTokenTypes.FILENAME) {
                     // Path pieces are joined with no separator, so the tokens src, /, util, . and
                     // p build src/util.p.
                     buffer.append(text);
                    continue;

                } else {
                    // The first token that is not part of a path ends the name. Because there is
                    // no continue, that same token is handled again below in the arg start state.
                    // For example, the '(' in RUN x.p (a) opens the parameter list.
                    progName = buffer.toString();
                    buffer.setLength(0);
                    state = STATE_ARG_START;
                    searchWords.add(new SearchWord("pname1"));
                }
            }
            if (state == STATE_ARG_START) {
                if (type == ProgressParserTokenTypes.CHR__LPAREN) {
                    searchWords.add(new SearchWord("CHR__LPAREN"));
                    state = STATE_PARAM_START;
                } else if (type == ProgressParserTokenTypes.CHR__LESS) {
                    searchWords.add(new SearchWord("CHR__LESS"));
                    state = STATE_CHEVRON_START;
                } else if (type == ProgressParserTokenTypes.IDENT) {
                    searchWords.add(new SearchWord("name"));
                } else {
                    // Other tokens are recorded by keyword name, or by their own text when the
                    // type has no keyword. The result is upper-cased with each hyphen turned into
                    // a double underscore, so A-B becomes A__B.
                    String keywordText = Keywords.getKeyword(type);
                    keywordText = keywordText == null ? text : keywordText;
                    searchWords.add(new SearchWord(keywordText.toUpperCase()
                            .replaceAll("-", "__")));
                }
            } else if (state == STATE_PARAM_START) {
                // Only ')' leaves the parameter list; it is recorded as an expression followed by
                // the closing parenthesis.
                if (type == ProgressParserTokenTypes.CHR__RPAREN) {
                    state = STATE_REG;
                    searchWords.add(new SearchWord("exp1"));
                    searchWords.add(new SearchWord("CHR__RPAREN"));
                } else {
                    if (type == ProgressParserTokenTypes.IDENT) {
                        searchWords.add(new SearchWord("name"));
                    } else if (type == ProgressParserTokenTypes.CHR__QUESTION) {
                        searchWords.add(new SearchWord("constant"));
                    } else {
                        String keywordText = Keywords.getKeyword(type);
                        keywordText = keywordText == null ? text : keywordText;
                        searchWords.add(new SearchWord(keywordText.toUpperCase()
                                .replaceAll("-", "__")));
                    }
                }
            } else {
                // A single '<' followed by another token drops back to reg, and that token is
                // handled below as an ordinary token. A second '<' starts the internal path and is
                // consumed here.
                if (state == STATE_CHEVRON_START) {
                    if (type == ProgressParserTokenTypes.CHR__LESS) {
                        searchWords.add(new SearchWord("CHR__LESS"));
                        state = STATE_INTERNAL_PATH;
                        continue;
                    } else {
                        state = STATE_REG;
                    }
                }

                if (state == STATE_INTERNAL_PATH) {

                    // Inside << >> no search words are recorded until a '>' followed by another
                    // '>'. The lookahead checks tokens.length rather than end, so it can see a
                    // last token that was left out of the walk.
                    if (type == ProgressParserTokenTypes.CHR__GREATER && (i + 1) < tokens.length && tokens[i+1].getType() == ProgressParserTokenTypes.CHR__GREATER) { // '>>' end of PATH
                        searchWords.add(new SearchWord("pname1"));
                        searchWords.add(new SearchWord("CHR__GREATER"));
                        searchWords.add(new SearchWord("CHR__GREATER"));
                        
                        state = STATE_REG;
                        i++; // need to skip past this one because we are at the last '>'
                    }
                }
                else {
                    // Unlike the arg and parameter states, tokens here keep the keyword text as
                    // returned, without upper-casing or hyphen replacement.
                    if (type == ProgressParserTokenTypes.IDENT) {
                        searchWords.add(new SearchWord("name"));
                    } else {
                        String keywordText = Keywords.getKeyword(type);
                        keywordText = keywordText == null ? text : keywordText;
                        searchWords.add(new SearchWord(keywordText));
                    }
                }
            }
        }
        // A program name still being collected is recorded only when the last token took part in
        // the walk, that is, when the caret was not touching it.
        if (state == STATE_PATH && end == tokens.length && buffer.length() > 0) {
            searchWords.add(new SearchWord("pname1"));
        }

        ContentAssistUtil.println(
                "RUN searchWords : " + String.valueOf(searchWords));
        // Proposals come from the context's own keyword search; the search words above are only
        // written to the log.
        SearchResult rs = context.getKeyProposals();
        ContentAssistUtil.println( "RUN proposals : " + String.valueOf(rs));

        for(ProposalCategory category : rs.getProposals()) {
            if (category.kind == ProposalKind.PROGRAM_NAME) {
                // add super procedures, at least when not hiding those
                if (!context.getPreferenceFetcher().isHideSuper()) {
                    // Super procedures are added even when program proposals are hidden, since
                    // that check comes afterwards.
                    addSessionSuperProcs(context);

                    addServerSuperProcs(context);
                }

                if (context.getPreferenceFetcher().isHidePrgm()) {
                    continue;
                }
                
                // An unfinished << path means the caret is inside a procedure library path.
                // Members of the library named by progName are offered instead of ordinary
                // procedures.
                if (state == STATE_INTERNAL_PATH) {
                    // we're in the middle of writing a path name - add .pl files and files
                    addPLFiles(context, progName);
                }
                else {
                    addProcedures(context);
                    // The replacement range starts where the typed prefix begins; document offset
                    // 120 with prefix ab gives offset 118 and length 2.
                    addInternalProcedures(context, context.getDocumentOffset() - context.getPrefix().length());
                    context.addAbsolutePathCompletions();
                }
            } else if (category.kind == ProposalKind.EXPRESSION || category.kind == ProposalKind.SYMBOL_NAME) {

                context.addCategoryProposals(CompletionComputers.CATEGORY_EXPRESSION, category);
            }
        }

        if (!context.getPreferenceFetcher().isHideKeyword()) {
            for(String keyword : rs.getKeywords()) {
                if (!SpecialRules.canShowToken(keyword)) {
                    ContentAssistUtil.println(
                            "mising from run subst: " + keyword);
                    continue;
                }

                if (context.validMatch(keyword)) {
                    // One keyword can map to several syntax keyword objects, and each gets its own
                    // proposal over the context's replace range.
                    Set<Object> keywordObjects = context.searchForSyntaxKeywords(keyword, false);
                    for(Object lk : keywordObjects) {
                        context.addProposal(new KeywordCompletionProposal(
                                context.getReplaceStart(), 
                                context.getReplaceLength(), 
                                lk));
                    } 
                }
            }
        }

        return count;
    }
    
    
    private void addSessionSuperProcs(ContentAssistContext context) {

        /* Using project name or "Shared AVM" as owner identifier */
        String owner = "";
        IAVMOwner ownerInfo = context.getProject();
        if( ownerInfo != null ) {
            owner = ownerInfo.getRuntime().isShared() ? "Shared AVM" : ownerInfo.getName();
        }

        String[] superProcs = SuperProcedureManager.getSessionSuperProcedures(owner);

        if (superProcs==null)
            return;
        
        for(String unitStr : superProcs) {
            if (unitStr.startsWith(PROCEDURE)) {
                String contextword = context.getContextWord();
                // Matching is a case-sensitive startsWith on the name after the prefix, so
                // PROCEDURE foo matches the context word fo but not Fo. The range runs from the
                // start of the typed prefix to the caret.
                if (unitStr.substring(PROCEDURE.length()).trim().startsWith(contextword)) {
                    int len = context.getPrefix().length();
                    
                    context.addProposal(new SuperElementProposal(context.getDocumentOffset() - len, len, unitStr, false));
                }
            }
        }
    }
    
    private void addServerSuperProcs(ContentAssistContext context) {
        
        IAVMOwner ownerInfo = context.getProject();

        if(ownerInfo instanceof IOpenEdgeProject) {
            IOpenEdgeProject oeProject = (IOpenEdgeProject) ownerInfo;
            // Only projects for which OEModuleUtil.isWebspeedProject returns true get server super
            // procedures.
            if( oeProject != null && oeProject.getProject() != null && OEModuleUtil.isWebspeedProject(oeProject.getProject())) {
                populateServerSuperProcs(context);
            }
        }
    }

    private void populateServerSuperProcs(ContentAssistContext context) {
        // The resource is read once and cached for the lifetime of this computer. After a failed
        // read the list stays empty or partial and is not reloaded. The reader is closed after reading.
        if (serverSuperProposals == null) {
            serverSuperProposals = new ArrayList<String>();
            // The resource name is relative, so it is looked up in this class's package.
            InputStream stream = RunComputer.class.getResourceAsStream("server-super-procs.txt");
            try (BufferedReader bfreader = new BufferedReader(new InputStreamReader(stream))) {
                String line = bfreader.readLine();
                while(line != null) {
                    // Only lines beginning with PROCEDURE are cached; other lines are dropped.
                    if (line.startsWith(PROCEDURE)) {
                        serverSuperProposals.add(line);
                    }
                    line = bfreader.readLine();
                }
            } catch (FileNotFoundException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            } catch (IOException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
        }

        for(String unitStr : serverSuperProposals) {

            if (unitStr.startsWith(PROCEDURE)) {
                String contextword = context.getContextWord();
                if (unitStr.substring(PROCEDURE.length()).trim().startsWith(contextword)) {
                    // Unlike session super procedures, these use the context's replace start and
                    // length, and the proposal's last argument is true.
                    int len = context.getReplaceLength();
                    
                    context.addProposal(new SuperElementProposal(context.getReplaceStart(), len, unitStr, true));
                }
            }
        }
    }

    private void addProcedures(ContentAssistContext context) {
        context.addProcedureFolders(true);
        context.addMatchingProcedures(true);
    }

    /**
     * Matching internal procedures of the current procedure are offered first, followed by at most
     * one sibling procedure found after the caret. Both use the range passed in as offset.
     */
    private void addInternalProcedures(ContentAssistContext context, int offset) {
        IProcedureInfo curProc = context.getProcedureInfo();
        if (null != curProc) {
            for (IProcedureInfo internalProc : curProc.getInternalProcedures()) {
                if (context.validMatch(internalProc.getName())) {
                    context.addProposal(new Procedure(
                            offset,
                            context.getDocumentOffset() - offset,
                            internalProc));
                }
            }
        }
 
        // Find sibling proposal
        IProcedureInfo siblingProc = getSiblingProcedure(context);
        if (null != siblingProc) {    
            context.addProposal(new Procedure(offset, context.getDocumentOffset() - offset, siblingProc));
        }
    }
    
    /**
     * Builds a name-only internal procedure from the first PROCEDURE token after the caret. For
     * example, trailing PROCEDURE calcTotal : yields calcTotal. A PROCEDURE preceded by END ends
     * the search with null. So does one whose next token has no text, fails validMatch or ends the
     * statement. A PROCEDURE that is the very last token is passed over.
     */
    private IProcedureInfo getSiblingProcedure(ContentAssistContext context) {
        Token[] trailing = context.getTrailingTokens();
        if (null == trailing || 0 == trailing.length) {
            return null;
        }
        
        Token procedureNode = null;
        Token nameNode = null;
        // only the first procedure token is considered
        for (int i = 0; i < trailing.length; i++) {
            Token currentToken = trailing[i];
            
            if (ProgressParserTokenTypes.PROCEDURE == currentToken.getType()) {
                if (i <= 0 || ProgressParserTokenTypes.END != trailing[i - 1].getType()) {
                    if (i + 1 < trailing.length) {
                        nameNode = trailing[i + 1];
                        if (null == nameNode.getText() ||
                            !context.validMatch(nameNode.getText()) ||
                            ProgressParserTokenTypes.EOS__DOT == nameNode.getType() ||
                            ProgressParserTokenTypes.EOS__COLON == nameNode.getType()) {
                            return null;
                        }
                        
                        procedureNode = trailing[i];
                        break;
                    }
                } else {
                    return null;
                }
            }
        }
        
        if (null == procedureNode || null == nameNode) {
            return null;
        }
        
        ProcedureInfo siblingProc = new ProcedureInfo();
        siblingProc.setName(nameNode.getText());
        siblingProc.setInternal(true);
        
        return siblingProc;
    }
    
    private void addPLFiles(ContentAssistContext context, String plFile) {
        // Only names ending in .pl, in any case, with at least four characters are handled. The
        // last three characters are cut, so lib/x.pl becomes lib/x, and procedures are looked up
        // under lib/x/.
        if (plFile == null || plFile.length() < 4 || !plFile.toUpperCase().endsWith(".PL")) {
            return;
        }

        plFile = plFile.substring(0, plFile.length()-3);
        // The prefix and each full name are both upper-cased, so matching ignores case; the
        // replaced range is the prefix just before the caret.
        String lowerCaseContextWord = context.getPrefix().toUpperCase();
        ICodeModel model = context.getProject().getCodeModel();

        List<IProcedureFolderInfo> folders = model.findProcedureFolders(plFile);
        if (folders != null) {
            for (IProcedureFolderInfo folder : folders) {
                if (folder.getFullName().toUpperCase().startsWith(lowerCaseContextWord)) {
                    context.addProposal(new CodeProposal.ProcedureFolder(
                            context.getDocumentOffset() - lowerCaseContextWord.length(),
                            lowerCaseContextWord.length(), folder));
                }                
            }
        }

        List<IProcedureInfo> procedures = model.findProcedures(plFile + "/");
        if (procedures != null) {
            for (IProcedureInfo procedure : procedures) {
                if (procedure.getFullName().toUpperCase().startsWith(lowerCaseContextWord)) {
                    context.addProposal(new Procedure(
                            context.getDocumentOffset() - lowerCaseContextWord.length(),
                            lowerCaseContextWord.length(), procedure));
                }                
            }
        }
    }
}
