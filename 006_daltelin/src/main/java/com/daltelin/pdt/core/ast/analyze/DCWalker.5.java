package com.daltelin.pdt.core.ast.analyze;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.TableName;

/**
 * Tree walker that records table references found by for__block__st, find__stmt, create__stmt and
 * the modifier rules, plus by__expn positions. Each rule starts at the node passed in and leaves
 * the first node it did not consume in _retTree, so every caller reads _retTree right after the
 * call, before making another.
 */
public class DCWalker extends TreeParser implements DCWalkerTokenTypes {

	public final void tab__opts(AST _t) throws RecognitionException {
		ASTNode tab__opts_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		try {
			{
				// A null node marks the end of a sibling list. Swapping in ASTNULL lets getType()
				// be called and yields lookahead type 3, which the range tests below accept.
				if (_t == null) {
					_t = ASTNULL;
				}
				// The children of this node are skipped, not walked. The saved node is restored
				// afterwards so the walk resumes at its next sibling rather than inside it.
				if (_t.getType() == 665) {
					AST __t153 = _t;
					ASTNode tmp153_AST_in = (ASTNode) _t;
					match(_t, 665);
					_t = _t.getFirstChild();
					ignore__sibs(_t);
					_t = _retTree;
					_t = __t153;
					_t = _t.getNextSibling();
				} else if (_t.getType() == 321) {
					AST __t154 = _t;
					ASTNode tmp154_AST_in = (ASTNode) _t;
					match(_t, 321);
					_t = _t.getFirstChild();
					ignore__sibs(_t);
					_t = _retTree;
					_t = __t154;
					_t = _t.getNextSibling();
				} else if (_t.getType() < 3 || _t.getType() > 1186) {
					throw new NoViableAltException(_t);
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				if ((_t.getType() == 182)) {
					ASTNode tmp155_AST_in = (ASTNode) _t;
					match(_t, 182);
					_t = _t.getNextSibling();
				} else if (_t.getType() < 3 || _t.getType() > 1186) {
					throw new NoViableAltException(_t);
				}

			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() == 216) {
					obj__mods(_t);
					_t = _retTree;
				} else if (_t.getType() < 3 || _t.getType() > 1186) {
					throw new NoViableAltException(_t);
				}
			}
		}

		catch (RecognitionException ex) {
			// On a mismatch the error is reported and one sibling is skipped, so a malformed part
			// does not stop the rest of the tree from being walked.
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void for__block__st(AST _t) throws RecognitionException {
		ASTNode for__block__st_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode qname = null;
		ASTNode cname = null;
		ASTNode aname = null;
		ASTNode tname = null;

		try {
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// Both prefix tokens are optional, but the node after them must be 233. Any other
				// type fails before anything is recorded.
				switch (_t.getType()) {
				case 58:
				case 233: {
					break;
				}
				case 99: {
					ASTNode tmp156_AST_in = (ASTNode) _t;
					match(_t, 99);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 58: {
					ASTNode tmp157_AST_in = (ASTNode) _t;
					match(_t, 58);
					_t = _t.getNextSibling();
					break;
				}
				case 233: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			ASTNode tmp158_AST_in = (ASTNode) _t;
			match(_t, 233);
			_t = _t.getNextSibling();
			{
				// The scope is opened before the table references are registered, so they are
				// recorded inside it.
				beginScope();
				// one or more table references
				int _cnt164 = 0;
				_loop164: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_t.getType() != 54 && _t.getType() != 184 && _t.getType() != 671
							&& _t.getType() != 672 && _t.getType() != 926) {
						// _cnt164 counts the references matched so far. An unexpected type on the
						// first pass is an error; on a later pass it ends the list.
						if (_cnt164 >= 1) {
							break _loop164;
						} else {
							throw new NoViableAltException(_t);
						}
					}
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 54: {
							ASTNode tmp159_AST_in = (ASTNode) _t;
							match(_t, 54);
							_t = _t.getNextSibling();
							break;
						}
						case 184:
						case 671:
						case 672:
						case 926: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 184: {
						tname = (ASTNode) _t;
						match(_t, 184);
						_t = _t.getNextSibling();
						tab__opts(_t);
						_t = _retTree;
						// checkBounds runs before the name is registered. The cast assumes every
						// node of type 184 is a TableName; a ClassCastException is not a
						// RecognitionException and escapes the catch below.
						checkBounds(tname);
						addTableType(((TableName) tname).getName());
						break;
					}
					// In the wrapped forms the table name is the first child. The wrapper is
					// restored before the bounds check, so the walk continues after the whole
					// subtree.
					case 671: {
						AST __t165 = _t;
						ASTNode tmp160_AST_in = (ASTNode) _t;
						match(_t, 671);
						_t = _t.getFirstChild();
						cname = (ASTNode) _t;
						match(_t, 184);
						_t = _t.getNextSibling();
						tab__opts(_t);
						_t = _retTree;
						_t = __t165;
						_t = _t.getNextSibling();
						checkBounds(cname);
						addTableType(((TableName) cname).getName());
						break;
					}
					case 672: {
						AST __t166 = _t;
						ASTNode tmp161_AST_in = (ASTNode) _t;
						match(_t, 672);
						_t = _t.getFirstChild();
						aname = (ASTNode) _t;
						match(_t, 184);
						_t = _t.getNextSibling();
						tab__opts(_t);
						_t = _retTree;
						_t = __t166;
						_t = _t.getNextSibling();
						checkBounds(aname);
						addTableType(((TableName) aname).getName());
						break;
					}
					case 926: {
						AST __t167 = _t;
						ASTNode tmp162_AST_in = (ASTNode) _t;
						match(_t, 926);
						_t = _t.getFirstChild();
						qname = (ASTNode) _t;
						match(_t, 184);
						_t = _t.getNextSibling();
						tab__opts(_t);
						_t = _retTree;
						_t = __t167;
						_t = _t.getNextSibling();
						checkBounds(qname);
						addTableType(((TableName) qname).getName());
						break;
					}
					default: {
						throw new NoViableAltException(_t);
					}
					}
					_cnt164++;
				} while (true);
				{
					// There can be zero or more block modifiers, stopping at the first type
					// outside the listed set. block__body must follow them.
					_loop168: do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (_t.getType() == 260 || _t.getType() == 261 || _t.getType() == 262
								|| _t.getType() == 263 || _t.getType() == 267
								|| _t.getType() == 269 || _t.getType() == 270
								|| _t.getType() == 271) {
							bk__mod(_t);
							_t = _retTree;
						} else {
							break _loop168;
						}
					} while (true);
				}
				block__body(_t);
				_t = _retTree;
			}
		}

		catch (RecognitionException ex) {
			// An error inside the reference loop skips only one sibling, so the remaining
			// references and block__body of this block are not walked.
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void obj__mods(AST _t) throws RecognitionException {

		ASTNode obj__mods_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

		try {
			// At least one modifier is required. Callers enter this rule only after seeing 216.
			obj__mod(_t);
			_t = _retTree;
			{
				_loop1447: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 216)) {
						obj__mod(_t);
						_t = _retTree;
					} else {
						break _loop1447;
					}

				} while (true);
			}
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void obj__mod(AST _t) throws RecognitionException {
		ASTNode obj__mod_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode an = null;

		try {
			AST __t1452 = _t;
			ASTNode tmp162_AST_in = (ASTNode) _t;
			match(_t, 216);
			_t = _t.getFirstChild();
			an = (ASTNode) _t;
			match(_t, 184);
			_t = _t.getNextSibling();
			_t = __t1452;
			_t = _t.getNextSibling();

			// Registers with addTableType, unlike fndobj__mod, which uses addTableTypeFromFind for
			// the same tree shape.
			checkBounds(an);
			addTableType(((TableName) an).getName());
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void fndobj__mods(AST _t) throws RecognitionException {

		ASTNode fndobj__mods_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

		try {
			fndobj__mod(_t);
			_t = _retTree;
			{
				_loop1449: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 216)) {
						fndobj__mod(_t);
						_t = _retTree;
					} else {
						break _loop1449;
					}

				} while (true);
			}
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void fndobj__mod(AST _t) throws RecognitionException {
		ASTNode fndobj__mod_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode an = null;

		try {
			AST __t1457 = _t;
			ASTNode tmp163_AST_in = (ASTNode) _t;
			match(_t, 216);
			_t = _t.getFirstChild();
			an = (ASTNode) _t;
			match(_t, 184);
			_t = _t.getNextSibling();
			_t = __t1457;
			_t = _t.getNextSibling();

			// Same tree shape as obj__mod; only the registration call differs.
			checkBounds(an);
			addTableTypeFromFind(((TableName) an).getName());
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void by__expn(AST _t) throws RecognitionException {

		ASTNode by__expn_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode oe = null;

		try {
			AST __t1021 = _t;
			ASTNode tmp181_AST_in = (ASTNode) _t;
			match(_t, 271);
			_t = _t.getFirstChild();
			{
				_loop1023: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Nested 271 nodes come before the expression and are walked recursively, so
					// each level records its own expression. For a chain of two, the inner
					// position is added first.
					if ((_t.getType() == 271)) {
						by__expn(_t);
						_t = _retTree;
					} else {
						break _loop1023;
					}

				} while (true);
			}
			oe = (ASTNode) _t;
			// The node must be of type 125 and is cast to Expression. Its start position and
			// length give the range passed to addBreakBy.
			match(_t, 125);
			_t = _t.getNextSibling();

			Expression oes = (Expression) oe;

			if (oes != null) {

				addBreakBy(oes.getStartPosition(), oes.getLength());
			}

			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// After the optional 344, only the end of the child list (type 3) is accepted, so
				// any further child is an error.
				switch (_t.getType()) {
				case 344: {
					ASTNode tmp182_AST_in = (ASTNode) _t;
					match(_t, 344);
					_t = _t.getNextSibling();
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t1021;
			_t = _t.getNextSibling();

		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void abl_stmt_chld(AST _t) throws RecognitionException {
		ASTNode abl_stmt_chld_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

		try {
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// Only these three statement types are walked. Any other statement's children are
				// skipped, followed by an optional end node of type 39, 40 or 121.
				if (_t.getType() == 489) {
					find__stmt(_t);
					_t = _retTree;
				} else if (_t.getType() == 231) {
					create__stmt(_t);
					_t = _retTree;
				} else if (_t.getType() == 320) {
					bufcmp_stmt(_t);
					_t = _retTree;
				} else {
					if (_t.getType() < 3 || _t.getType() > 1186) {
						throw new NoViableAltException(_t);
					}
					ignore__sibs(_t);
					_t = _retTree;
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 39:
						case 40:
						case 121: {
							end__of__stat(_t);
							_t = _retTree;
							break;
						}
						case 3: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
				}
			}
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void find__stmt(AST _t) throws RecognitionException {
		ASTNode find__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode tbl = null;
		ASTNode tbl1 = null;
		ASTNode tbl2 = null;
		ASTNode tbl3 = null;
		ASTNode tbl4 = null;
		ASTNode tbl5 = null;

		try {
			AST __t1460 = _t;
			ASTNode tmp164_AST_in = (ASTNode) _t;
			match(_t, 489);
			_t = _t.getFirstChild();
			// The scope is checked once for every form, before the table is known. create__stmt
			// checks it only when a table name is present.
			checkProcedureScope();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				// In this form the table name is a direct child of the 489 node, so there is no
				// inner subtree to restore.
				case 184: {
					tbl5 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 182)) {
							ASTNode tmp165_AST_in = (ASTNode) _t;
							match(_t, 182);
							_t = _t.getNextSibling();
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;

					checkBounds(tbl5);
					if (tbl5 != null) {
						// Inside a nested scope the table is registered with 180; otherwise it
						// goes through addTableTypeFromFind.
						if (isNestedScope())
							addTableType(((TableName) tbl5).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl5).getName());
					}

					break;
				}
				case 462: {
					AST __t1461 = _t;
					ASTNode tmp166_AST_in = (ASTNode) _t;
					match(_t, 462);
					_t = _t.getFirstChild();
					tbl = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;

					checkBounds(tbl);
					if (tbl != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl).getName());
					}

					_t = __t1461;
					_t = _t.getNextSibling();
					break;
				}
				// This form accepts no 216 modifiers; everything after the table name is skipped.
				case 488: {
					AST __t1462 = _t;
					ASTNode tmp167_AST_in = (ASTNode) _t;
					match(_t, 488);
					_t = _t.getFirstChild();
					tbl4 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					ignore__sibs(_t);
					_t = _retTree;

					checkBounds(tbl4);
					if (tbl4 != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl4).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl4).getName());
					}

					_t = __t1462;
					_t = _t.getNextSibling();
					break;
				}
				case 670: {
					AST __t1463 = _t;
					ASTNode tmp168_AST_in = (ASTNode) _t;
					match(_t, 670);
					_t = _t.getFirstChild();
					tbl1 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;

					checkBounds(tbl1);
					if (tbl1 != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl1).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl1).getName());
					}

					_t = __t1463;
					_t = _t.getNextSibling();
					break;
				}
				case 671: {
					AST __t1464 = _t;
					ASTNode tmp169_AST_in = (ASTNode) _t;
					match(_t, 671);
					_t = _t.getFirstChild();
					tbl2 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;

					checkBounds(tbl2);
					if (tbl2 != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl2).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl2).getName());
					}

					_t = __t1464;
					_t = _t.getNextSibling();
					break;
				}
				case 672: {
					AST __t1465 = _t;
					ASTNode tmp170_AST_in = (ASTNode) _t;
					match(_t, 672);
					_t = _t.getFirstChild();
					tbl3 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 216)) {
							fndobj__mods(_t);
							_t = _retTree;
						} else if (_t.getType() < 3 || _t.getType() > 1186) {
							throw new NoViableAltException(_t);
						}

					}
					ignore__sibs(_t);
					_t = _retTree;
					checkBounds(tbl3);
					if (tbl3 != null) {
						if (isNestedScope())
							addTableType(((TableName) tbl3).getName(), 180);
						else
							addTableTypeFromFind(((TableName) tbl3).getName());
					}
					_t = __t1465;
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			// Any children left after the chosen form are skipped before the walk returns to the
			// 489 node.
			ignore__sibs(_t);
			_t = _retTree;
			_t = __t1460;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void create__stmt(AST _t) throws RecognitionException {
		ASTNode create__stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;
		ASTNode an5 = null;

		try {
			AST __t1455 = _t;
			ASTNode tmp174_AST_in = (ASTNode) _t;
			match(_t, 231);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				if ((_t.getType() == 184)) {
					an5 = (ASTNode) _t;
					match(_t, 184);
					_t = _t.getNextSibling();
					ignore__sibs(_t);
					_t = _retTree;
					if (an5 != null) {
						checkProcedureScope();
						checkBounds(an5);
						// Inside a nested scope this registers with 181, unlike the 180 used by
						// find__stmt.
						if (isNestedScope())
							addTableType(((TableName) an5).getName(), 181);
						else
							addTableTypeFromFind(((TableName) an5).getName());
					}
				} else {
					// Without a leading table name the children are skipped and nothing is
					// recorded.
					if (_t.getType() < 3 || _t.getType() > 1186) {
						throw new NoViableAltException(_t);
					}
					ignore__sibs(_t);
					_t = _retTree;
				}

			}
			_t = __t1455;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	public final void bufcmp_stmt(AST _t) throws RecognitionException {

		ASTNode bufcmp_stmt_AST_in = (_t == ASTNULL) ? null : (ASTNode) _t;

		try {
			AST __t1441 = _t;
			ASTNode tmp175_AST_in = (ASTNode) _t;
			match(_t, 320);
			_t = _t.getFirstChild();
			// The children of the 320 node are handed to statements as a whole, not skipped.
			statements(_t);
			_t = _retTree;
			_t = __t1441;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}
}
