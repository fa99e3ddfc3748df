package com.daltelin.pdt.core.ast.analyze;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.ASTNode;

/**
 * Walks a tree of ASTNode nodes. Each rule method takes the node to match in _t and leaves in
 * _retTree the node where the caller should resume.
 */
public class DCWalker extends TreeParser implements DCWalkerTokenTypes {

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	public final void func__block(AST _t) throws RecognitionException {
		
		// ASTNULL maps to null here, so the *_AST_in locals and checkBounds receive null at the
		// end of a child list.
		ASTNode func__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			// Saved so the method can go back to the subtree root however far the children were
			// read.
			AST __t343 = _t;
			ASTNode tmp69_AST_in = (ASTNode)_t;
			match(_t,143);
			_t = _t.getFirstChild();
			funcdef(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			_body:
			{
			// Token types 333, 825 and 826 start the trailer. Any other type is read as an
			// optional delimiter followed by body statements.
			if (_t.getType()!=333 && _t.getType()!=825 && _t.getType()!=826) {
				// Type 3 is ASTNULL's type (NULL_TREE_LOOKAHEAD), so an empty child list also
				// takes this branch and gets an empty body.
				if (_t.getType()>=3 && _t.getType()<=1186) {
					if (_t.getType()==39 || _t.getType()==40) {
						statement__delimiter(_t);
						_t = _retTree;
					}
					// the statements of the function body belong to its own scope
					beginProcedureScope();
					while (true) {
						if (_t==null) _t=ASTNULL;
						// The lower bound is 4, not 3, so the loop stops at the end of the child
						// list as well as on a type outside the statement range.
						if (_t.getType()<4 || _t.getType()>1186) {
							// This is the only way out of the body branch. The throw below is
							// reached only when the first type was outside 3..1186.
							break _body;
						}
						statement(_t);
						_t = _retTree;
					}
				}
				throw new NoViableAltException(_t);
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Both alternatives must end with 333 followed by 125. The 826 form first takes an
			// optional 247 and then a required 144.
			case 333:
			case 826:
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 333:
				{
					break;
				}
				case 826:
				{
					ASTNode tmp70_AST_in = (ASTNode)_t;
					match(_t,826);
					_t = _t.getNextSibling();
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 144:
					{
						break;
					}
					case 247:
					{
						ASTNode tmp71_AST_in = (ASTNode)_t;
						match(_t,247);
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					ASTNode tmp72_AST_in = (ASTNode)_t;
					match(_t,144);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				ASTNode tmp73_AST_in = (ASTNode)_t;
				match(_t,333);
				_t = _t.getNextSibling();
				ASTNode tmp74_AST_in = (ASTNode)_t;
				match(_t,125);
				_t = _t.getNextSibling();
				break;
			}
			case 825:
			{
				ASTNode tmp75_AST_in = (ASTNode)_t;
				match(_t,825);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			// Going back to the saved root and then to its sibling makes the caller resume after
			// the whole subtree, not after the last child read.
			_t = __t343;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Errors are reported, not rethrown, so one bad subtree does not stop the walk.
			reportError(ex);
			// _t may still point inside the subtree when the exception arrives, so recovery steps
			// past that inner node, not past the root.
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		// Set on both the success and error paths, so callers can always read _retTree.
		_retTree = _t;
	}
	
	public final void do__block(AST _t) throws RecognitionException {
		
		ASTNode do__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			// Runs before match, so it sees the node even when the match then fails.
			checkBounds(do__block_AST_in);
			AST __t115 = _t;
			ASTNode tmp76_AST_in = (ASTNode)_t;
			match(_t,119);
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
		
		ASTNode repeat_block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(repeat_block_AST_in);
			AST __t126 = _t;
			ASTNode tmp77_AST_in = (ASTNode)_t;
			match(_t,173);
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
		
		ASTNode for__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			checkBounds(for__block_AST_in);
			AST __t153 = _t;
			ASTNode tmp78_AST_in = (ASTNode)_t;
			match(_t,138);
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
		
		ASTNode case__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t225 = _t;
			ASTNode tmp79_AST_in = (ASTNode)_t;
			match(_t,102);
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
		
		ASTNode if__then__else_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t235 = _t;
			ASTNode tmp80_AST_in = (ASTNode)_t;
			match(_t,146);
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
		
		ASTNode procedure__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t247 = _t;
			ASTNode tmp81_AST_in = (ASTNode)_t;
			match(_t,161);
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
		
		ASTNode define__query_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t254 = _t;
			ASTNode tmp82_AST_in = (ASTNode)_t;
			match(_t,170);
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
		
		ASTNode qry__stmt_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t258 = _t;
			ASTNode tmp83_AST_in = (ASTNode)_t;
			match(_t,168);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			// Only 485 is walked in detail. Any other first child, including an empty list (type
			// 3), is passed to ignore__sibs.
			if (_t.getType()==485) {
				opn__qry(_t);
				_t = _retTree;
			}
			else {
				if (_t.getType()<3 || _t.getType()>1186) {
					throw new NoViableAltException(_t);
				}
				ignore__sibs(_t);
				_t = _retTree;
			}
			_t = __t258;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void catch__block(AST _t) throws RecognitionException {
		
		ASTNode catch__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t266 = _t;
			ASTNode tmp84_AST_in = (ASTNode)_t;
			match(_t,103);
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
		
		ASTNode finally__block_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t273 = _t;
			ASTNode tmp85_AST_in = (ASTNode)_t;
			match(_t,136);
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
		
		ASTNode ui__dec_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		ASTNode m_AST_in = null;
		ASTNode s_AST_in = null;
		
		try {      // for error handling
			AST __t290 = _t;
			ASTNode tmp86_AST_in = (ASTNode)_t;
			match(_t,192);
			_t = _t.getFirstChild();
			{
			_loop292:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					{
					s_AST_in = (ASTNode)_t;
					match(_t,_tokenSet_0);
					_t = _t.getNextSibling();
					}
				}
				else {
					break _loop292;
				}
				
			} while (true);
			}
			{
			_loop295:
			do {
				if (_t==null) _t=ASTNULL;
				// Nested 192 subtrees recurse into this rule.
				if ((_t.getType()==192)) {
					ui__dec(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_1.member(_t.getType()))) {
					{
					m_AST_in = (ASTNode)_t;
					// matchNot with 186 makes this loop stop on 186, so that token is left for
					// trigger__phrase below.
					matchNot(_t,186);
					_t = _t.getNextSibling();
					}
				}
				else {
					break _loop295;
				}
				
			} while (true);
			}
			if (_t==null) _t=ASTNULL;
			// Types 3, 39 and 40 mean there is no trigger phrase, and nothing is consumed here.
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// A trailing delimiter is optional. Type 3 means the child list ended without one.
			case 3:
			{
				break;
			}
			case 39:
			case 40:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t290;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void cr__widget(AST _t) throws RecognitionException {
		
		ASTNode cr__widget_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t638 = _t;
			ASTNode tmp87_AST_in = (ASTNode)_t;
			match(_t,108);
			_t = _t.getFirstChild();
			crwidget(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 39:
			case 40:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t638;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void parm__def(AST _t) throws RecognitionException {
		
		ASTNode parm__def_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t319 = _t;
			ASTNode tmp88_AST_in = (ASTNode)_t;
			match(_t,156);
			_t = _t.getFirstChild();
			ASTNode tmp89_AST_in = (ASTNode)_t;
			// The first child must be 520 before parmdef runs. Any other type raises the recovery
			// path.
			match(_t,520);
			_t = _t.getNextSibling();
			parmdef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 39:
			case 40:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t319;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void var__def(AST _t) throws RecognitionException {
		
		ASTNode var__def_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t398 = _t;
			ASTNode tmp90_AST_in = (ASTNode)_t;
			match(_t,196);
			_t = _t.getFirstChild();
			ASTNode tmp91_AST_in = (ASTNode)_t;
			match(_t,520);
			_t = _t.getNextSibling();
			vardef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 39:
			case 40:
			{
				statement__delimiter(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t398;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void abl__stmt(AST _t) throws RecognitionException {
		
		ASTNode abl__stmt_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t202 = _t;
			ASTNode tmp92_AST_in = (ASTNode)_t;
			match(_t,83);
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
		
		ASTNode fld__stmt_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t473 = _t;
			ASTNode tmp93_AST_in = (ASTNode)_t;
			match(_t,134);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			// Only 486 is walked in detail. Any other type in 3..1186 is skipped via ignore__sibs.
			if (_t.getType()==486) {
				upd(_t);
				_t = _retTree;
			}
			else {
				if (_t.getType()<3 || _t.getType()>1186) {
					throw new NoViableAltException(_t);
				}
				ignore__sibs(_t);
				_t = _retTree;
			}
			_t = __t473;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void end__of__stat(AST _t) throws RecognitionException {
		
		ASTNode end__of__stat_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			// Accepts only an end statement (121) or a delimiter. Unlike the block rules, an empty
			// position (type 3) is an error here.
			switch ( _t.getType()) {
			case 121:
			{
				end__statement(_t);
				_t = _retTree;
				break;
			}
			case 39:
			case 40:
			{
				statement__delimiter(_t);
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
		
		ASTNode statement__delimiter_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			// Consumes exactly one delimiter, 39 or 40.
			switch ( _t.getType()) {
			case 39:
			{
				ASTNode tmp94_AST_in = (ASTNode)_t;
				match(_t,39);
				_t = _t.getNextSibling();
				break;
			}
			case 40:
			{
				ASTNode tmp95_AST_in = (ASTNode)_t;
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
		
		ASTNode end__statement__st_AST_in = _t == ASTNULL ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp96_AST_in = (ASTNode)_t;
			// Matched at sibling level with no getFirstChild, so this rule moves along the
			// caller's child list.
			match(_t,330);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// These types mean no keyword follows 330. They are left unconsumed for the delimiter
			// step.
			case 3:
			case 39:
			case 40:
			{
				break;
			}
			case 327:
			{
				ASTNode tmp97_AST_in = (ASTNode)_t;
				match(_t,327);
				_t = _t.getNextSibling();
				break;
			}
			case 352:
			{
				ASTNode tmp98_AST_in = (ASTNode)_t;
				match(_t,352);
				_t = _t.getNextSibling();
				break;
			}
			case 353:
			{
				ASTNode tmp99_AST_in = (ASTNode)_t;
				match(_t,353);
				_t = _t.getNextSibling();
				break;
			}
			case 354:
			{
				ASTNode tmp100_AST_in = (ASTNode)_t;
				match(_t,354);
				_t = _t.getNextSibling();
				break;
			}
			case 363:
			{
				ASTNode tmp101_AST_in = (ASTNode)_t;
				match(_t,363);
				_t = _t.getNextSibling();
				break;
			}
			case 459:
			{
				ASTNode tmp102_AST_in = (ASTNode)_t;
				match(_t,459);
				_t = _t.getNextSibling();
				break;
			}
			case 476:
			{
				ASTNode tmp103_AST_in = (ASTNode)_t;
				match(_t,476);
				_t = _t.getNextSibling();
				break;
			}
			case 501:
			{
				ASTNode tmp104_AST_in = (ASTNode)_t;
				match(_t,501);
				_t = _t.getNextSibling();
				break;
			}
			case 537:
			{
				ASTNode tmp105_AST_in = (ASTNode)_t;
				match(_t,537);
				_t = _t.getNextSibling();
				break;
			}
			case 542:
			{
				ASTNode tmp106_AST_in = (ASTNode)_t;
				match(_t,542);
				_t = _t.getNextSibling();
				break;
			}
			case 585:
			{
				ASTNode tmp107_AST_in = (ASTNode)_t;
				match(_t,585);
				_t = _t.getNextSibling();
				break;
			}
			case 586:
			{
				ASTNode tmp108_AST_in = (ASTNode)_t;
				match(_t,586);
				_t = _t.getNextSibling();
				break;
			}
			case 587:
			{
				ASTNode tmp109_AST_in = (ASTNode)_t;
				match(_t,587);
				_t = _t.getNextSibling();
				break;
			}
			case 588:
			{
				ASTNode tmp110_AST_in = (ASTNode)_t;
				match(_t,588);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			// Runs after the optional keyword is consumed but before the delimiter. The scope is
			// therefore closed even if the delimiter check below throws.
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
