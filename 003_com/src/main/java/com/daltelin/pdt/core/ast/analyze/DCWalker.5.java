package com.daltelin.pdt.core.ast.analyze;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.TableName;

/**
 * Tree parser rules for table options, object modifiers, FOR blocks and FIND, CREATE and
 * buffer compare statements. They record the table types the statements refer to.
 */
public class DCWalker extends TreeParser implements DCWalkerTokenTypes {

    public final void tab__opts(AST _t) throws RecognitionException {

        ASTNode tab__opts_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 677:
                    {
                        AST __t169 = _t;
                        ASTNode tmp1_AST_in = (ASTNode) _t;
                        match(_t, 677);
                        _t = _t.getFirstChild();
                        ignore__sibs(_t);
                        _t = _retTree;
                        _t = __t169;
                        _t = _t.getNextSibling();
                        break;
                    }
                case 332:
                    {
                        AST __t170 = _t;
                        ASTNode tmp2_AST_in = (ASTNode) _t;
                        match(_t, 332);
                        _t = _t.getFirstChild();
                        ignore__sibs(_t);
                        _t = _retTree;
                        _t = __t170;
                        _t = _t.getNextSibling();
                        break;
                    }
                default:
                    if ((_t.getType() >= 3 && _t.getType() <= 1198)) {
                    } else {
                        throw new NoViableAltException(_t);
                    }
                }
            }
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 188:
                    {
                        ASTNode tmp3_AST_in = (ASTNode) _t;
                        match(_t, 188);
                        _t = _t.getNextSibling();
                        break;
                    }
                default:
                    if ((_t.getType() >= 3 && _t.getType() <= 1198)) {
                    } else {
                        throw new NoViableAltException(_t);
                    }
                }
            }
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 226:
                    {
                        obj__mods(_t);
                        _t = _retTree;
                        break;
                    }
                default:
                    if ((_t.getType() >= 3 && _t.getType() <= 1198)) {
                    } else {
                        throw new NoViableAltException(_t);
                    }
                }
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void for__block__st(AST _t) throws RecognitionException {

        ASTNode for__block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode t1 = null, t2 = null, t3 = null, t4 = null;

        try { // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 104:
                    {
                        ASTNode tmp4_AST_in = (ASTNode) _t;
                        match(_t, 104);
                        _t = _t.getNextSibling();
                        break;
                    }
                case 58:
                case 243:
                    {
                        break;
                    }
                default:
                    throw new NoViableAltException(_t);
                }
            }
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 58:
                    {
                        ASTNode tmp5_AST_in = (ASTNode) _t;
                        match(_t, 58);
                        _t = _t.getNextSibling();
                        break;
                    }
                case 243:
                    {
                        break;
                    }
                default:
                    throw new NoViableAltException(_t);
                }
            }
            ASTNode tmp6_AST_in = (ASTNode) _t;
            match(_t, 243);
            _t = _t.getNextSibling();
            beginScope();
            int _cnt164 = 0;
            _loop164:
                do {
                    // one or more record phrases
                    if (_t == null) _t = ASTNULL;
                    if ((_t.getType() == 54 || _t.getType() == 190 || _t.getType() == 683 || _t.getType() == 684 || _t.getType() == 938)) {
                        {
                            {
                                if (_t == null) _t = ASTNULL;
                                switch (_t.getType()) {
                                case 54:
                                    {
                                        ASTNode tmp7_AST_in = (ASTNode) _t;
                                        match(_t, 54);
                                        _t = _t.getNextSibling();
                                        break;
                                    }
                                case 190:
                                case 683:
                                case 684:
                                case 938:
                                    {
                                        break;
                                    }
                                default:
                                    throw new NoViableAltException(_t);
                                }
                            }
                            {
                                if (_t == null) _t = ASTNULL;
                                switch (_t.getType()) {
                                case 190:
                                    {
                                        t4 = (ASTNode) _t;
                                        match(_t, 190);
                                        _t = _t.getNextSibling();
                                        tab__opts(_t);
                                        _t = _retTree;
                                        checkBounds(t4);
                                        addTableType(((TableName)t4).getName());
                                        break;
                                    }
                                case 683:
                                    {
                                        {
                                            AST __t344 = _t;
                                            ASTNode tmp11_AST_in = (ASTNode) _t;
                                            match(_t, 683);
                                            _t = _t.getFirstChild();
                                            t2 = (ASTNode) _t;
                                            match(_t, 190);
                                            _t = _t.getNextSibling();
                                            tab__opts(_t);
                                            _t = _retTree;
                                            _t = __t344;
                                            _t = _t.getNextSibling();
                                        }
                                        checkBounds(t2);
                                        addTableType(((TableName)t2).getName());
                                        break;
                                    }
                                case 684:
                                    {
                                        {
                                            AST __t345 = _t;
                                            ASTNode tmp12_AST_in = (ASTNode) _t;
                                            match(_t, 684);
                                            _t = _t.getFirstChild();
                                            t3 = (ASTNode) _t;
                                            match(_t, 190);
                                            _t = _t.getNextSibling();
                                            tab__opts(_t);
                                            _t = _retTree;
                                            _t = __t345;
                                            _t = _t.getNextSibling();
                                        }
                                        checkBounds(t3);
                                        addTableType(((TableName)t3).getName());
                                        break;
                                    }
                                case 938:
                                    {
                                        {
                                            AST __t346 = _t;
                                            ASTNode tmp13_AST_in = (ASTNode) _t;
                                            match(_t, 938);
                                            _t = _t.getFirstChild();
                                            t1 = (ASTNode) _t;
                                            match(_t, 190);
                                            _t = _t.getNextSibling();
                                            tab__opts(_t);
                                            _t = _retTree;
                                            _t = __t346;
                                            _t = _t.getNextSibling();
                                        }
                                        checkBounds(t1);
                                        addTableType(((TableName)t1).getName());
                                        break;
                                    }
                                default:
                                    throw new NoViableAltException(_t);
                                }
                            }
                        }
                    }
                    else {
                        if ( _cnt164>=1 ) { break _loop164; } else {throw new NoViableAltException(_t);}
                    }

                    _cnt164++;
                } while (true);
            {
                // block modifiers, then the block body
                _loop358:
                    do {
                        if (_t == null) _t = ASTNULL;
                        if (((_t.getType() >= 271 && _t.getType() <= 274) || _t.getType() == 278 || (_t.getType() >= 280 && _t.getType() <= 282))) {
                            bk__mod(_t);
                            _t = _retTree;
                        }
                        else {
                            break _loop358;
                        }

                    } while (true);
            }
            block__body(_t);
            _t = _retTree;
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void obj__mods(AST _t) throws RecognitionException {

        ASTNode obj__mods_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            obj__mod(_t);
            _t = _retTree;
            {
                _loop174:
                    do {
                        if (_t == null) _t = ASTNULL;
                        if ((_t.getType() == 226)) {
                            obj__mod(_t);
                            _t = _retTree;
                        }
                        else {
                            break _loop174;
                        }

                    } while (true);
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void obj__mod(AST _t) throws RecognitionException {

        ASTNode obj__mod_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode t = null;

        try { // for error handling
            {
                AST __t177 = _t;
                ASTNode tmp13_AST_in = (ASTNode) _t;
                match(_t, 226);
                _t = _t.getFirstChild();
                t = (ASTNode) _t;
                match(_t, 190);
                _t = _t.getNextSibling();
                _t = __t177;
                _t = _t.getNextSibling();
            }
            checkBounds(t);
            addTableType(((TableName)t).getName());
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void fndobj__mods(AST _t) throws RecognitionException {

        ASTNode fndobj__mods_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            fndobj__mod(_t);
            _t = _retTree;
            {
                _loop177:
                    do {
                        if (_t == null) _t = ASTNULL;
                        if ((_t.getType() == 226)) {
                            fndobj__mod(_t);
                            _t = _retTree;
                        }
                        else {
                            break _loop177;
                        }

                    } while (true);
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void fndobj__mod(AST _t) throws RecognitionException {

        ASTNode fndobj__mod_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode t = null;

        try { // for error handling
            {
                AST __t182 = _t;
                ASTNode tmp14_AST_in = (ASTNode) _t;
                match(_t, 226);
                _t = _t.getFirstChild();
                t = (ASTNode) _t;
                match(_t, 190);
                _t = _t.getNextSibling();
                _t = __t182;
                _t = _t.getNextSibling();
            }
            checkBounds(t);
            addTableTypeFromFind(((TableName)t).getName());
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void by__expn(AST _t) throws RecognitionException {

        ASTNode by__expn_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode e = null;

        try { // for error handling
            {
                AST __t194 = _t;
                ASTNode tmp15_AST_in = (ASTNode) _t;
                match(_t, 282);
                _t = _t.getFirstChild();
                {
                    _loop195:
                        do {
                            if (_t == null) _t = ASTNULL;
                            if ((_t.getType() == 282)) {
                                by__expn(_t);
                                _t = _retTree;
                            }
                            else {
                                break _loop195;
                            }

                        } while (true);
                }
                e = (ASTNode) _t;
                match(_t, 130);
                _t = _t.getNextSibling();
                final Expression expr = (Expression) e;
                if (expr != null) {
                    addBreakBy(expr.getStartPosition(), expr.getLength());
                }
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                    case 3:
                    {
                        break;
                    }
                    case 355:
                    {
                        ASTNode tmp16_AST_in = (ASTNode) _t;
                        match(_t, 355);
                        _t = _t.getNextSibling();
                        break;
                    }
                    default:
                    {
                        throw new NoViableAltException(_t);
                    }
                    }
                }
                _t = __t194;
                _t = _t.getNextSibling();
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void abl_stmt_chld(AST _t) throws RecognitionException {

        ASTNode abl_stmt_chld_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 501:
                    {
                        find__stmt(_t);
                        _t = _retTree;
                        break;
                    }
                case 241:
                    {
                        create__stmt(_t);
                        _t = _retTree;
                        break;
                    }
                case 331:
                    {
                        bufcmp_stmt(_t);
                        _t = _retTree;
                        break;
                    }
                default:
                    if ((_t.getType() >= 3 && _t.getType() <= 1198)) {
                        ignore__sibs(_t);
                        _t = _retTree;
                        {
                            if (_t == null) _t = ASTNULL;
                            switch (_t.getType()) {
                            case 3:
                            {
                                break;
                                }
                            case 39:
                            case 40:
                            case 126:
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
                    else {
                        throw new NoViableAltException(_t);
                    }
                }
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void find__stmt(AST _t) throws RecognitionException {

        ASTNode find__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode tb1 = null, tb2 = null, tb3 = null, tb4 = null, tb5 = null, fndt = null;

        try { // for error handling
            {
                AST __t197 = _t;
                ASTNode tmp17_AST_in = (ASTNode) _t;
                match(_t, 501);
                _t = _t.getFirstChild();
                checkProcedureScope();
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                    case 190:
                        {
                            fndt = (ASTNode) _t;
                            match(_t, 190);
                            _t = _t.getNextSibling();
                            {
                                if (_t == null) _t = ASTNULL;
                                if (_t.getType() == 188) {
                                    ASTNode tmp18_AST_in = (ASTNode) _t;
                                    match(_t, 188);
                                    _t = _t.getNextSibling();
                                }
                                else if (!(_t.getType() >= 3 && _t.getType() <= 1198)) {
                                    throw new NoViableAltException(_t);
                                }
                            }
                            {
                                if (_t == null) _t = ASTNULL;
                                if (_t.getType() == 226) {
                                    fndobj__mods(_t);
                                    _t = _retTree;
                                }
                                else if (!(_t.getType() >= 3 && _t.getType() <= 1198)) {
                                    throw new NoViableAltException(_t);
                                }
                            }
                            ignore__sibs(_t);
                            _t = _retTree;
                            checkBounds(fndt);
                            if (fndt != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)fndt).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)fndt).getName());
                            }
                            break;
                        }
                    case 474:
                        {
                            {
                                AST __t206 = _t;
                                ASTNode tmp22_AST_in = (ASTNode) _t;
                                match(_t, 474);
                                _t = _t.getFirstChild();
                                tb5 = (ASTNode) _t;
                                match(_t, 190);
                                _t = _t.getNextSibling();
                                {
                                    if (_t == null) _t = ASTNULL;
                                    if (_t.getType() == 226) {
                                        fndobj__mods(_t);
                                        _t = _retTree;
                                    }
                                    else if (!(_t.getType() >= 3 && _t.getType() <= 1198)) {
                                        throw new NoViableAltException(_t);
                                    }
                                }
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t206;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb5);
                            if (tb5 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb5).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb5).getName());
                            }
                            break;
                        }
                    case 500:
                        {
                            {
                                AST __t202 = _t;
                                ASTNode tmp19_AST_in = (ASTNode) _t;
                                match(_t, 500);
                                _t = _t.getFirstChild();
                                tb4 = (ASTNode) _t;
                                match(_t, 190);
                                _t = _t.getNextSibling();
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t202;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb4);
                            if (tb4 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb4).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb4).getName());
                            }
                            break;
                        }
                    case 682:
                        {
                            {
                                AST __t203 = _t;
                                ASTNode tmp20_AST_in = (ASTNode) _t;
                                match(_t, 682);
                                _t = _t.getFirstChild();
                                tb1 = (ASTNode) _t;
                                match(_t, 190);
                                _t = _t.getNextSibling();
                                {
                                    if (_t == null) _t = ASTNULL;
                                    if (_t.getType() == 226) {
                                        fndobj__mods(_t);
                                        _t = _retTree;
                                    }
                                    else if (!(_t.getType() >= 3 && _t.getType() <= 1198)) {
                                        throw new NoViableAltException(_t);
                                    }
                                }
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t203;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb1);
                            if (tb1 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb1).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb1).getName());
                            }
                            break;
                        }
                    case 683:
                        {
                            {
                                AST __t204 = _t;
                                ASTNode tmp21_AST_in = (ASTNode) _t;
                                match(_t, 683);
                                _t = _t.getFirstChild();
                                tb2 = (ASTNode) _t;
                                match(_t, 190);
                                _t = _t.getNextSibling();
                                {
                                    if (_t == null) _t = ASTNULL;
                                    if (_t.getType() == 226) {
                                        fndobj__mods(_t);
                                        _t = _retTree;
                                    }
                                    else if (!(_t.getType() >= 3 && _t.getType() <= 1198)) {
                                        throw new NoViableAltException(_t);
                                    }
                                }
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t204;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb2);
                            if (tb2 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb2).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb2).getName());
                            }
                            break;
                        }
                    case 684:
                        {
                            {
                                AST __t205 = _t;
                                ASTNode tmp23_AST_in = (ASTNode) _t;
                                match(_t, 684);
                                _t = _t.getFirstChild();
                                tb3 = (ASTNode) _t;
                                match(_t, 190);
                                _t = _t.getNextSibling();
                                {
                                    if (_t == null) _t = ASTNULL;
                                    if (_t.getType() == 226) {
                                        fndobj__mods(_t);
                                        _t = _retTree;
                                    }
                                    else if (!(_t.getType() >= 3 && _t.getType() <= 1198)) {
                                        throw new NoViableAltException(_t);
                                    }
                                }
                                ignore__sibs(_t);
                                _t = _retTree;
                                _t = __t205;
                                _t = _t.getNextSibling();
                            }
                            checkBounds(tb3);
                            if (tb3 != null)
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb3).getName(), 180);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb3).getName());
                            }
                            break;
                        }
                    default:
                        {
                            throw new NoViableAltException(_t);
                        }
                    }
                }
                ignore__sibs(_t);
                _t = _retTree;
                _t = __t197;
                _t = _t.getNextSibling();
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void create__stmt(AST _t) throws RecognitionException {

        ASTNode create__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
        ASTNode tb = null;

        try { // for error handling
            {
                AST __t225 = _t;
                ASTNode tmp24_AST_in = (ASTNode) _t;
                match(_t, 241);
                _t = _t.getFirstChild();
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                    case 190:
                        {
                            tb = (ASTNode) _t;
                            match(_t, 190);
                            _t = _t.getNextSibling();
                            ignore__sibs(_t);
                            _t = _retTree;
                            if (tb != null)
                            {
                                checkProcedureScope();
                                checkBounds(tb);
                            if (isNestedScope())
                            {
                            	  addTableType(((TableName)tb).getName(), 181);
                            }
                            else
                            {
                            	  addTableTypeFromFind(((TableName)tb).getName());
                            }
                            }
                            break;
                        }
                    default:
                        if ((_t.getType() >= 3 && _t.getType() <= 1198)) {
                            ignore__sibs(_t);
                            _t = _retTree;
                        }
                        else {
                            throw new NoViableAltException(_t);
                        }
                    }
                }
                _t = __t225;
                _t = _t.getNextSibling();
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

    public final void bufcmp_stmt(AST _t) throws RecognitionException {

        ASTNode bufcmp_stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

        try { // for error handling
            {
                AST __t223 = _t;
                ASTNode tmp25_AST_in = (ASTNode) _t;
                match(_t, 331);
                _t = _t.getFirstChild();
                statements(_t);
                _t = _retTree;
                _t = __t223;
                _t = _t.getNextSibling();
            }
        } catch (RecognitionException ex) {
            reportError(ex);
            if (_t != null) {_t = _t.getNextSibling();}
        }
        _retTree = _t;
    }

}
