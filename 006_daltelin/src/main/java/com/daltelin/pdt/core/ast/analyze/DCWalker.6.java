package com.daltelin.pdt.core.ast.analyze;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.Identifier;

/**
 * Walks an ASTNode tree in ANTLR 2 tree-parser style. Each rule takes the current node, consumes
 * its part of the sibling list, and leaves the next unconsumed node in _retTree. A null lookahead
 * is replaced by ASTNULL before getType(), so reading past the last sibling gives type 3 instead
 * of a NullPointerException. Any type from 4 to 1186 is taken as the start of a statement.
 */
public class DCWalker extends TreeParser       implements DCWalkerTokenTypes
 {

    /**
     * Built once and shared. crwidget, parmdef and vardef use this set both to test the lookahead
     * and to match the node, so the test and the match always accept the same types.
     */
    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	/**
	 * Walks a casestmt subtree, an optional delimiter and then the body statements. A trailing
	 * part led by 351 may follow the body.
	 */
	public final void case__block__st(AST _t) throws RecognitionException {

        ASTNode case__block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            casestmt(_t);
            _t = _retTree;
            if ( _t==null ) _t=ASTNULL;
            // The delimiter is optional. The default branch accepts ASTNULL (type 3) and any type
            // up to 1186 without consuming it, so a body that starts straight away, or is empty,
            // still passes.
            switch ( _t.getType()) {
            case 39:
            case 40:
            {
                statement__delimiter(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                if (_t.getType() < 3 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                break;
            }
            }
            }
            // The scope is opened after the header and delimiter and before the first body
            // statement, so every body statement is walked inside it.
            beginScope();
            {
            _loop573:
            do {
                if (_t==null) _t=ASTNULL;
                // The 328 test must stay ahead of the range test. Type 328 also lies in 4..1186,
                // so with the order swapped 328 would be walked as a plain statement and the
                // 125/329 pair would never be matched.
                if ((_t.getType()==328)) {
                    ASTNode tmp6_AST_in = (ASTNode)_t;
                    match(_t,328);
                    _t = _t.getNextSibling();
                    ASTNode tmp7_AST_in = (ASTNode)_t;
                    match(_t,125);
                    _t = _t.getNextSibling();
                    ASTNode tmp8_AST_in = (ASTNode)_t;
                    match(_t,329);
                    _t = _t.getNextSibling();
                    statement(_t);
                    _t = _retTree;
                }
                else if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    // The loop ends on the first type outside 4..1186, normally ASTNULL at the end
                    // of the sibling list.
                    break _loop573;
                }
                
            } while (true);
            }
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 351:
            {
                ASTNode tmp9_AST_in = (ASTNode)_t;
                match(_t,351);
                _t = _t.getNextSibling();
                statement(_t);
                _t = _retTree;
                break;
            }
            case 3:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
        }
        catch (RecognitionException ex) {
            // The error is reported and one sibling is skipped, so the walk resumes after the node
            // that failed. _retTree is still set below, so the caller carries on from there.
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Matches a 352 node and walks into its children. There may be no child, or a single 125
	 * child; anything else throws.
	 */
	public final void casestmt(AST _t) throws RecognitionException {

        ASTNode casestmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            // The subtree root is saved so the walk can return to it after the children and move
            // on to its next sibling. The caller then sees one node consumed, however many
            // children were matched.
            AST __t560 = _t;
            ASTNode tmp10_AST_in = (ASTNode)_t;
            match(_t,352);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 125:
            {
                ASTNode tmp11_AST_in = (ASTNode)_t;
                match(_t,125);
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            _t = __t560;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * The header is a fixed run 593, 125, 329. It is followed by a then-part and an optional 859
	 * else-part, and then an optional end__of__stat.
	 */
	public final void if__then__st(AST _t) throws RecognitionException {

        ASTNode if__then__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp12_AST_in = (ASTNode)_t;
            match(_t,593);
            _t = _t.getNextSibling();
            {
            ASTNode tmp13_AST_in = (ASTNode)_t;
            match(_t,125);
            _t = _t.getNextSibling();
            }
            {
            ASTNode tmp14_AST_in = (ASTNode)_t;
            match(_t,329);
            _t = _t.getNextSibling();
            }
            {
            if (_t==null) _t=ASTNULL;
            // Types 39, 40 and 121 are in the statement range, but the explicit cases are checked
            // first, so they are always walked as end__of__stat and never as a statement.
            switch ( _t.getType()) {
            case 39:
            case 40:
            case 121:
            {
                end__of__stat(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                if (_t.getType() < 4 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                statement(_t);
                _t = _retTree;
                break;
            }
            }
            }
            if (_t==null) _t=ASTNULL;
            // Besides the 859 branch, this switch accepts only what may come after the if: end of
            // siblings, or an end__of__stat token. Any other type throws NoViableAltException.
            switch ( _t.getType()) {
            case 859:
            {
                ASTNode tmp15_AST_in = (ASTNode)_t;
                match(_t,859);
                _t = _t.getNextSibling();
                {
                if (_t==null) _t=ASTNULL;
                switch ( _t.getType()) {
                case 39:
                case 40:
                case 121:
                {
                    end__of__stat(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    if (_t.getType() < 4 || _t.getType() > 1186) {
                        throw new NoViableAltException(_t);
                    }
                    statement(_t);
                    _t = _retTree;
                    break;
                }
                }
                }
                break;
            }
            case 3:
            case 39:
            case 40:
            case 121:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 3:
            {
                break;
            }
            case 39:
            case 40:
            case 121:
            {
                end__of__stat(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * procdef consumes the header, and only then is the procedure scope opened. This way the
	 * header's siblings are not walked inside that scope, while every following statement is.
	 */
	public final void procedure__dec(AST _t) throws RecognitionException {

        ASTNode procedure__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            procdef(_t);
            _t = _retTree;
            beginProcedureScope();
            {
            _loop516:
            do {
                if (_t==null) _t=ASTNULL;
                if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    break _loop516;
                }
                
            } while (true);
            }
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Matches 476, then lets ignore__sibs consume the remaining siblings. No children are walked.
	 */
	public final void procdef(AST _t) throws RecognitionException {

        ASTNode procdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            ASTNode tmp17_AST_in = (ASTNode)_t;
            match(_t,476);
            _t = _t.getNextSibling();
            ignore__sibs(_t);
            _t = _retTree;
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Up to three optional parts come before 302: one of 218+298, 298, 299, 300 or 301, then an
	 * optional 335. Only this order is accepted. The identifier after 302 is passed to the
	 * bookkeeping calls.
	 */
	public final void query__dec(AST _t) throws RecognitionException {

        ASTNode query__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
        
        ASTNode id = null;

        try {      // for error handling
            {
            ASTNode tmp18_AST_in = (ASTNode)_t;
            match(_t,520);
            _t = _t.getNextSibling();
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 298:
            case 218:
            {
                {
                if (_t==null) _t=ASTNULL;
                switch ( _t.getType()) {
                // 218 is optional but must be followed by 298. The outer case has already limited
                // the lookahead to these two types.
                case 218:
                {
                    ASTNode tmp19_AST_in = (ASTNode)_t;
                    match(_t,218);
                    _t = _t.getNextSibling();
                    break;
                }
                case 298:
                {
                    break;
                }
                default:
                {
                    throw new NoViableAltException(_t);
                }
                }
                }
                ASTNode tmp20_AST_in = (ASTNode)_t;
                match(_t,298);
                _t = _t.getNextSibling();
                break;
            }
            case 299:
            {
                ASTNode tmp21_AST_in = (ASTNode)_t;
                match(_t,299);
                _t = _t.getNextSibling();
                break;
            }
            case 300:
            {
                ASTNode tmp22_AST_in = (ASTNode)_t;
                match(_t,300);
                _t = _t.getNextSibling();
                break;
            }
            case 301:
            {
                ASTNode tmp23_AST_in = (ASTNode)_t;
                match(_t,301);
                _t = _t.getNextSibling();
                break;
            }
            case 302:
            case 335:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 335:
            {
                ASTNode tmp24_AST_in = (ASTNode)_t;
                match(_t,335);
                _t = _t.getNextSibling();
                break;
            }
            case 302:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            ASTNode tmp25_AST_in = (ASTNode)_t;
            match(_t,302);
            _t = _t.getNextSibling();
            // id is taken before match(), so it refers to the 144 node that was checked. The cast
            // to Identifier relies on that node being an Identifier.
            id = (ASTNode)_t;
            match(_t,144);
            _t = _t.getNextSibling();
            // These calls run only after 302 and 144 have matched. A failed match skips them and
            // goes to the error handler. This rule passes true to addQueryType; opnqry__st passes
            // false for the same name handling.
            checkProcedureScope();
            checkBounds(id);
            addQueryType(((Identifier)id).getName(), true);
            ignore__sibs(_t);
            _t = _retTree;
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Descends into a 485 node, lets opnqry__st walk its children, then returns to the root and
	 * moves past it.
	 */
	public final void opn__qry(AST _t) throws RecognitionException {

        ASTNode opn__qry_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            AST __t514 = _t;
            ASTNode tmp26_AST_in = (ASTNode)_t;
            match(_t,485);
            _t = _t.getFirstChild();
            opnqry__st(_t);
            _t = _retTree;
            _t = __t514;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * The same identifier handling as at the end of query__dec, but without the leading options,
	 * and with false passed to addQueryType.
	 */
	public final void opnqry__st(AST _t) throws RecognitionException {

        ASTNode opnqry__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
        
        ASTNode id = null;

        try {      // for error handling
            ASTNode tmp27_AST_in = (ASTNode)_t;
            match(_t,302);
            _t = _t.getNextSibling();
            id = (ASTNode)_t;
            match(_t,144);
            _t = _t.getNextSibling();
            checkProcedureScope();
            checkBounds(id);
            addQueryType(((Identifier)id).getName(), false);
            ignore__sibs(_t);
            _t = _retTree;
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Matches 353 followed by 93, an optional delimiter, then body statements in a new scope. As
	 * in case__block__st, the scope opens only after the delimiter.
	 */
	public final void catchdef(AST _t) throws RecognitionException {

        ASTNode catchdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp28_AST_in = (ASTNode)_t;
            match(_t,353);
            _t = _t.getNextSibling();
            {
            ASTNode tmp29_AST_in = (ASTNode)_t;
            match(_t,93);
            _t = _t.getNextSibling();
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 39:
            case 40:
            {
                statement__delimiter(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                if (_t.getType() < 3 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                break;
            }
            }
            }
            beginScope();
            {
            _loop591:
            do {
                if (_t==null) _t=ASTNULL;
                if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    break _loop591;
                }
                
            } while (true);
            }
            }
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Like catchdef, but the header is the single node 354.
	 */
	public final void finallydef(AST _t) throws RecognitionException {

        ASTNode finallydef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp30_AST_in = (ASTNode)_t;
            match(_t,354);
            _t = _t.getNextSibling();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 39:
            case 40:
            {
                statement__delimiter(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                if (_t.getType() < 3 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                break;
            }
            }
            }
            beginScope();
            {
            _loop595:
            do {
                if (_t==null) _t=ASTNULL;
                if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    break _loop595;
                }
                
            } while (true);
            }
            }
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Descends into a 186 node and walks its children with trigph. crwidget, parmdef and vardef
	 * call this when they see a 186 lookahead.
	 */
	public final void trigger__phrase(AST _t) throws RecognitionException {

        ASTNode trigger__phrase_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            AST __t525 = _t;
            ASTNode tmp31_AST_in = (ASTNode)_t;
            match(_t,186);
            _t = _t.getFirstChild();
            trigph(_t);
            _t = _retTree;
            _t = __t525;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * After 542, the scope is opened before the trigger blocks, so every 185 block is walked
	 * inside it. end__statement is required; if it is absent, the error handler reports it.
	 */
	public final void trigph(AST _t) throws RecognitionException {

        ASTNode trigph_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp32_AST_in = (ASTNode)_t;
            match(_t,542);
            _t = _t.getNextSibling();
            beginScope();
            // trigger blocks until the closing end statement
            {
            _loop552:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==185)) {
                    trigger__block(_t);
                    _t = _retTree;
                }
                else {
                    break _loop552;
                }
                
            } while (true);
            }
            end__statement(_t);
            _t = _retTree;
            }
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * After 231, consumes any run of _tokenSet_1 members, which may be empty. An optional trigger
	 * phrase follows. The rule may end only at end of siblings (3), 39 or 40.
	 */
	public final void crwidget(AST _t) throws RecognitionException {

        ASTNode crwidget_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            ASTNode tmp33_AST_in = (ASTNode)_t;
            match(_t,231);
            _t = _t.getNextSibling();
            {
            _loop584:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_1.member(_t.getType()))) {
                    {
                    ASTNode tmp34_AST_in = (ASTNode)_t;
                    match(_t,_tokenSet_1);
                    _t = _t.getNextSibling();
                    }
                }
                else {
                    break _loop584;
                }
                
            } while (true);
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 186:
            {
                trigger__phrase(_t);
                _t = _retTree;
                break;
            }
            case 3:
            case 39:
            case 40:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            }
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * The same token run and optional trigger phrase as crwidget, but with no leading node.
	 */
	public final void parmdef(AST _t) throws RecognitionException {

        ASTNode parmdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            _loop585:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_1.member(_t.getType()))) {
                    {
                    ASTNode tmp36_AST_in = (ASTNode)_t;
                    match(_t,_tokenSet_1);
                    _t = _t.getNextSibling();
                    }
                }
                else {
                    break _loop585;
                }
                
            } while (true);
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 186:
            {
                trigger__phrase(_t);
                _t = _retTree;
                break;
            }
            case 3:
            case 39:
            case 40:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Identical in shape to parmdef.
	 */
	public final void vardef(AST _t) throws RecognitionException {

        ASTNode vardef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            {
            _loop583:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_1.member(_t.getType()))) {
                    {
                    ASTNode tmp38_AST_in = (ASTNode)_t;
                    match(_t,_tokenSet_1);
                    _t = _t.getNextSibling();
                    }
                }
                else {
                    break _loop583;
                }
                
            } while (true);
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 186:
            {
                trigger__phrase(_t);
                _t = _retTree;
                break;
            }
            case 3:
            case 39:
            case 40:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Walks the children of a 486 node, where every part is optional but order is fixed: 541, any
	 * number of 140, a 842 subtree, a 321 subtree, the run 333 869 125, 142, and an editing block.
	 * Each switch lists only the parts that may still come after it, so a part found out of this
	 * order throws NoViableAltException.
	 */
	public final void upd(AST _t) throws RecognitionException {

        ASTNode upd_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            AST __t486 = _t;
            ASTNode tmp40_AST_in = (ASTNode)_t;
            match(_t,486);
            _t = _t.getFirstChild();
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 541:
            {
                ASTNode tmp41_AST_in = (ASTNode)_t;
                match(_t,541);
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
            case 140:
            case 142:
            case 321:
            case 333:
            case 842:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            {
            _loop489:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==140)) {
                    {
                    ASTNode tmp42_AST_in = (ASTNode)_t;
                    match(_t,140);
                    _t = _t.getNextSibling();
                    }
                }
                else {
                    break _loop489;
                }
                
            } while (true);
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 842:
            {
                // The 842 and 321 subtrees are skipped whole. ignore__sibs takes their children,
                // and the walk then returns to the subtree root.
                AST __t491 = _t;
                ASTNode tmp43_AST_in = (ASTNode)_t;
                match(_t,842);
                _t = _t.getFirstChild();
                ignore__sibs(_t);
                _t = _retTree;
                _t = __t491;
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
            case 142:
            case 321:
            case 333:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 321:
            {
                AST __t494 = _t;
                ASTNode tmp44_AST_in = (ASTNode)_t;
                match(_t,321);
                _t = _t.getFirstChild();
                ignore__sibs(_t);
                _t = _retTree;
                _t = __t494;
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
            case 142:
            case 333:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            {
            // 333 is accepted only when followed by exactly 869 and then 125; a shorter run
            // throws.
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 333:
            {
                ASTNode tmp45_AST_in = (ASTNode)_t;
                match(_t,333);
                _t = _t.getNextSibling();
                ASTNode tmp46_AST_in = (ASTNode)_t;
                match(_t,869);
                _t = _t.getNextSibling();
                ASTNode tmp47_AST_in = (ASTNode)_t;
                match(_t,125);
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
            case 142:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 142:
            {
                ASTNode tmp48_AST_in = (ASTNode)_t;
                match(_t,142);
                _t = _t.getNextSibling();
                break;
            }
            case 3:
            case 120:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 120:
            {
                editing__block(_t);
                _t = _retTree;
                break;
            }
            case 3:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            // The walk returns to the 486 root, so the caller resumes after the whole subtree,
            // even when the children were only partly walked.
            _t = __t486;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

	/**
	 * Walks a 120 subtree: 582, an optional end__of__stat, then statements until a type outside
	 * 4..1186.
	 */
	public final void editing__block(AST _t) throws RecognitionException {

        ASTNode editing__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;

        try {      // for error handling
            AST __t497 = _t;
            ASTNode tmp49_AST_in = (ASTNode)_t;
            match(_t,120);
            _t = _t.getFirstChild();
            // The scope is opened before 582 is matched, so it is already open if that match
            // throws.
            beginScope();
            {
            ASTNode tmp50_AST_in = (ASTNode)_t;
            match(_t,582);
            _t = _t.getNextSibling();
            }
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case 39:
            case 40:
            case 121:
            {
                end__of__stat(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                if (_t.getType() < 3 || _t.getType() > 1186) {
                    throw new NoViableAltException(_t);
                }
                break;
            }
            }
            }
            {
            _loop499:
            do {
                if (_t==null) _t=ASTNULL;
                if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
                    statement(_t);
                    _t = _retTree;
                }
                else {
                    break _loop499;
                }
                
            } while (true);
            }
            _t = __t497;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

}
