package com.daltelin.pdt.core.ast.analyze;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.ASTNode;

public class DCWalker extends TreeParser       implements DCWalkerTokenTypes
 {

	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	public final void class__block(AST _t) throws RecognitionException {
		
		AST class__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			classstmt(_t);
			_t = _retTree;
			{
			// The walker never leaves _t null. Past the last sibling it substitutes ASTNULL, whose
			// type is ANTLR's null-tree lookahead (3), so getType() is always callable and any
			// range starting at 3 also matches "no more siblings".
			if (_t==null) _t=ASTNULL;
			// The delimiter is optional. Any other type from 3 to 1186, including the sentinel,
			// takes the empty branch, so only out-of-range types raise NoViableAltException.
			if ((_t.getType()==39 || _t.getType()==40)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			}
			// The scope is opened only after the header and optional delimiter, so every body
			// statement is walked after it and the header before it.
			beginProcedureScope();
			{
			_loop24:
			do {
				if (_t==null) _t=ASTNULL;
				// The loop range starts at 4, not 3, so it stops at the end-of-siblings sentinel
				// as well as at any type above 1186.
				if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop24;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			// Recovery reports the error and skips one node from wherever matching stopped.
			// _retTree is still set below, so the caller carries on after this rule instead of
			// aborting.
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		// Every rule hands its end position back through _retTree. Callers must read it right
		// after the call, because the next rule overwrites it.
		_retTree = _t;
	}
	
	public final void classstmt(AST _t) throws RecognitionException {
		
		AST classstmt_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t25 = _t;
			ASTNode tmp2_AST_in = (ASTNode)_t;
			match(_t,363);
			_t = _t.getFirstChild();
			// The children of node 363 are not walked as statements; ignore__sibs just steps over
			// them.
			ignore__sibs(_t);
			_t = _retTree;
			// Returning to the saved node makes the walk resume at its next sibling rather than
			// inside its child list.
			_t = __t25;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Skips a run of siblings whose types are in _tokenSet_2, then an optional end__of__stat on
	 * 39, 40 or 121. An empty list is accepted because ASTNULL falls in the 3 to 1186 range.
	 */
	public final void ignore__sibs(AST _t) throws RecognitionException {
		
		AST ignore__sibs_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			_loop27:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					ASTNode tmp3_AST_in = (ASTNode)_t;
					match(_t,_tokenSet_2);
					_t = _t.getNextSibling();
				}
				else {
					break _loop27;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39 || _t.getType()==40 || _t.getType()==121)) {
				end__of__stat(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	
	/**
	 * The order is fixed: 459, at most one of 299, 300, 301, 460 or 461, an optional 335, the
	 * required 191, then an optional 50 ... 51 tail. For example, 459 335 300 191 is rejected
	 * because 300 arrives where 191 is required.
	 */
	public final void constructordef(AST _t) throws RecognitionException {
		
		AST constructordef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp4_AST_in = (ASTNode)_t;
			match(_t,459);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// 191 and 335 are only peeked here to choose the empty branch; the following steps
			// match them.
			case 191:
			case 335:
			{
				break;
			}
			case 299:
			{
				ASTNode tmp5_AST_in = (ASTNode)_t;
				match(_t,299);
				_t = _t.getNextSibling();
				break;
			}
			case 300:
			{
				ASTNode tmp6_AST_in = (ASTNode)_t;
				match(_t,300);
				_t = _t.getNextSibling();
				break;
			}
			case 301:
			{
				ASTNode tmp7_AST_in = (ASTNode)_t;
				match(_t,301);
				_t = _t.getNextSibling();
				break;
			}
			case 460:
			{
				ASTNode tmp8_AST_in = (ASTNode)_t;
				match(_t,460);
				_t = _t.getNextSibling();
				break;
			}
			case 461:
			{
				ASTNode tmp9_AST_in = (ASTNode)_t;
				match(_t,461);
				_t = _t.getNextSibling();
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
			case 191:
			{
				break;
			}
			case 335:
			{
				ASTNode tmp10_AST_in = (ASTNode)_t;
				match(_t,335);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp11_AST_in = (ASTNode)_t;
			match(_t,191);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			// When 50 is present, 51 must close it, with at most one 94 between them.
			if ((_t.getType()==50)) {
				ASTNode tmp12_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 51:
				{
					break;
				}
				case 94:
				{
					ASTNode tmp13_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp14_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	
	/**
	 * This has the same shape as constructordef, but it starts at 537 and allows only 300 or 301
	 * as the modifier.
	 */
	public final void destructordef(AST _t) throws RecognitionException {
		
		AST destructordef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp15_AST_in = (ASTNode)_t;
			match(_t,537);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 191:
			case 335:
			{
				break;
			}
			case 300:
			{
				ASTNode tmp16_AST_in = (ASTNode)_t;
				match(_t,300);
				_t = _t.getNextSibling();
				break;
			}
			case 301:
			{
				ASTNode tmp17_AST_in = (ASTNode)_t;
				match(_t,301);
				_t = _t.getNextSibling();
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
			case 191:
			{
				break;
			}
			case 335:
			{
				ASTNode tmp18_AST_in = (ASTNode)_t;
				match(_t,335);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp19_AST_in = (ASTNode)_t;
			match(_t,191);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==50)) {
				ASTNode tmp20_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 51:
				{
					break;
				}
				case 94:
				{
					ASTNode tmp21_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp22_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	
	/**
	 * The children of a 165 node are setgetdef, any statements, and an optional delimiter, after
	 * which the child list must end (type 3). The walk then resumes at the 165 node's next
	 * sibling.
	 */
	public final void setget__block(AST _t) throws RecognitionException {
		
		AST setget__block_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			AST __t52 = _t;
			ASTNode tmp25_AST_in = (ASTNode)_t;
			match(_t,165);
			_t = _t.getFirstChild();
			setgetdef(_t);
			_t = _retTree;
			beginProcedureScope();
			{
			_loop54:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop54;
				}
				
			} while (true);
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
			_t = __t52;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * One optional modifier, then the required 144, then the same optional 50 ... 51 tail as
	 * constructordef.
	 */
	public final void setgetdef(AST _t) throws RecognitionException {
		
		AST setgetdef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 144:
			{
				break;
			}
			case 299:
			{
				ASTNode tmp26_AST_in = (ASTNode)_t;
				match(_t,299);
				_t = _t.getNextSibling();
				break;
			}
			case 300:
			{
				ASTNode tmp27_AST_in = (ASTNode)_t;
				match(_t,300);
				_t = _t.getNextSibling();
				break;
			}
			case 301:
			{
				ASTNode tmp28_AST_in = (ASTNode)_t;
				match(_t,301);
				_t = _t.getNextSibling();
				break;
			}
			case 460:
			{
				ASTNode tmp29_AST_in = (ASTNode)_t;
				match(_t,460);
				_t = _t.getNextSibling();
				break;
			}
			case 461:
			{
				ASTNode tmp30_AST_in = (ASTNode)_t;
				match(_t,461);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp31_AST_in = (ASTNode)_t;
			match(_t,144);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==50)) {
				ASTNode tmp32_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 51:
				{
					break;
				}
				case 94:
				{
					ASTNode tmp33_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp33b_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	
	/**
	 * The body runs until a type outside 4 to 1186 appears, which includes the end of the sibling
	 * list.
	 */
	public final void method__def(AST _t) throws RecognitionException {
		
		AST method__def_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			methoddef(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==39 || _t.getType()==40)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			}
			beginProcedureScope();
			{
			_loop19:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType() >= 4 && _t.getType() <= 1186))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop19;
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
	 * After 586 come zero or more modifiers. Next is either an optional 363 followed by 191 and an
	 * optional 828 subtree, or a lone 514. Then the required 144 and the optional 50 ... 51 tail
	 * follow.
	 */
	public final void methoddef(AST _t) throws RecognitionException {
		
		AST methoddef_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			ASTNode tmp34_AST_in = (ASTNode)_t;
			match(_t,586);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// These types mean there are no modifiers; they are left for the next switch to match.
			case 191:
			case 363:
			case 514:
			{
				break;
			}
			case 299:
			case 300:
			case 301:
			case 335:
			case 368:
			case 369:
			case 460:
			case 461:
			case 511:
			{
				methodmods(_t);
				_t = _retTree;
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
			case 191:
			case 363:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 191:
				{
					break;
				}
				case 363:
				{
					ASTNode tmp35_AST_in = (ASTNode)_t;
					match(_t,363);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp36_AST_in = (ASTNode)_t;
				match(_t,191);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 144:
				{
					break;
				}
				case 828:
				{
					// subtree whose children are skipped
					AST __t70 = _t;
					// Only the 828 node itself is checked. Its children go through ignore__sibs,
					// which also accepts an empty child list, and the walk continues at the 828
					// node's next sibling.
					ASTNode tmp37_AST_in = (ASTNode)_t;
					match(_t,828);
					_t = _t.getFirstChild();
					{
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
						ignore__sibs(_t);
						_t = _retTree;
					}
					else if ((_t.getType()==3)) {
					}
					else {
						throw new NoViableAltException(_t);
					}
					
					}
					_t = __t70;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case 514:
			{
				ASTNode tmp38_AST_in = (ASTNode)_t;
				match(_t,514);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp39_AST_in = (ASTNode)_t;
			match(_t,144);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==50)) {
				ASTNode tmp40_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 51:
				{
					break;
				}
				case 94:
				{
					ASTNode tmp40b_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp40c_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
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
	
	/**
	 * One or more modifiers are accepted in any order, and repeats such as 300 300 pass because
	 * each round just calls methodmod again. This case list must stay equal to methodmod's, or the
	 * loop stops early or fails inside methodmod.
	 */
	public final void methodmods(AST _t) throws RecognitionException {
		
		AST methodmods_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			methodmod(_t);
			_t = _retTree;
			{
			_loop81:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 299:
				case 300:
				case 301:
				case 335:
				case 368:
				case 369:
				case 460:
				case 461:
				case 511:
				{
					methodmod(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					break _loop81;
				}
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
	 * Exactly one modifier node is consumed per call. The nested switches repeat the check the
	 * outer switch has already made.
	 */
	public final void methodmod(AST _t) throws RecognitionException {
		
		AST methodmod_AST_in = (_t == ASTNULL) ? null : (ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 299:
			case 300:
			case 301:
			case 460:
			case 461:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 299:
				{
					ASTNode tmp41_AST_in = (ASTNode)_t;
					match(_t,299);
					_t = _t.getNextSibling();
					break;
				}
				case 300:
				{
					ASTNode tmp42_AST_in = (ASTNode)_t;
					match(_t,300);
					_t = _t.getNextSibling();
					break;
				}
				case 301:
				{
					ASTNode tmp43_AST_in = (ASTNode)_t;
					match(_t,301);
					_t = _t.getNextSibling();
					break;
				}
				case 460:
				{
					ASTNode tmp44_AST_in = (ASTNode)_t;
					match(_t,460);
					_t = _t.getNextSibling();
					break;
				}
				case 461:
				{
					ASTNode tmp45_AST_in = (ASTNode)_t;
					match(_t,461);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case 335:
			case 369:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 335:
				{
					ASTNode tmp46_AST_in = (ASTNode)_t;
					match(_t,335);
					_t = _t.getNextSibling();
					break;
				}
				case 369:
				{
					ASTNode tmp47_AST_in = (ASTNode)_t;
					match(_t,369);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case 368:
			{
				ASTNode tmp48_AST_in = (ASTNode)_t;
				match(_t,368);
				_t = _t.getNextSibling();
				break;
			}
			case 511:
			{
				ASTNode tmp49_AST_in = (ASTNode)_t;
				match(_t,511);
				_t = _t.getNextSibling();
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
