package com.daltelin.pdt.core.ast.analyze;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.ast.ASTNode;

public class DCWalker extends TreeParser       implements DCWalkerTokenTypes
{

	public final void class__block(AST _t) throws RecognitionException
	{
		AST class__block_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			classstmt(_t);
			_t = _retTree;

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 39: // '\''
			case 40: // '('
				statement__delimiter(_t);
				_t = _retTree;
				break;

			default:
				if (_t.getType() < 3 || _t.getType() > 1198)
					throw new NoViableAltException(_t);
				break;
			}
			beginProcedureScope();

			do
			{
				if (_t == null)
					_t = ASTNULL;
				if (_t.getType() < 4 || _t.getType() > 1198)
					break;

				statement(_t);
				_t = _retTree;
			} while (true);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}

		_retTree = _t;
	}

	public final void classstmt(AST _t) throws RecognitionException
	{
		antlr.collections.AST classstmt_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			AST __t24 = _t;
			ASTNode tmp1_AST_in = (ASTNode) _t;

			match(_t, 374);
			_t = _t.getFirstChild();
			ignore__sibs(_t);
			_t = _retTree;

			_t = __t24;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	public final void ignore__sibs(AST _t) throws RecognitionException
	{
		antlr.collections.AST ignore__sibs_AST_in = _t != ASTNULL ? (ASTNode) _t : null;

		try
		{
			do
			{
				if (null == _t)
					_t = ASTNULL;
				if (!_tokenSet_2.member(_t.getType()))
					break;

				ASTNode temp = (ASTNode) _t;

				match(_t, _tokenSet_2);
				_t = _t.getNextSibling();
			} while (true);

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 39: // '\''
			case 40: // '('
			case 126:
				end__of__stat(_t);
				_t = _retTree;
				break;

			default:
				if (_t.getType() < 3 || _t.getType() > 1198)
					throw new NoViableAltException(_t);
				break;
			}
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}

		_retTree = _t;
	}

	public final void constructordef(AST _t) throws RecognitionException
	{
		antlr.collections.AST constructordef_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			ASTNode tmp10_AST_in = (ASTNode) _t;

			match(_t, 471);
			_t = _t.getNextSibling();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 310:
			{
				ASTNode temp1_AST_in = (ASTNode) _t;

				match(_t, 310);
				_t = _t.getNextSibling();
				break;
			}

			case 311:
			{
				ASTNode temp2_AST_in = (ASTNode) _t;

				match(_t, 311);
				_t = _t.getNextSibling();
				break;
			}

			case 199: // '\307'
			case 346:
				break;

			default:
				throw new NoViableAltException(_t);

			case 312:
			{
				ASTNode temp3_AST_in = (ASTNode) _t;

				match(_t, 312);
				_t = _t.getNextSibling();
				break;
			}

			case 472:
			{
				ASTNode temp4_AST_in = (ASTNode) _t;

				match(_t, 472);
				_t = _t.getNextSibling();
				break;
			}

			case 473:
			{
				ASTNode temp5_AST_in = (ASTNode) _t;

				match(_t, 473);
				_t = _t.getNextSibling();
				break;
			}
			}
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 346:
			{
				ASTNode temp6_AST_in = (ASTNode) _t;

				match(_t, 346);
				_t = _t.getNextSibling();
				break;
			}

			default:
				if (_t.getType() < 199 || _t.getType() > 199)
					throw new NoViableAltException(_t);
				break;
			}
			ASTNode tmp7_AST_in = (ASTNode) _t;
			match(_t, 199);
			_t = _t.getNextSibling();
			if (_t == null)
				_t = ASTNULL;
			if (_t.getType() == 50)
			{
				ASTNode temp7_AST_in = (ASTNode) _t;

				match(_t, 50);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case 99: // 'c'
				{
					ASTNode temp8_AST_in = (ASTNode) _t;

					match(_t, 99);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < 51 || _t.getType() > 51)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp9_AST_in = (ASTNode) _t;

				match(_t, 51);
				_t = _t.getNextSibling();
			}
			else
			if (_t.getType() < 3 || _t.getType() > 1198)
				throw new NoViableAltException(_t);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	public final void destructordef(AST _t) throws RecognitionException
	{
		antlr.collections.AST destructordef_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			ASTNode tmp11_AST_in = (ASTNode) _t;
			match(_t, 549);
			_t = _t.getNextSibling();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 311:
			{
				ASTNode temp1_AST_in = (ASTNode) _t;

				match(_t, 311);
				_t = _t.getNextSibling();
				break;
			}

			case 312:
			{
				ASTNode temp2_AST_in = (ASTNode) _t;

				match(_t, 312);
				_t = _t.getNextSibling();
				break;
			}

			case 199: // '\307'
			case 346:
				break;

			default:
				throw new NoViableAltException(_t);
			}
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 346:
			{
				ASTNode temp3_AST_in = (ASTNode) _t;

				match(_t, 346);
				_t = _t.getNextSibling();
				break;
			}

			default:
				if (_t.getType() < 199 || _t.getType() > 199)
					throw new NoViableAltException(_t);
				break;
			}
			ASTNode tmp4_AST_in = (ASTNode) _t;

			match(_t, 199);
			_t = _t.getNextSibling();
			if (_t == null)
				_t = ASTNULL;
			if (_t.getType() == 50)
			{
				ASTNode temp4_AST_in = (ASTNode) _t;

				match(_t, 50);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case 99: // 'c'
				{
					ASTNode temp5_AST_in = (ASTNode) _t;

					match(_t, 99);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < 51 || _t.getType() > 51)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp6_AST_in = (ASTNode) _t;

				match(_t, 51);
				_t = _t.getNextSibling();
			}
			else
			if (_t.getType() < 3 || _t.getType() > 1198)
				throw new NoViableAltException(_t);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	public final void setget__block(AST _t) throws RecognitionException
	{
		antlr.collections.AST setget__block_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			antlr.collections.AST __t30 = _t;

			ASTNode tmp12_AST_in = (ASTNode) _t;
			match(_t, 171);
			_t = _t.getFirstChild();
			setgetdef(_t);
			_t = _retTree;

			beginProcedureScope();

			do
			{
				if (_t == null)
					_t = ASTNULL;
				if (_t.getType() < 4 || _t.getType() > 1198)
					break;

				statement(_t);
				_t = _retTree;
			} while (true);
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 3: // '\003'
				break;

			case 39: // '\''
			case 40: // '('
				statement__delimiter(_t);
				_t = _retTree;
				break;

			default:
				throw new NoViableAltException(_t);
			}
			_t = __t30;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	public final void setgetdef(AST _t) throws RecognitionException
	{
		antlr.collections.AST setgetdef_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 149: // '\225'
				break;

			case 310:
			{
				ASTNode temp7_AST_in = (ASTNode) _t;

				match(_t, 310);
				_t = _t.getNextSibling();
				break;
			}

			case 311:
			{
				ASTNode temp8_AST_in = (ASTNode) _t;

				match(_t, 311);
				_t = _t.getNextSibling();
				break;
			}

			case 472:
			{
				ASTNode temp9_AST_in = (ASTNode) _t;

				match(_t, 472);
				_t = _t.getNextSibling();
				break;
			}

			case 473:
			{
				ASTNode temp10_AST_in = (ASTNode) _t;

				match(_t, 473);
				_t = _t.getNextSibling();
				break;
			}

			case 312:
			{
				ASTNode temp11_AST_in = (ASTNode) _t;

				match(_t, 312);
				_t = _t.getNextSibling();
				break;
			}

			default:
				throw new NoViableAltException(_t);
			}
			ASTNode temp12_AST_in = (ASTNode) _t;

			match(_t, 149);
			_t = _t.getNextSibling();
			if (_t == null)
				_t = ASTNULL;
			if (_t.getType() == 50)
			{
				ASTNode temp13_AST_in = (ASTNode) _t;

				match(_t, 50);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case 99: // 'c'
				{
					ASTNode temp14_AST_in = (ASTNode) _t;

					match(_t, 99);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < 51 || _t.getType() > 51)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp15_AST_in = (ASTNode) _t;

				match(_t, 51);
				_t = _t.getNextSibling();
			}
			else
			if (_t.getType() < 3 || _t.getType() > 1198)
				throw new NoViableAltException(_t);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	public final void method__def(AST _t) throws RecognitionException
	{
		antlr.collections.AST method__def_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			methoddef(_t);
			_t = _retTree;

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 39: // '\''
			case 40: // '('
				statement__delimiter(_t);
				_t = _retTree;
				break;

			default:
				if (_t.getType() < 3 || _t.getType() > 1198)
					throw new NoViableAltException(_t);
				break;
			}
			beginProcedureScope();

			do
			{
				if (_t == null)
					_t = ASTNULL;
				if (_t.getType() < 4 || _t.getType() > 1198)
					break;

				statement(_t);
				_t = _retTree;
			} while (true);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}

		_retTree = _t;
	}

	public final void methoddef(AST _t) throws RecognitionException
	{
		antlr.collections.AST methoddef_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			ASTNode methodNode = (ASTNode) _t;
			ASTNode tmp16_AST_in = methodNode;

			match(_t, 598);
			_t = _t.getNextSibling();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 199: // '\307'
			case 374:
			case 526: // '\u020E'
				break;

			default:
				throw new NoViableAltException(_t);

			case 310:
			case 311:
			case 312:
			case 346:
			case 379:
			case 380:
			case 472:
			case 473:
			case 523: // '\u020B'
				methodmods(_t);
				_t = _retTree;
				break;
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 199: // '\307'
			case 374:
				if (_t == null)
					_t = ASTNULL;

				switch (_t.getType())
				{
				case 374:
				{
					ASTNode temp18_AST_in = (ASTNode) _t;

					match(_t, 374);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < 199 || _t.getType() > 199)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp19_AST_in = (ASTNode) _t;

				match(_t, 199);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case 149: // '\225'
					break;

				case 840:
				{
					// walk the children of this node, then continue after it
					antlr.collections.AST __t840 = _t;
					ASTNode temp21_AST_in = (ASTNode) _t;

					match(_t, 840);
					_t = _t.getFirstChild();
					if (_t == null)
						_t = ASTNULL;
					if (_t.getType() >= 3 && _t.getType() <= 1198)
					{
						ignore__sibs(_t);
						_t = _retTree;
					}
					else if (_t.getType() != 3)
						throw new NoViableAltException(_t);

					_t = __t840;
					_t = _t.getNextSibling();
					break;
				}

				default:
					throw new NoViableAltException(_t);
				}
				break;

			case 526: // '\u020E'
			{
				ASTNode temp17_AST_in = (ASTNode) _t;

				match(_t, 526);
				_t = _t.getNextSibling();
				break;
			}

			default:
				throw new NoViableAltException(_t);
			}
			ASTNode temp20_AST_in = (ASTNode) _t;

			match(_t, 149);
			_t = _t.getNextSibling();
			if (_t == null)
				_t = ASTNULL;
			if (_t.getType() == 50)
			{
				ASTNode temp22_AST_in = (ASTNode) _t;

				match(_t, 50);
				_t = _t.getNextSibling();
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case 99: // 'c'
				{
					ASTNode temp23_AST_in = (ASTNode) _t;

					match(_t, 99);
					_t = _t.getNextSibling();
					break;
				}

				default:
					if (_t.getType() < 51 || _t.getType() > 51)
						throw new NoViableAltException(_t);
					break;
				}
				ASTNode temp24_AST_in = (ASTNode) _t;
				match(_t, 51);
				_t = _t.getNextSibling();
			}
			else
			if (_t.getType() < 3 || _t.getType() > 1198)
				throw new NoViableAltException(_t);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	public final void methodmods(AST _t) throws RecognitionException
	{
		antlr.collections.AST methodmods_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			methodmod(_t);
			_t = _retTree;

			do
			{
				if (_t == null)
					_t = ASTNULL;
				if (_t.getType() != 310 && _t.getType() != 311 && _t.getType() != 312 && _t.getType() != 346 && _t.getType() != 379 && _t.getType() != 380 && _t.getType() != 472 && _t.getType() != 473 && _t.getType() != 523)
					break;

				methodmod(_t);
				_t = _retTree;
			} while (true);
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}

		_retTree = _t;
	}

	public final void methodmod(AST _t) throws RecognitionException
	{
		antlr.collections.AST methodmod_AST_in = _t != ASTNULL ? (ASTNode) _t : null;
		try
		{
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 310:
			case 311:
			case 312:
			case 472:
			case 473:
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case 310:
				{
					ASTNode temp25_AST_in = (ASTNode) _t;

					match(_t, 310);
					_t = _t.getNextSibling();
					break;
				}

				case 311:
				{
					ASTNode temp26_AST_in = (ASTNode) _t;

					match(_t, 311);
					_t = _t.getNextSibling();
					break;
				}

				case 312:
				{
					ASTNode temp27_AST_in = (ASTNode) _t;

					match(_t, 312);
					_t = _t.getNextSibling();
					break;
				}

				case 472:
				{
					ASTNode temp28_AST_in = (ASTNode) _t;

					match(_t, 472);
					_t = _t.getNextSibling();
					break;
				}

				case 473:
				{
					ASTNode temp29_AST_in = (ASTNode) _t;

					match(_t, 473);
					_t = _t.getNextSibling();
					break;
				}

				default:
					throw new NoViableAltException(_t);
				}
				break;

			case 346:
			case 380:
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType())
				{
				case 346:
				{
					ASTNode temp30_AST_in = (ASTNode) _t;

					match(_t, 346);
					_t = _t.getNextSibling();
					break;
				}

				case 380:
				{
					ASTNode temp31_AST_in = (ASTNode) _t;

					match(_t, 380);
					_t = _t.getNextSibling();
					break;
				}

				default:
					throw new NoViableAltException(_t);
				}
				break;

			case 379:
			{
				ASTNode temp32_AST_in = (ASTNode) _t;

				match(_t, 379);
				_t = _t.getNextSibling();
				break;
			}

			case 523: // '\u020B'
			{
				ASTNode temp33_AST_in = (ASTNode) _t;

				match(_t, 523);
				_t = _t.getNextSibling();
				break;
			}

			default:
				throw new NoViableAltException(_t);
			}
		}
		catch (RecognitionException ex)
		{
			reportError(ex);
			if (null != _t)
				_t = _t.getNextSibling();
		}
		_retTree = _t;
	}

	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

}
