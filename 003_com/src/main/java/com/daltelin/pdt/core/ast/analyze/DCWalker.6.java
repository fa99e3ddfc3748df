package com.daltelin.pdt.core.ast.analyze;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.Identifier;

public class DCWalker
       extends TreeParser
       implements DCWalkerTokenTypes
 {

	public final void case__block__st(AST _t) throws RecognitionException {
		
		
		AST case__block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			casestmt(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39 || _t.getType()==40)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() < 3 || _t.getType() > 1198)) {
				throw new NoViableAltException(_t);
			}
			}
			beginScope();
			{
			_loop25:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType()==339))) {
					AST tmp5_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,339);
					_t = _t.getNextSibling();
					AST tmp6_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,130);
					_t = _t.getNextSibling();
					AST tmp7_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,340);
					_t = _t.getNextSibling();
					statement(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop25;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 362:
			{
				AST tmp8_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,362);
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
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	public final void casestmt(AST _t) throws RecognitionException {
		
		
		AST casestmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t22 = _t;
			AST tmp1_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,363);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 130:
			{
				AST tmp2_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,130);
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
			_t = __t22;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	public final void if__then__st(AST _t) throws RecognitionException {
		
		
		AST if__then__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp3_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,605);
			_t = _t.getNextSibling();
			AST tmp4_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,130);
			_t = _t.getNextSibling();
			AST tmp5_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,340);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39 || _t.getType()==40 || _t.getType()==126)) {
				end__of__stat(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
				statement(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 871:
			{
				AST tmp6_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,871);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==39 || _t.getType()==40 || _t.getType()==126)) {
					end__of__stat(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			case 3:
			case 39:
			case 40:
			case 126:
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
			case 126:
			{
				end__of__stat(_t);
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

	public final void procedure__dec(AST _t) throws RecognitionException {
		
		
		AST procedure__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			procdef(_t);
			_t = _retTree;
			beginProcedureScope();
			{
			_loop34:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop34;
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

	public final void procdef(AST _t) throws RecognitionException {
		
		
		AST procdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp6_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,488);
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

	public final void query__dec(AST _t) throws RecognitionException {
		
		
		AST query__dec_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		ASTNode id = null;
		
		try {      // for error handling
			AST tmp7_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,531);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 228:
			case 309:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 228:
				{
					AST tmp8_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,228);
					_t = _t.getNextSibling();
					break;
				}
				case 309:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				AST tmp9_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,309);
				_t = _t.getNextSibling();
				break;
			}
			case 310:
			{
				AST tmp10_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,310);
				_t = _t.getNextSibling();
				break;
			}
			case 311:
			{
				AST tmp11_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,311);
				_t = _t.getNextSibling();
				break;
			}
			case 312:
			{
				AST tmp12_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,312);
				_t = _t.getNextSibling();
				break;
			}
			case 313:
			case 346:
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
			case 346:
			{
				AST tmp13_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,346);
				_t = _t.getNextSibling();
				break;
			}
			case 313:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp14_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,313);
			_t = _t.getNextSibling();
			id = (ASTNode)_t;
			AST id_AST_in = (AST)_t;
			match(_t,149);
			_t = _t.getNextSibling();
			checkProcedureScope();
			checkBounds(id);
			addQueryType(((Identifier)id).getName(),true);
			ignore__sibs(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	public final void opn__qry(AST _t) throws RecognitionException {
		
		
		AST opn__qry_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t263 = _t;
			AST tmp15_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,497);
			_t = _t.getFirstChild();
			opnqry__st(_t);
			_t = _retTree;
			_t = __t263;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	public final void opnqry__st(AST _t) throws RecognitionException {
		
		
		AST opnqry__st_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		ASTNode id = null;
		
		try {      // for error handling
			AST tmp18_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,313);
			_t = _t.getNextSibling();
			id = (ASTNode)_t;
			AST id_AST_in = (AST)_t;
			match(_t,149);
			_t = _t.getNextSibling();
			checkProcedureScope();
			checkBounds(id);
			addQueryType(((Identifier)id).getName(),false);
			ignore__sibs(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	public final void catchdef(AST _t) throws RecognitionException {
		
		
		AST catchdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp21_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,364);
			_t = _t.getNextSibling();
			AST tmp22_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,98);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39 || _t.getType()==40)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() < 3 || _t.getType() > 1198)) {
				throw new NoViableAltException(_t);
			}
			}
			beginScope();
			{
			_loop49:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop49;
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

	public final void finallydef(AST _t) throws RecognitionException {
		
		
		AST finallydef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp23_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,365);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39 || _t.getType()==40)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() < 3 || _t.getType() > 1198)) {
				throw new NoViableAltException(_t);
			}
			}
			beginScope();
			{
			_loop54:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop54;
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

	public final void trigger__phrase(AST _t) throws RecognitionException {
		
		
		AST trigger__phrase_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t279 = _t;
			AST tmp25_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,192);
			_t = _t.getFirstChild();
			trigph(_t);
			_t = _retTree;
			_t = __t279;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	public final void trigph(AST _t) throws RecognitionException {
		
		
		AST trigph_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp26_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,554);
			_t = _t.getNextSibling();
			{
			beginScope();
			{
			_loop38:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==191)) {
					trigger__block(_t);
					_t = _retTree;
				}
				else {
					break _loop38;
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

	public final void crwidget(AST _t) throws RecognitionException {
		
		
		AST crwidget_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST tmp27_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,241);
			_t = _t.getNextSibling();
			{
			_loop30:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					AST tmp28_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,_tokenSet_1);
					_t = _t.getNextSibling();
				}
				else {
					break _loop30;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			case 40:
			case 3:
			{
				break;
			}
			case 192:
			{
				trigger__phrase(_t);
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

	public final void parmdef(AST _t) throws RecognitionException {
		
		
		AST parmdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			_loop65:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					AST tmp29_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,_tokenSet_1);
					_t = _t.getNextSibling();
				}
				else {
					break _loop65;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			case 40:
			case 3:
			{
				break;
			}
			case 192:
			{
				trigger__phrase(_t);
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

	public final void vardef(AST _t) throws RecognitionException {
		
		
		AST vardef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			_loop70:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					AST tmp30_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,_tokenSet_1);
					_t = _t.getNextSibling();
				}
				else {
					break _loop70;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			case 40:
			case 3:
			{
				break;
			}
			case 192:
			{
				trigger__phrase(_t);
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

	public final void upd(AST _t) throws RecognitionException {
		
		
		AST upd_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t45 = _t;
			AST tmp31_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,498);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 553:
			{
				AST tmp32_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,553);
				_t = _t.getNextSibling();
				break;
			}
			case 3:
			case 125:
			case 145:
			case 147:
			case 332:
			case 344:
			case 854:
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
			_loop47:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==145)) {
					AST tmp33_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
					match(_t,145);
					_t = _t.getNextSibling();
				}
				else {
					break _loop47;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 854:
			{
				AST __t49 = _t;
				AST tmp34_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,854);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t49;
				_t = _t.getNextSibling();
				break;
			}
			case 3:
			case 125:
			case 147:
			case 332:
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
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 332:
			{
				AST __t51 = _t;
				AST tmp35_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,332);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t51;
				_t = _t.getNextSibling();
				break;
			}
			case 3:
			case 125:
			case 147:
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
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 344:
			{
				AST tmp36_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,344);
				_t = _t.getNextSibling();
				AST tmp37_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,881);
				_t = _t.getNextSibling();
				AST tmp38_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,130);
				_t = _t.getNextSibling();
				break;
			}
			case 3:
			case 125:
			case 147:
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
			case 147:
			{
				AST tmp39_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
				match(_t,147);
				_t = _t.getNextSibling();
				break;
			}
			case 3:
			case 125:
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
			case 125:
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
			_t = __t45;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}

	public final void editing__block(AST _t) throws RecognitionException {
		
		
		AST editing__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t68 = _t;
			AST tmp41_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,125);
			_t = _t.getFirstChild();
			beginScope();
			AST tmp42_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
			match(_t,594);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39 || _t.getType()==40 || _t.getType()==126)) {
				end__of__stat(_t);
				_t = _retTree;
			}
			else if ((_t.getType() < 3 || _t.getType() > 1198)) {
				throw new NoViableAltException(_t);
			}
			}
			{
			_loop71:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() >= 4 && _t.getType() <= 1198)) {
					statement(_t);
					_t = _retTree;
				}
				else {
					_t = __t68;
					_t = _t.getNextSibling();
					break _loop71;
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
	
	
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	}
