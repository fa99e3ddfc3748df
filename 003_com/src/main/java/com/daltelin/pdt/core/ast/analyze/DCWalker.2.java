package com.daltelin.pdt.core.ast.analyze;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.ASTNode;

public class DCWalker extends TreeParser       implements DCWalkerTokenTypes
 {

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	public final void func__block(AST _t) throws RecognitionException {
		
		ASTNode func__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t137 = _t;
			ASTNode tmp1_AST_in = (ASTNode)_t;
			match(_t,148);
			_t = _t.getFirstChild();
			funcdef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 344:
			case 838:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 838:
				{
					ASTNode tmp3_AST_in = (ASTNode)_t;
					match(_t,838);
					_t = _t.getNextSibling();
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 257:
					{
						ASTNode tmp44_AST_in = (ASTNode)_t;
						match(_t,257);
						_t = _t.getNextSibling();
						break;
					}
					case 149:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					ASTNode tmp45_AST_in = (ASTNode)_t;
					match(_t,149);
					_t = _t.getNextSibling();
					break;
				}
				case 344:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp4_AST_in = (ASTNode)_t;
				match(_t,344);
				_t = _t.getNextSibling();
				ASTNode tmp46_AST_in = (ASTNode)_t;
				match(_t,130);
				_t = _t.getNextSibling();
				break;
			}
			case 837:
			{
				ASTNode tmp2_AST_in = (ASTNode)_t;
				match(_t,837);
				_t = _t.getNextSibling();
				break;
			}
			default:
				if ((_t.getType() >= 3 && _t.getType() <= 1198)) {
					// optional statement delimiter before the function body
					{
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==39 || _t.getType()==40)) {
						statement__delimiter(_t);
						_t = _retTree;
					}
					else if (_t.getType() < 3 || _t.getType() > 1198) {
						throw new NoViableAltException(_t);
					}
					}
					beginProcedureScope();
					{
					_loop140:
					do {
						if (_t==null) _t=ASTNULL;
						if (((_t.getType() >= 4 && _t.getType() <= 1198))) {
							statement(_t);
							_t = _retTree;
						}
						else {
							break _loop140;
						}
						
					} while (true);
					}
				}
			else {
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t137;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void do__block(AST _t) throws RecognitionException {
		
		ASTNode do__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(do__block_AST_in);
			AST __t115 = _t;
			ASTNode tmp5_AST_in = (ASTNode)_t;
			match(_t,124);
			_t = _t.getFirstChild();
			do__block__st(_t);
			_t = _retTree;
			_t = __t115;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void repeat_block(AST _t) throws RecognitionException {
		
		ASTNode repeat_block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(repeat_block_AST_in);
			AST __t126 = _t;
			ASTNode tmp6_AST_in = (ASTNode)_t;
			match(_t,179);
			_t = _t.getFirstChild();
			repeat_block__st(_t);
			_t = _retTree;
			_t = __t126;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void for__block(AST _t) throws RecognitionException {
		
		ASTNode for__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(for__block_AST_in);
			AST __t153 = _t;
			ASTNode tmp7_AST_in = (ASTNode)_t;
			match(_t,143);
			_t = _t.getFirstChild();
			for__block__st(_t);
			_t = _retTree;
			_t = __t153;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void case__block(AST _t) throws RecognitionException {
		
		ASTNode case__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t225 = _t;
			ASTNode tmp8_AST_in = (ASTNode)_t;
			match(_t,107);
			_t = _t.getFirstChild();
			case__block__st(_t);
			_t = _retTree;
			_t = __t225;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void if__then__else(AST _t) throws RecognitionException {
		
		ASTNode if__then__else_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t235 = _t;
			ASTNode tmp9_AST_in = (ASTNode)_t;
			match(_t,151);
			_t = _t.getFirstChild();
			if__then__st(_t);
			_t = _retTree;
			_t = __t235;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void procedure__block(AST _t) throws RecognitionException {
		
		ASTNode procedure__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t247 = _t;
			ASTNode tmp10_AST_in = (ASTNode)_t;
			match(_t,167);
			_t = _t.getFirstChild();
			procedure__dec(_t);
			_t = _retTree;
			_t = __t247;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void define__query(AST _t) throws RecognitionException {
		
		ASTNode define__query_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t254 = _t;
			ASTNode tmp11_AST_in = (ASTNode)_t;
			match(_t,176);
			_t = _t.getFirstChild();
			query__dec(_t);
			_t = _retTree;
			_t = __t254;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void qry__stmt(AST _t) throws RecognitionException {
		
		ASTNode qry__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t259 = _t;
			ASTNode tmp12_AST_in = (ASTNode)_t;
			match(_t,174);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==497)) {
				opn__qry(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1198)) {
				ignore__sibs(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t259;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void catch__block(AST _t) throws RecognitionException {
		
		ASTNode catch__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t266 = _t;
			ASTNode tmp13_AST_in = (ASTNode)_t;
			match(_t,108);
			_t = _t.getFirstChild();
			catchdef(_t);
			_t = _retTree;
			_t = __t266;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void finally__block(AST _t) throws RecognitionException {
		
		ASTNode finally__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t273 = _t;
			ASTNode tmp14_AST_in = (ASTNode)_t;
			match(_t,141);
			_t = _t.getFirstChild();
			finallydef(_t);
			_t = _retTree;
			_t = __t273;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void ui__dec(AST _t) throws RecognitionException {
		
		ASTNode ui__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t307 = _t;
			ASTNode tmp15_AST_in = (ASTNode)_t;
			match(_t,202);
			_t = _t.getFirstChild();
			{
			_loop309:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					ASTNode tmp16_AST_in = (ASTNode)_t;
					match(_t,_tokenSet_0);
					_t = _t.getNextSibling();
				}
				else {
					break _loop309;
				}
				
			} while (true);
			}
			{
			_loop315:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==202)) {
					ui__dec(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_1.member(_t.getType()))) {
					ASTNode tmp17_AST_in = (ASTNode)_t;
					matchNot(_t,192);
					_t = _t.getNextSibling();
				}
				else {
					break _loop315;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 192:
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
			_t = __t307;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void cr__widget(AST _t) throws RecognitionException {
		
		ASTNode cr__widget_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t320 = _t;
			ASTNode tmp18_AST_in = (ASTNode)_t;
			match(_t,113);
			_t = _t.getFirstChild();
			crwidget(_t);
			_t = _retTree;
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
			_t = __t320;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void parm__def(AST _t) throws RecognitionException {
		
		ASTNode parm__def_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t332 = _t;
			ASTNode tmp19_AST_in = (ASTNode)_t;
			match(_t,161);
			_t = _t.getFirstChild();
			ASTNode tmp20_AST_in = (ASTNode)_t;
			match(_t,531);
			_t = _t.getNextSibling();
			parmdef(_t);
			_t = _retTree;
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
			_t = __t332;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void var__def(AST _t) throws RecognitionException {
		
		ASTNode var__def_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t338 = _t;
			ASTNode tmp21_AST_in = (ASTNode)_t;
			match(_t,206);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 531:
			{
				ASTNode tmp22_AST_in = (ASTNode)_t;
				match(_t,531);
				_t = _t.getNextSibling();
				break;
			}
			case 534:
			{
				ASTNode tmp23_AST_in = (ASTNode)_t;
				match(_t,534);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			vardef(_t);
			_t = _retTree;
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
			_t = __t338;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void abl__stmt(AST _t) throws RecognitionException {
		
		ASTNode abl__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t202 = _t;
			ASTNode tmp24_AST_in = (ASTNode)_t;
			match(_t,87);
			_t = _t.getFirstChild();
			abl_stmt_chld(_t);
			_t = _retTree;
			_t = __t202;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void fld__stmt(AST _t) throws RecognitionException {
		
		ASTNode fld__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t395 = _t;
			ASTNode tmp25_AST_in = (ASTNode)_t;
			match(_t,139);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==498)) {
				upd(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1198)) {
				ignore__sibs(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t395;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void end__of__stat(AST _t) throws RecognitionException {
		
		ASTNode end__of__stat_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			case 40:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			case 126:
			{
				end__statement(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void statement__delimiter(AST _t) throws RecognitionException {
		
		ASTNode statement__delimiter_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			{
				ASTNode tmp26_AST_in = (ASTNode)_t;
				match(_t,39);
				_t = _t.getNextSibling();
				break;
			}
			case 40:
			{
				ASTNode tmp27_AST_in = (ASTNode)_t;
				match(_t,40);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void end__statement__st(AST _t) throws RecognitionException {
		
		ASTNode end__statement__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp29_AST_in = (ASTNode)_t;
			match(_t,341);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 39:
			case 40:
			{
				break;
			}
			case 338:
			{
				ASTNode tmp30_AST_in = (ASTNode)_t;
				match(_t,338);
				_t = _t.getNextSibling();
				break;
			}
			case 363:
			{
				ASTNode tmp31_AST_in = (ASTNode)_t;
				match(_t,363);
				_t = _t.getNextSibling();
				break;
			}
			case 364:
			{
				ASTNode tmp32_AST_in = (ASTNode)_t;
				match(_t,364);
				_t = _t.getNextSibling();
				break;
			}
			case 365:
			{
				ASTNode tmp33_AST_in = (ASTNode)_t;
				match(_t,365);
				_t = _t.getNextSibling();
				break;
			}
			case 374:
			{
				ASTNode tmp34_AST_in = (ASTNode)_t;
				match(_t,374);
				_t = _t.getNextSibling();
				break;
			}
			case 471:
			{
				ASTNode tmp35_AST_in = (ASTNode)_t;
				match(_t,471);
				_t = _t.getNextSibling();
				break;
			}
			case 488:
			{
				ASTNode tmp36_AST_in = (ASTNode)_t;
				match(_t,488);
				_t = _t.getNextSibling();
				break;
			}
			case 513:
			{
				ASTNode tmp37_AST_in = (ASTNode)_t;
				match(_t,513);
				_t = _t.getNextSibling();
				break;
			}
			case 549:
			{
				ASTNode tmp38_AST_in = (ASTNode)_t;
				match(_t,549);
				_t = _t.getNextSibling();
				break;
			}
			case 554:
			{
				ASTNode tmp39_AST_in = (ASTNode)_t;
				match(_t,554);
				_t = _t.getNextSibling();
				break;
			}
			case 597:
			{
				ASTNode tmp40_AST_in = (ASTNode)_t;
				match(_t,597);
				_t = _t.getNextSibling();
				break;
			}
			case 598:
			{
				ASTNode tmp41_AST_in = (ASTNode)_t;
				match(_t,598);
				_t = _t.getNextSibling();
				break;
			}
			case 599:
			{
				ASTNode tmp42_AST_in = (ASTNode)_t;
				match(_t,599);
				_t = _t.getNextSibling();
				break;
			}
			case 600:
			{
				ASTNode tmp43_AST_in = (ASTNode)_t;
				match(_t,600);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			checkBounds(end__statement__st_AST_in);
			endScope();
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
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	}
