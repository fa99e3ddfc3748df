package com.daltelin.core.pp;

import antlr.Token;
import antlr.TokenStreamException;

import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.ASTInfo;
import com.daltelin.pdt.core.ast.ProgressHiddenStreamToken;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTToken;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Preprocess the specified source.
 */
public class PreprocessedSource {

    private static boolean PERF = OECommonLogPref.LOG_PREF;

    /** List of {@link Token} objects to preprocess. */
    private List<Token> lexerTokens;

    /** AST info object for the source being preprocessed. */
    private ASTInfo astInfo;

    /** Path of the file currently being pre-processed. */
    private String mainFilePath;

    /** Temporary list to hold the preprocessed tokens. */
    private List<Token> preprocessedTokens;

    private IProgressMonitor monitor;

    /**
     * Array of tokens (obtained from the preprocessor) containing data about all
     * preprocessor directives used in this file and all its includes.
     */
    private PPToken[] data;

    /** Set when the preprocessor result reports a nonzero error code. */
    private boolean isPPError;

    /** Related tokens from preprocessor and lexer sources. */
    private IncludeScopes scopes;

    /** Tokens collected from the token source. */
    private List<PPToken> sourceTokens;

    /** Inactive regions. */
    private List<IRegion> inactiveRegions;

    private boolean useSourceDefs = false;

    public PreprocessedSource(List<Token> tokens, ASTInfo astInfo) {

        // Both arguments are required. A missing progress monitor is replaced with a
        // NullProgressMonitor, so checkCancelled never needs a null check.
        Assert.isNotNull(tokens);
        Assert.isNotNull(astInfo);

        this.lexerTokens = tokens;
        this.astInfo = astInfo;
        this.monitor = astInfo.getMonitor();
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
    }

    public List<Token> getTokens() {
        return preprocessedTokens;
    }

    public PreprocessorBlock getPPBlock() {

        // see if we can generate a PP block
        boolean contextEnabled = false;
        IASTContext astContext = astInfo.getASTContext();
        if (astContext != null) {
            contextEnabled = astContext.isPreprocessEnabled();
        }

        // A block is returned only when preprocessing ran far enough to build the scopes, and the
        // same enable test as preprocess() still holds.
        if (PPManager.available() && (PPManager.enabled() || contextEnabled)) {
            if (scopes != null) {
                PreprocessorBlock block = new PreprocessorBlock(scopes, isPPError);
                block.setInactiveRegions(inactiveRegions);
                return block;
            }
        }

        return null;
    }

    public void preprocess() throws TokenStreamException {

        boolean contextEnabled = false;
        IASTContext astContext = astInfo.getASTContext();
        if (astContext != null) {
            contextEnabled = astContext.isPreprocessEnabled();
        }

        if (PPManager.available() && (PPManager.enabled() || contextEnabled)) {
            preprocessInternal();
        }
    }

    private void preprocessInternal() throws TokenStreamException {

        List<PPToken> ppData;

        long time = 0, ts = 0;
        String location = null;

        if (PERF) {
            time = System.nanoTime();
            location = astInfo.getLocation();
        }

        /*
         * Collect the preprocessor directives found by the lexer; source
         * defines are flagged as usable for sources below 2000 directives.
         */
        sourceTokens = collectSourceTokens();
        // Sources with 2000 or more collected directives leave useSourceDefs false.
        useSourceDefs = (sourceTokens.size() < 2000);

        sourceTokens.isEmpty();

        if (PERF) {
            ts = System.nanoTime();
            Stats.log(Stats.Activity.PP_SRCANAL, ts - time, ts, location);
            time = ts;
        }

        checkCancelled();

        /*
         * Make sure the current content has been synced to the temp file
         * location in order for preprocessor to work on the latest content.
         */
        astInfo.syncTempFile();

        /*
         * Obtain the temp file location of the code being parsed, so that the
         * retrieved preprocessor data can be filtered.
         */
        if (astInfo.getTempFile() == null) {
            // Without a temp file the location itself is preprocessed. The path is normalized only
            // after preprocessing, so it can be compared with the normalized file names in
            // filterData.
            mainFilePath = astInfo.getLocation();
        } else {
            mainFilePath = astInfo.getTempFile();
        }

        if (PERF) {
            ts = System.nanoTime();
            Stats.log(Stats.Activity.PP_FILESYNC, ts - time, ts, location);
            time = ts;
        }

        checkCancelled();

        /*
         * Preprocess the code (using the temp file location)
         */
        IPreprocessorInput ppInput = new PreprocessorInput(mainFilePath, astInfo.getPropath());
        PPResult ppResult = null;
        try {
            ppResult = PPManager.preprocess(ppInput);
        } catch (PreprocessingException ex) {
            throw new TokenStreamException(ex);
        }

        checkCancelled();

        // now that we have file path we can strip down to normalized
        mainFilePath = PPUtil.normalize(mainFilePath);

        // With no result, data, scopes and the token list stay null. getTokens then returns null
        // and getPPBlock returns no block.
        if (ppResult == null) {
            return;
        }

        // isPPError is true exactly when the result's error code is not 0. This flag is passed to
        // PreprocessorBlock.
        isPPError = (ppResult.getError() != 0);

        /*
         * Extract preprocessor data from result.
         */
        ppData = ppResult.getData();

        ppData.isEmpty();

        if (PERF) {
            ts = System.nanoTime();
            Stats.log(Stats.Activity.PP_COREAPI, ts - time, ts, location);
            time = ts;
        }

        /*
         * Filter preprocessor data pertaining only to the current code and
         * normalize the temp locations; get rid of tokens related to internal
         * preprocessor constructs
         */
        this.data = filterData(ppData);

        checkCancelled();

        /*
         * Create include scopes for effective queries
         */
        scopes = new IncludeScopes(lexerTokens);

        checkCancelled();

        /*
         * Relate preprocessor directive tokens to the lexer tokens
         */
        relate();

        checkCancelled();

        /*
         * Find/mark inactive code regions for this source
         */
        markInactiveRegions(lexerTokens);

        if (PERF) {
            ts = System.nanoTime();
            Stats.log(Stats.Activity.PP_DATAANAL, ts - time, ts, location);
            time = ts;
        }

        /*
         * Substitute macros by iterating through the lexer tokens; Each
         * expanded macro is added to the result list
         */
        List<Token> expandedTokens = expandTokens(lexerTokens);
        // Macro expansion runs after the inactive marks are set, because PPUtil.filterPPTokens
        // receives tokens that already carry their inactive flags.
        preprocessedTokens = PPUtil.filterPPTokens(expandedTokens, astInfo);

        if (PERF) {
            ts = System.nanoTime();
            Stats.log(Stats.Activity.PP_SUBST, ts - time, ts, location);
            time = ts;
        }
    }

    /**
     * This is called between stages so that a cancel from the monitor ends preprocessing as a
     * TokenStreamException. Fields set by earlier stages are kept.
     */
    private void checkCancelled() throws TokenStreamException {

        if (monitor.isCanceled()) {
            throw new TokenStreamException("Preprocessing cancelled.");
        }
    }

    /**
     * Filter out preprocessor data pertaining only to the current code and
     * normalize the temp locations; get rid of tokens related to internal
     * preprocessor constructs.
     * 
     * @param tokens
     *            List of {@link PPToken} objects obtained from
     *            preprocessor.
     * @return {@link PPToken}`[]` array containing the filtered information.
     */
    private PPToken[] filterData(List<PPToken> tokens) {

        // work with a temp list then convert
        ArrayList<PPToken> filteredTokens = new ArrayList<PPToken>();

        for (PPToken token : tokens) {
            PPType ttype = token.type;

            // simply ignore pseudo filename tokens
            if (PPUtil.isPseudo(token.fileName)) {
                continue;
            }
            boolean condNull = ttype == PPType.CONDITIONAL_ACTIVE || ttype == PPType.CONDITIONAL_IGNORE;
            // Zero-length conditional entries are dropped here, so they can never be matched in
            // relate or markInactiveRegions.
            if (condNull && token.getLength() == 0) {
                // zero-length conditional tokens have no use, so drop them
                continue;
            }

            // Entries with a null file name are kept and treated as main-file entries.
            if (token.fileName != null) {
                token.fileName = PPUtil.normalize(token.fileName);

                // tokens of the main file get a null file name
                if (token.fileName.equals(mainFilePath)) {
                    // After this step a null fileName means the main file, which is the convention
                    // sameFile relies on.
                    token.fileName = null;
                }
            }

            filteredTokens.add(token);
        }

        PPToken[] result = new PPToken[filteredTokens.size()];
        result = filteredTokens.toArray(result);

        return result;
    }

    private void markInactiveRegions(List<Token> tokens) {

        inactiveRegions = new ArrayList<IRegion>();

        int dataIndex = 0;
        int condDepth = 0;
        boolean[] condStates = new boolean[64];
        boolean state = false;
        ProgressHiddenStreamToken tok;
        PPToken pptoken;

        for (int index = 0; index < tokens.size(); index++) {
            tok = (ProgressHiddenStreamToken) tokens.get(index);

            int ttype = tok.getType();
            // Each conditional directive looks forward in data from dataIndex for the
            // CONDITIONAL_ACTIVE or CONDITIONAL_IGNORE entry whose definingToken is this exact
            // lexer token, so both lists must be in the same source order. When nothing matches,
            // dataIndex is left at data.length, state stays false and later directives find
            // nothing.
            if (ttype == ProgressParserTokenTypes.PP__IF) { // &IF

                condDepth++;
                state = false;
                pptoken = null;
                for (; dataIndex < data.length; dataIndex++) {
                    pptoken = data[dataIndex];
                    if (pptoken.getType() == PPType.CONDITIONAL_ACTIVE
                            || pptoken.getType() == PPType.CONDITIONAL_IGNORE) {
                        if (pptoken.definingToken == tok) {
                            // right dest, so we can incr
                            dataIndex++;
                            break;
                        }
                    }
                    pptoken = null;
                }

                if (pptoken != null) {
                    // An IGNORE entry means the branch is skipped, so state true marks the
                    // following tokens as inactive. The value is stored per nesting level so that
                    // &ENDIF can restore the enclosing level.
                    state = pptoken.getType() == PPType.CONDITIONAL_IGNORE;
                    condStates[condDepth] = state;
                }
            } else if (ttype == ProgressParserTokenTypes.PP__ELSEIF) { // &ELSEIF
                state = false;
                pptoken = null;

                for (; dataIndex < data.length; dataIndex++) {
                    pptoken = data[dataIndex];
                    if (pptoken.getType() == PPType.CONDITIONAL_ACTIVE
                            || pptoken.getType() == PPType.CONDITIONAL_IGNORE) {
                        if (pptoken.definingToken == tok) {
                            // right dest, so we can incr
                            dataIndex++;
                            break;
                        }
                    }
                    pptoken = null;
                }

                if (pptoken != null) {
                    state = pptoken.getType() == PPType.CONDITIONAL_IGNORE;
                    condStates[condDepth] = state;
                }
            } else if (ttype == ProgressParserTokenTypes.PP__ELSE) { // &ELSE
                state = false;
                pptoken = null;

                for (; dataIndex < data.length; dataIndex++) {
                    pptoken = data[dataIndex];
                    if (pptoken.getType() == PPType.CONDITIONAL_ACTIVE
                            || pptoken.getType() == PPType.CONDITIONAL_IGNORE) {
                        if (pptoken.definingToken == tok) {
                            // right dest, so we can incr
                            dataIndex++;
                            break;
                        }
                    }
                    pptoken = null;
                }

                if (pptoken != null) {
                    state = pptoken.getType() == PPType.CONDITIONAL_IGNORE;
                    condStates[condDepth] = state;
                }
            } else if (ttype == ProgressParserTokenTypes.PP__ENDIF) { // &ENDIF
                // The closed level is cleared and the depth never drops below 0. For example, at
                // depth 2 an &ENDIF restores the state saved at level 1, so an inactive outer
                // branch stays inactive after an inner block ends.
                condStates[condDepth] = false;
                condDepth = condDepth > 0 ? condDepth - 1 : 0;
                state = condStates[condDepth];
            }

            // The include token of each token is also updated, so an include reference takes the
            // state of the last token seen under it in this loop.
            if (state) {
                tok.setPPInactive(true);
                if (tok.getIncludeToken() != null) {
                    ((ProgressHiddenStreamToken) tok.getIncludeToken()).setPPInactive(true);
                }
            } else {
                if (tok.getIncludeToken() != null) {
                    ((ProgressHiddenStreamToken) tok.getIncludeToken()).setPPInactive(false);
                }
            }

            // When the next tokens come from a different include than the current token, they are
            // all marked with the current state until a token from the same include appears. The
            // outer index moves past them, so they skip the directive checks above.
            if (state && index + 1 < tokens.size()) {
                ProgressHiddenStreamToken nextTok = (ProgressHiddenStreamToken) tokens.get(index + 1);

                if (nextTok.getIncludeToken() != tok.getIncludeToken()) {
                    // then scan thru until we reach a token from same file
                    // and apply until then
                    for (; index + 1 < tokens.size(); index++) {
                        nextTok = (ProgressHiddenStreamToken) tokens.get(index + 1);
                        if (nextTok.getIncludeToken() == tok.getIncludeToken()) {
                            break;
                        }

                        nextTok.setPPInactive(state);
                        if (nextTok.getIncludeToken() != null) {
                            ((ProgressHiddenStreamToken) nextTok.getIncludeToken()).setPPInactive(state);
                        }
                    }
                }
            }
        }

        boolean lastState = false;
        int startOff = -1;
        ProgressHiddenStreamToken mtoken = null;
        int len = 0;
        for (int i = 0; i < tokens.size(); i++) {
            ProgressHiddenStreamToken token = (ProgressHiddenStreamToken) tokens.get(i);

            boolean inactive = token.isPPInactive();
            if (inactive) {
                // range begins or continues, look for somewhere to end
                if (lastState) {
                    // A startOff of -2 means the inactive range began inside an include. Its start
                    // offset is taken from the first later main-file token, where the include
                    // token is null.
                    if (startOff == -2 && token.getIncludeToken() == null) {
                        startOff = token.getColumn() - 1 + token.getTokenLength();
                    }

                    // check if this is a top level token needing off
                    if (token.getIncludeToken() == null) {
                        // mtoken holds the last inactive main-file token. It gives the end of the
                        // range when the first active token after the range lies in an include.
                        mtoken = token;
                    }
                } else {
                    lastState = true;
                    // till find one, start from here
                    if (token.getIncludeToken() == null) {
                        // Offsets here are 0-based and come from the 1-based column. For example,
                        // a token at column 11 with length 5 gives startOff 10 + 5 = 15, so the
                        // region starts just after that token.
                        startOff = token.getColumn() - 1 + token.getTokenLength();
                        mtoken = token;
                    } else {
                        startOff = -2; // new state - record off when able
                    }
                }
            } else {
                // if the state just ended, then record inactive region
                // using this token - if state started in main file
                if (lastState && startOff > 0) {
                    len = 0;
                    // we need to stop with length on top level token
                    if (token.getIncludeToken() == null) {
                        // The length runs from startOff up to the start of this active token. For
                        // example, startOff 15 and an active token at column 41 give a region of
                        // 40 - 15 = 25 characters.
                        len = token.getColumn() - 1 - startOff;
                    } else if (mtoken != null) {
                        len = mtoken.getColumn() - 1 - startOff;
                    }

                    // mark range
                    inactiveRegions.add(new Region(startOff, len));
                }

                // then we've just come out of an inactive region
                startOff = -1;
                lastState = false;
            }
        }
    }

    /**
     * Iterates through the given token list and substitutes any macro
     * references found. The tokens, with the expanded macros in place of the
     * references, are returned in a new list.
     * 
     * @param tokens
     *            {@link List} of {@link Token}s to be expanded for the current
     *            source.
     * @return {@link List} of {@link Token}s that have been expanded.
     */
    private List<Token> expandTokens(List<Token> tokens) throws TokenStreamException {

        List<Token> expandedTokens = new ArrayList<Token>();
        int size = tokens.size();
        for (int i = 0; i < size; i++) {

            ProgressHiddenStreamToken token = (ProgressHiddenStreamToken) tokens.get(i);
            // only tokens of type IDENT may hold {...} references
            if (token.getType() == ProgressParserTokenTypes.IDENT) {

                String substitution = getExpandedText(token);
                // A null result keeps the original token. An empty result drops the token. Any
                // other text is split into new tokens, which are derived from the original token
                // by PPUtil.createTokens.
                if (substitution != null) {
                    if (substitution.length() == 0) {
                        continue;
                    }

                    Token[] createdTokens = PPUtil.createTokens(substitution, token, astInfo);
                    for (Token newTok : createdTokens) {
                        expandedTokens.add(newTok);
                    }
                    continue;
                }
            }

            expandedTokens.add(token);
        }

        return expandedTokens;
    }

    /**
     * Expands the preprocessor references in the text of the specified token
     * and returns the substituted value. Reference names are surrounded by {}
     * and may be prefixed with &amp;, e.g. {&amp;name} or {name}.
     * 
     * @param token
     *            The token whose text is processed; its column and include
     *            token are used to look up the definitions.
     * @return The expanded text. <code>null</code>if the text does not contain
     *         references or if they were not expanded.
     */
    private String getExpandedText(IASTToken token) {

        String text = token.getText();
        int offset = token.getColumn();
        IASTToken include = token.getIncludeToken();

        PPToken ptoken;

        if (text == null || text.length() < 3) {
            return null;
        }

        int end = text.indexOf("}");
        if (end < 0) {
            return null;
        }

        // The last '{' before the first '}' is taken, so the innermost reference is chosen. This
        // check only decides early whether any reference exists. The loop below searches again on
        // the buffer as it changes.
        int start = text.lastIndexOf("{", end);
        if (start < 0) {
            return null;
        }

        StringBuilder buffer = new StringBuilder(text);
        // Each pass removes one {...} reference and inserts its value at the same spot. An
        // inserted value that forms a new complete reference is expanded on a later pass.
        while (buffer.length() > 0) {
            end = buffer.indexOf("}");
            start = buffer.lastIndexOf("{", end);

            if (start < 0 || end < 0) {
                break;
            }

            String refName = buffer.substring(start + 1, end).trim();
            if (refName.startsWith("&")) {
                refName = refName.substring(1);
            }

            // hasMore is computed after the reference is deleted but before its value is inserted.
            // It therefore shows only whether braces remain in the rest of the text.
            buffer.delete(start, end + 1);
            boolean hasMore = buffer.indexOf("{") > -1;

            // Built-in names are checked before the scope lookup, so a define with the same name
            // never overrides them.
            String builtinPPValue = getBuiltinPreprocValue(refName);
            if (builtinPPValue != null) {
                buffer.insert(start, builtinPPValue);
                continue;
            }

            // The lookup uses the column and include token of the original token, not the position
            // in the buffer. Every reference in the text is therefore resolved from the same
            // point.
            ptoken = scopes.findToken(offset, include, refName);

            // A define found with a null or empty value only removes the reference.
            if (ptoken != null && ptoken.value != null && ptoken.value.length() != 0) {
                buffer.insert(start, ptoken.value);
            }

            // When a name is unknown, the text with that reference removed is returned only if no
            // other '{' remains. Otherwise null is returned, and the caller keeps the original
            // token unchanged.
            if (ptoken == null) {
                if (buffer.length() > 0 && !hasMore) {
                    return buffer.toString();
                }

                return null;
            }
        }

        return buffer.toString();
    }

    private String getBuiltinPreprocValue(String name) {

        // The names are compared after upper-casing.
        name = name.toUpperCase();
        if ("BATCH-MODE".equals(name)) {
            return "true";
        } else if ("FILE-NAME".equals(name)) {
            return "temp";
        } else if ("LINE-NUMBER".equals(name)) {
            return "1";
        } else if ("OPSYS".equals(name)) {
            return "win";
        } else if ("SEQUENCE".equals(name)) {
            return "1";
        } else if ("WINDOW-SYSTEM".equals(name)) {
            return "gui";
        } else if ("OUT".equals(name)) {
            return "PUT STREAM WebStream UNFORMATTED";
        }

        return null;
    }

    /**
     * Collect all preprocessor directives from the token source, storing them
     * in a {@link PPToken} arraylist.
     * 
     * @return {@link ArrayList} of {@link PPToken}s containing token directives.
     */
    private ArrayList<PPToken> collectSourceTokens() {

        ArrayList<PPToken> sourceTokens = new ArrayList<PPToken>();
        int size = lexerTokens.size();
        IASTToken lexerToken = null;
        IASTToken includeToken = null;
        PPToken ppToken = null;
        String[] vals = null;

        for (int index = 0; index < size; index++) {
            lexerToken = (IASTToken) lexerTokens.get(index);
            includeToken = lexerToken.getIncludeToken();
            ppToken = null;

            switch (lexerToken.getType()) {
            case ProgressParserTokenTypes.PP__IF: // &IF
                ppToken = new PPToken();
                ppToken.type = PPType.INTERNAL_IF;
                ppToken.name = null;
                ppToken.value = lexerToken.getText();
                break;
            case ProgressParserTokenTypes.PP__ELSEIF: // &ELSEIF
                ppToken = new PPToken();
                ppToken.type = PPType.INTERNAL_ELSEIF;
                ppToken.name = null;
                ppToken.value = lexerToken.getText();
                break;
            case ProgressParserTokenTypes.PP__ELSE: // &ELSE
                ppToken = new PPToken();
                ppToken.type = PPType.INTERNAL_ELSE;
                ppToken.name = null;
                ppToken.value = lexerToken.getText();
                break;
            case ProgressParserTokenTypes.PP__ENDIF: // &ENDIF
                ppToken = new PPToken();
                ppToken.type = PPType.INTERNAL_ENDIF;
                ppToken.name = null;
                ppToken.value = lexerToken.getText();
                break;
            case ProgressParserTokenTypes.PP__SCOPED__DEFINE: // scoped define
                ppToken = new PPToken();
                ppToken.type = PPType.SCOPED_DEFINE;
                // When the text does not split into exactly two parts, the define is still
                // collected with a null name and value. It can still match in relate by offset.
                vals = PPUtil.splitPPValue(lexerToken.getText());
                if (vals.length == 2) {
                    ppToken.name = vals[0];
                    ppToken.value = vals[1];
                }
                break;
            case ProgressParserTokenTypes.PP__GLOBAL__DEFINE: // global define
                ppToken = new PPToken();
                ppToken.type = PPType.GLOBAL_DEFINE;
                vals = PPUtil.splitPPValue(lexerToken.getText());
                if (vals.length == 2) {
                    ppToken.name = vals[0];
                    ppToken.value = vals[1];
                }
                break;
            case ProgressParserTokenTypes.PP__UNDEFINE: // global undefine
                ppToken = new PPToken();
                ppToken.type = PPType.GLOBAL_UNDEF;
                vals = PPUtil.splitPPValue(lexerToken.getText());
                if (vals.length == 2) {
                    ppToken.name = vals[0];
                }
                break;
            }

            if (ppToken != null) {
                // The column is used as the start offset so it can be compared with the offsets
                // the preprocessor reports in relate. Main-file directives keep a null fileName,
                // which matches the convention used in filterData.
                ppToken.startOffset = lexerToken.getColumn();
                ppToken.length = lexerToken.getText().length();
                ppToken.definingToken = lexerToken;
                if (includeToken != null) {
                    ppToken.includeToken = includeToken;
                    ppToken.fileName = PPUtil.normalize(includeToken.getFileName());
                }
                sourceTokens.add(ppToken);
            }
        }

        return sourceTokens;
    }

    /**
     * Relate preprocessor directive tokens to lexer tokens.
     */
    private void relate() {

        PPToken ptok, stok;
        int srcIndex = 0, condSrcIndex = 0;
        boolean found;
        // Each directive kind has its own cursor into sourceTokens, so matching only moves
        // forward. This depends on both lists being in source order.
        for (PPToken element : data) {
            ptok = element;

            int j = srcIndex;
            found = false;
            if (ptok.getType() == PPType.GLOBAL_DEFINE) {

                for (; j < sourceTokens.size(); j++) {
                    stok = sourceTokens.get(j);
                    if (stok.type == PPType.GLOBAL_DEFINE) {
                        // Defines are matched by start offset within the same file. The cursor
                        // moves past the matched entry.
                        if (stok.startOffset == ptok.startOffset) {
                            // match should be unique
                            if (sameFile(ptok.fileName, stok.fileName)) {
                                ptok.includeToken = stok.includeToken;
                                ptok.definingToken = stok.definingToken;
                                scopes.getScope(stok.includeToken).add(ptok);
                                j++;
                                srcIndex = j;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            } else if (ptok.type == PPType.SCOPED_DEFINE) {
                // offset can't repeat, so we can stop on first itr?
                for (; j < sourceTokens.size(); j++) {
                    stok = sourceTokens.get(j);
                    if (stok.type == PPType.SCOPED_DEFINE) {
                        if (stok.startOffset == ptok.startOffset) {
                            // match should be unique
                            if (sameFile(ptok.fileName, stok.fileName)) {
                                ptok.includeToken = stok.includeToken;
                                ptok.definingToken = stok.definingToken;
                                scopes.getScope(stok.includeToken).add(ptok);
                                j++;
                                srcIndex = j;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            } else if (ptok.type == PPType.GLOBAL_UNDEF || ptok.type == PPType.SCOPED_UNDEF) {
                // defs and undefs will be in right source order, so we take
                // the first undef or def we find after all the previous ones
                // as only match. as each def and undef is related to exactly
                // one entity in the source then we should track this way

                for (; j < sourceTokens.size(); j++) {
                    // @TODO
                    // if we mark the starting index for this operation over sourceAsts
                    // then we can assume that we shouldn't remark already marked
                    // tokens
                    stok = sourceTokens.get(j);
                    // An undefine is matched to the next define or undefine from the same file
                    // without comparing offsets. After a define, the cursor stays on that define,
                    // so the next undefine or define can match the same entry again.
                    if (stok.type == PPType.GLOBAL_UNDEF || stok.type == PPType.GLOBAL_DEFINE
                            || stok.type == PPType.SCOPED_DEFINE) {
                        if (sameFile(ptok.fileName, stok.fileName)) {
                            ptok.includeToken = stok.includeToken;
                            ptok.definingToken = stok.definingToken;
                            scopes.getScope(stok.includeToken).add(ptok);
                            if (stok.type == PPType.GLOBAL_UNDEF) {
                                // we can ignore further defs in this instance
                                j++;
                                srcIndex = j;
                            } // else we have a started list
                            else {
                                srcIndex = j;
                            }
                            found = true;
                            break;
                        }
                    }
                }
            } else if (ptok.type == PPType.NAMED_PARAM || ptok.type == PPType.NUMBERED_PARAM) {
                // Include parameters go to the scope named by their target. Those whose target has
                // no scope are dropped.
                if (ptok.targetName != null) {
                    IncludeScopes.Scope scope = scopes.getScope(ptok.getTargetName());
                    if (scope != null) {
                        scope.add(ptok);
                    }
                }
            } else if (ptok.type == PPType.CONDITIONAL_ACTIVE || ptok.type == PPType.CONDITIONAL_IGNORE) {
                // offset can't repeat, but now level can be tricky in nested
                // includes, tie start and offset from ast to file name and char offset

                for (j = condSrcIndex; j < sourceTokens.size(); j++) {
                    stok = sourceTokens.get(j);
                    if (stok.type == PPType.INTERNAL_IF || stok.type == PPType.INTERNAL_ELSEIF
                            || stok.type == PPType.INTERNAL_ELSE) {
                        // match should be unique
                        if (sameFile(ptok.fileName, stok.fileName)) {
                            // A conditional matches when its start offset is equal, or when its
                            // end equals the end of the directive (start + length). For example, a
                            // directive at offset 100 with length 12 matches an end offset of 112.
                            if (stok.startOffset == ptok.startOffset
                                    || ptok.endOffset == stok.startOffset + stok.length) {
                                ptok.includeToken = stok.includeToken;
                                ptok.definingToken = stok.definingToken;
                                j++;
                                condSrcIndex = j;
                                found = true;
                                break;
                            }

                            // found is reset for each same-file candidate that does not match. The
                            // result of this loop is never read.
                            found = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Two null names both mean the main file and count as the same file. A null name never matches
     * a non-null one.
     */
    private boolean sameFile(String pfile, String sfile) {

        if (sfile == null) {
            if (pfile == null) {
                return true;
            }

        } else {
            return sfile.equals(pfile);
        }

        return false;
    }
}
