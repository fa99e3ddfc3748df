package com.daltelin.pdt.core.ast.analyze;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.TableName;

/**
 * Tree parser rules that walk function definitions, do and repeat blocks,
 * block bodies and database specifications, recording the table types
 * found along the way.
 */
public class DCWalker
       extends TreeParser
       implements DCWalkerTokenTypes
 {

	/**
	 * Set when a 261 block modifier is walked and cleared after a 271 modifier's by__expn.
	 * do__block__st and repeat_block__st do not reset it, so a value from one block's modifiers
	 * stays until a later 271 clears it.
	 */
	boolean breakFound = false;
	String brkByExpn = null;

	/**
	 * Walks a function header: 585, 162, an optional 464 or 827, an optional 363, the required
	 * 191, then an optional 828 subtree, an optional 299 and an optional 50 ... 51 pair with an
	 * optional 94 inside. No table types are recorded here.
	 */
	public final void funcdef(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode funcdef_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try { // for error handling
			ASTNode f_cls_mod = (ASTNode)_t;
			match(_t,585);
			_t = _t.getNextSibling();
			ASTNode id = (ASTNode)_t;
			match(_t,162);
			_t = _t.getNextSibling();
			{
			// A null sibling means the end of the list. Putting ASTNULL in its place lets
			// getType() be called and the end be seen as type 3 instead of throwing
			// NullPointerException.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 464:
			{
				ASTNode tmp55_AST_in = (ASTNode)_t;
				match(_t,464);
				_t = _t.getNextSibling();
				break;
			}
			case 827:
			{
				ASTNode tmp56_AST_in = (ASTNode)_t;
				match(_t,827);
				_t = _t.getNextSibling();
				break;
			}
			// 191 and 363 are only looked at here, not consumed. The steps that follow match them.
			case 191:
			case 363:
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
			case 363:
			{
				ASTNode rtn_span = (ASTNode)_t;
				match(_t,363);
				_t = _t.getNextSibling();
				break;
			}
			case 191:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode mod = (ASTNode)_t;
			match(_t,191);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==828)) {
				AST __t99 = _t;
				ASTNode tmp57_AST_in = (ASTNode)_t;
				match(_t,828);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				// Type 3 is the type of ASTNULL, which stands for an empty child list, and it lies
				// inside 3..1186. So every child list, empty or not, goes to ignore__sibs, and the
				// 828 subtree body is always skipped.
				if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
					ignore__sibs(_t);
					_t = _retTree;
				}
				else if ((_t.getType()==3)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				// Walking resumes from the saved subtree root's next sibling, so where the
				// children walk stopped does not matter.
				_t = __t99;
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			}
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==299)) {
				ASTNode tmp58_AST_in = (ASTNode)_t;
				match(_t,299);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==50)) {
				ASTNode tmp59_AST_in = (ASTNode)_t;
				match(_t,50);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 94:
				{
					ASTNode tmp61_AST_in = (ASTNode)_t;
					match(_t,94);
					_t = _t.getNextSibling();
					break;
				}
				case 51:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				ASTNode tmp62_AST_in = (ASTNode)_t;
				match(_t,51);
				_t = _t.getNextSibling();
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
		}
		catch (RecognitionException ex) {
			// The error is reported and one node is skipped instead of rethrowing, so a malformed
			// header does not stop the walk. _retTree still receives the position.
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		// Callers read the position after this rule from _retTree, not from their own _t.
		_retTree = _t;
	}
	
	/**
	 * Walks a do block: optional 99 and 58, the required 553, then either for__block, or for__db,
	 * preselect__db, block modifiers and block__body.
	 */
	public final void do__block__st(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode do__block__st_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 99:
			{
				ASTNode tmp63_AST_in = (ASTNode)_t;
				match(_t,99);
				_t = _t.getNextSibling();
				break;
			}
			case 58:
			case 553:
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
			case 58:
			{
				ASTNode tmp64_AST_in = (ASTNode)_t;
				match(_t,58);
				_t = _t.getNextSibling();
				break;
			}
			case 553:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp65_AST_in = (ASTNode)_t;
			match(_t,553);
			_t = _t.getNextSibling();
			
							// Opened before for__db and preselect__db run, so the table types they
							// record are added after the scope begins. Token 138 takes the
							// for__block branch alone and skips the other parts.
							beginScope();
			
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==138)) {
				for__block(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==233)) {
					for__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==338)) {
					preselect__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				{
				_loop235:
				do {
					if (_t==null) _t=ASTNULL;
					// Zero or more of the eight modifier types, in any order. The first other
					// token ends the list and starts block__body.
					if ((_t.getType()==260||_t.getType()==261||_t.getType()==262||_t.getType()==263
							||_t.getType()==267||_t.getType()==269||_t.getType()==270||_t.getType()==271)) {
						bk__mod(_t);
						_t = _retTree;
					}
					else {
						break _loop235;
					}
					
				} while (true);
				}
				block__body(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	

	public final void for__db(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode for__db_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		ASTNode tb;
		
		tb = null;
		
		try {      // for error handling
			AST __t91 = _t;
			ASTNode tmp66_AST_in = (ASTNode)_t;
			match(_t,233);
			_t = _t.getFirstChild();
			{
			int _cnt93=0;
			_loop93:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==54||_t.getType()==184)) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 54:
					{
						ASTNode tmp67_AST_in = (ASTNode)_t;
						match(_t,54);
						_t = _t.getNextSibling();
						break;
					}
					case 184:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					tb = (ASTNode)_t;
					match(_t,184);
					_t = _t.getNextSibling();
					
									 // tb must be a TableName node. The cast below throws
									 // ClassCastException, which the RecognitionException handler
									 // does not catch. The bounds check runs before the name is
									 // recorded.
									 checkBounds(tb);
									 addTableType(((TableName)tb).getName());		
								
				}
				else {
					// At least one table is required. A 233 node without a 184 child fails with
					// NoViableAltException.
					if ( _cnt93>=1 ) { break _loop93; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt93++;
			} while (true);
			}
			_t = __t91;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void preselect__db(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode preselect__db_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			AST __t95 = _t;
			ASTNode tmp68_AST_in = (ASTNode)_t;
			match(_t,338);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 54:
			case 184:
			case 671:
			case 672:
			case 926:
			{
				dbspec(_t);
				_t = _retTree;
				break;
			}
			// An empty 338 subtree is accepted, and nothing is recorded for it.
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
			_t = __t95;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void bk__mod(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode bk__mod_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// 267 is a flat token that must be followed directly by a 125 sibling. A missing 125
			// is reported and one node skipped.
			case 267:
			{
				ASTNode tmp69_AST_in = (ASTNode)_t;
				match(_t,267);
				_t = _t.getNextSibling();
				ASTNode tmp70_AST_in = (ASTNode)_t;
				match(_t,125);
				_t = _t.getNextSibling();
				break;
			}
			case 262:
			{
				// For 262, 263, 269 and 270 the children are skipped whole, and walking resumes
				// after the subtree.
				AST __t236 = _t;
				ASTNode tmp71_AST_in = (ASTNode)_t;
				match(_t,262);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t236;
				_t = _t.getNextSibling();
				break;
			}
			case 263:
			{
				AST __t237 = _t;
				ASTNode tmp72_AST_in = (ASTNode)_t;
				match(_t,263);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t237;
				_t = _t.getNextSibling();
				break;
			}
			case 269:
			{
				AST __t238 = _t;
				ASTNode tmp73_AST_in = (ASTNode)_t;
				match(_t,269);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t238;
				_t = _t.getNextSibling();
				break;
			}
			case 270:
			{
				AST __t239 = _t;
				ASTNode tmp74_AST_in = (ASTNode)_t;
				match(_t,270);
				_t = _t.getFirstChild();
				ignore__sibs(_t);
				_t = _retTree;
				_t = __t239;
				_t = _t.getNextSibling();
				break;
			}
			case 271:
			{
				by__expn(_t);
				_t = _retTree;
				
						// After a by-expression modifier both break values are reset, so a 261
						// seen earlier no longer counts once a 271 follows.
						if (brkByExpn != null)
							brkByExpn = null;
						if (breakFound)
							breakFound = false;
					
				break;
			}
			case 261:
			{
				ASTNode tmp76_AST_in = (ASTNode)_t;
				match(_t,261);
				_t = _t.getNextSibling();
				
						// A later 271 modifier, in this block or a later one, clears this.
						breakFound = true;
					
				break;
			}
			case 260:
			{
				ASTNode tmp77_AST_in = (ASTNode)_t;
				match(_t,260);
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
	
	public final void block__body(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode block__body_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			// Optional leading 39 or 40 delimiter. Any other token is left for the loop.
			if ((_t.getType()==39||_t.getType()==40)) {
				statement__delimiter(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
			}
			else {
				throw new NoViableAltException(_t);
			}
			
			}
			{
			_loop242:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==83||_t.getType()==102||_t.getType()==103||_t.getType()==107
						||_t.getType()==108||_t.getType()==116||_t.getType()==119||_t.getType()==121
						||_t.getType()==134||_t.getType()==136||_t.getType()==138||_t.getType()==143
						||_t.getType()==146||_t.getType()==152||_t.getType()==156||_t.getType()==161
						||_t.getType()==164||_t.getType()==168||_t.getType()==170||_t.getType()==173
						||_t.getType()==185||_t.getType()==190||_t.getType()==192||_t.getType()==196)) {
					da__statement(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_3.member(_t.getType()))) {
					ASTNode tmp78_AST_in = (ASTNode)_t;
					match(_t,_tokenSet_3);
					_t = _t.getNextSibling();
				}
				else {
					break _loop242;
				}
				
			} while (true);
			}
			{
			// The body must end at the end of the sibling list or with a 121 node. Anything else
			// left after the loop throws NoViableAltException.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 121:
			{
				ASTNode tmp79_AST_in = (ASTNode)_t;
				match(_t,121);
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
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	/**
	 * Same shape as do__block__st, with 996 in place of 553 as the required token before
	 * beginScope().
	 */
	public final void repeat_block__st(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode repeat_block__st_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 99:
			{
				ASTNode tmp79_AST_in = (ASTNode)_t;
				match(_t,99);
				_t = _t.getNextSibling();
				break;
			}
			case 58:
			case 996:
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
			case 58:
			{
				ASTNode tmp80_AST_in = (ASTNode)_t;
				match(_t,58);
				_t = _t.getNextSibling();
				break;
			}
			case 996:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ASTNode tmp81_AST_in = (ASTNode)_t;
			match(_t,996);
			_t = _t.getNextSibling();
			
							beginScope();
			
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==138)) {
				for__block(_t);
				_t = _retTree;
			}
			else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==233)) {
					for__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==338)) {
					preselect__db(_t);
					_t = _retTree;
				}
				else if ((_t.getType() >= 3 && _t.getType() <= 1186)) {
				}
				else {
					throw new NoViableAltException(_t);
				}
				
				{
				_loop197:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==260||_t.getType()==261||_t.getType()==262||_t.getType()==263
							||_t.getType()==267||_t.getType()==269||_t.getType()==270||_t.getType()==271)) {
						bk__mod(_t);
						_t = _retTree;
					}
					else {
						break _loop197;
					}
					
				} while (true);
				}
				block__body(_t);
				_t = _retTree;
			}
			else {
				throw new NoViableAltException(_t);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	

	/**
	 * One or more table specifications. Each is an optional 54, then either a bare 184 name or a
	 * 671, 672 or 926 subtree whose first child is the 184 name, followed by tab__opts and skipped
	 * remaining children. Every name found is bounds-checked and recorded.
	 */
	public final void dbspec(AST _t) throws RecognitionException {
		com.daltelin.pdt.core.ast.ASTNode dbspec_AST_in = (_t == ASTNULL) ? null : (com.daltelin.pdt.core.ast.ASTNode)_t;
		ASTNode t1 = null;
		ASTNode t2 = null;
		ASTNode t3 = null;
		ASTNode t4 = null;
		
		
		try {      // for error handling
			ASTNode tb = null;
			{
			int _cnt100=0;
			_loop100:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==54||_t.getType()==184||_t.getType()==671||_t.getType()==672||_t.getType()==926)) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 54:
					{
						ASTNode tmp82_AST_in = (ASTNode)_t;
						match(_t,54);
						_t = _t.getNextSibling();
						break;
					}
					case 184:
					case 671:
					case 672:
					case 926:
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
					case 184:
					{
						t4 = (ASTNode)_t;
						match(_t,184);
						_t = _t.getNextSibling();
						// Every alternative assigns tb, so each iteration records the name from
						// its own node.
						tb = t4;
						break;
					}
					case 671:
					{
						AST __t103 = _t;
						ASTNode tmp83_AST_in = (ASTNode)_t;
						match(_t,671);
						_t = _t.getFirstChild();
						t2 = (ASTNode)_t;
						match(_t,184);
						_t = _t.getNextSibling();
						tb = t2;
						tab__opts(_t);
						_t = _retTree;
						ignore__sibs(_t);
						_t = _retTree;
						_t = __t103;
						_t = _t.getNextSibling();
						break;
					}
					case 672:
					{
						AST __t104 = _t;
						ASTNode tmp84_AST_in = (ASTNode)_t;
						match(_t,672);
						_t = _t.getFirstChild();
						t3 = (ASTNode)_t;
						match(_t,184);
						_t = _t.getNextSibling();
						tb = t3;
						tab__opts(_t);
						_t = _retTree;
						ignore__sibs(_t);
						_t = _retTree;
						_t = __t104;
						_t = _t.getNextSibling();
						break;
					}
					case 926:
					{
						AST __t105 = _t;
						ASTNode tmp85_AST_in = (ASTNode)_t;
						match(_t,926);
						_t = _t.getFirstChild();
						t1 = (ASTNode)_t;
						match(_t,184);
						_t = _t.getNextSibling();
						tb = t1;
						tab__opts(_t);
						_t = _retTree;
						ignore__sibs(_t);
						_t = _retTree;
						_t = __t105;
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					
									if ( tb != null ) { 
										checkBounds(tb);
										addTableType(((TableName)tb).getName());
									}
									
				}
				else {
					// Zero matches throw NoViableAltException. After the first match, any other
					// token ends the list.
					if ( _cnt100>=1 ) { break _loop100; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt100++;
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
	 * Token types that block__body steps over as single nodes.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	
	}
