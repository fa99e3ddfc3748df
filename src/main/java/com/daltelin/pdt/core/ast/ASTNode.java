/*
 * Base class of all nodes of the ABL syntax tree. It is an ANTLR tree node that also keeps the
 * lexer token it was made from, a link to its parent and to its previous sibling (kept up to date
 * when children and siblings are set), and an optional explicit source range. Without an explicit
 * range a node covers the tokens of its subtree that come from the same file as its first token.
 */
package com.daltelin.pdt.core.ast;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the syntax tree.
 */
public class ASTNode extends CommonAST implements IASTNode
{
	private static final long serialVersionUID = 1L;

	/** Token type of include file references */
	private static final int FILE__REF = 22;

	/** Token type of multi-line comments */
	private static final int ML__COMMENT = 41;

	/** Token type of single-line comments */
	private static final int SL__COMMENT = 42;

	/** The lexer token this node was made from, or null for a node made by the parser */
	private ProgressHiddenStreamToken token;

	private IASTNode parent;

	private IASTNode prevSibling;

	/** Explicit start position, or -1 to compute it from the subtree */
	private int startPosition = -1;

	/** Explicit length, or -1 to compute it from the subtree */
	private int length = -1;

	private boolean ppInactive;

	public ASTNode()
	{
		super();
	}

	public ASTNode(Token tok)
	{
		initialize(tok);
	}

	@Override
	public void initialize(Token tok)
	{
		super.initialize(tok);
		if (tok instanceof ProgressHiddenStreamToken)
		{
			token = (ProgressHiddenStreamToken)tok;
		}
	}

	@Override
	public void initialize(AST t)
	{
		super.initialize(t);
		if (t instanceof ASTNode)
		{
			token = ((ASTNode)t).token;
		}
	}

	/** @return the lexer token this node was made from, or null */
	public Token getToken()
	{
		return token;
	}

	// ---- tree links -------------------------------------------------------------------------

	@Override
	public void setFirstChild(AST c)
	{
		super.setFirstChild(c);
		if (c instanceof ASTNode)
		{
			((ASTNode)c).prevSibling = null;
		}
		for (AST n = c; n != null; n = n.getNextSibling())
		{
			if (n instanceof ASTNode)
			{
				((ASTNode)n).parent = this;
			}
		}
	}

	@Override
	public void setNextSibling(AST n)
	{
		super.setNextSibling(n);
		if (n instanceof ASTNode)
		{
			((ASTNode)n).prevSibling = this;
			for (AST s = n; s != null; s = s.getNextSibling())
			{
				if (s instanceof ASTNode)
				{
					((ASTNode)s).parent = parent;
				}
			}
		}
	}

	@Override
	public void addChild(AST node)
	{
		if (node == null)
		{
			return;
		}
		AST last = getFirstChild();
		if (last == null)
		{
			setFirstChild(node);
			return;
		}
		while (last.getNextSibling() != null)
		{
			last = last.getNextSibling();
		}
		last.setNextSibling(node);
	}

	public IASTNode getParent()
	{
		return parent;
	}

	public void setParent(IASTNode parent)
	{
		this.parent = parent;
	}

	public IASTNode getPrevSibling()
	{
		return prevSibling;
	}

	public void setPrevSibling(IASTNode node)
	{
		this.prevSibling = node;
	}

	public IASTNode getFirstChild1()
	{
		return (IASTNode)getFirstChild();
	}

	public IASTNode getNextSibling1()
	{
		return (IASTNode)getNextSibling();
	}

	public void setNextSibling1(IASTNode node)
	{
		setNextSibling(node);
	}

	public List<IASTNode> getChildren()
	{
		List<IASTNode> children = new ArrayList<IASTNode>();
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			children.add(c);
		}
		return children;
	}

	public IASTNode getChild(int type)
	{
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			if (c.getType() == type)
			{
				return c;
			}
			IASTNode found = c.getChild(type);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	public IASTNode getChildFirstLevel(int type)
	{
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			if (c.getType() == type)
			{
				return c;
			}
		}
		return null;
	}

	public String getName()
	{
		return getText();
	}

	// ---- token information ----------------------------------------------------------------

	public int getTokenStart()
	{
		return token != null ? token.getTokenStart() : -1;
	}

	public void setTokenStart(int start)
	{
		if (token != null)
		{
			token.setTokenStart(start);
		}
	}

	public int getTokenLength()
	{
		return token != null ? token.getTokenLength() : 0;
	}

	@Override
	public int getColumn()
	{
		return token != null ? token.getColumn() : 0;
	}

	@Override
	public int getLine()
	{
		return token != null ? token.getLine() : 0;
	}

	public String getFileName()
	{
		return token != null ? token.getFileName() : null;
	}

	public IASTToken getIncludeToken()
	{
		return token != null ? token.getIncludeToken() : null;
	}

	public IASTToken getPPToken()
	{
		return token != null ? token.getPPToken() : null;
	}

	public boolean isPPToken()
	{
		return token != null && token.isPPToken();
	}

	public IASTToken getHiddenPrevious()
	{
		return token != null ? (IASTToken)token.getHiddenBefore() : null;
	}

	public IASTToken getHiddenNext()
	{
		return token != null ? (IASTToken)token.getHiddenAfter() : null;
	}

	public boolean isPPInactive()
	{
		return ppInactive;
	}

	public void setPPInactive(boolean inactive)
	{
		this.ppInactive = inactive;
	}

	public boolean isTokenInMainFile()
	{
		IASTNode first = getFirstChildRealToken();
		return first == null || first.getIncludeToken() == null;
	}

	// ---- source range -------------------------------------------------------------------

	public IASTNode getFirstChildRealToken()
	{
		if (token != null && getType() != FILE__REF)
		{
			return this;
		}
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			IASTNode real = c.getFirstChildRealToken();
			if (real != null)
			{
				return real;
			}
		}
		return null;
	}

	/**
	 * The last real token of this node and the siblings after it, with their children: of a block's
	 * first child (its head keyword), the block's last token.
	 */
	public IASTNode getLastChildRealToken()
	{
		IASTNode last = null;
		for (IASTNode n = this; n != null; n = n.getNextSibling1())
		{
			IASTNode real = n instanceof ASTNode ? ((ASTNode)n).getLastRealToken() : null;
			if (real != null)
			{
				last = real;
			}
		}
		return last;
	}

	/** @return the last real token of this node's subtree, or null */
	private IASTNode getLastRealToken()
	{
		IASTNode last = null;
		for (IASTNode c = getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			IASTNode real = c instanceof ASTNode ? ((ASTNode)c).getLastRealToken() : null;
			if (real != null)
			{
				last = real;
			}
		}
		if (last == null && token != null && getType() != FILE__REF)
		{
			return this;
		}
		return last;
	}

	/**
	 * Computes {start, end} over the tokens of the subtree read through the same include token
	 * as the node's first token; null when the subtree has no token.
	 */
	private int[] computeRange()
	{
		IASTNode first = getFirstChildRealToken();
		if (first == null)
		{
			return null;
		}
		int[] range = new int[] { Integer.MAX_VALUE, -1 };
		collectRange(this, first.getIncludeToken(), range);
		return range[1] < 0 ? null : range;
	}

	private static void collectRange(IASTNode node, IASTToken include, int[] range)
	{
		if (node.getType() != FILE__REF && node.getTokenStart() > 0 && node.getIncludeToken() == include)
		{
			range[0] = Math.min(range[0], node.getTokenStart());
			range[1] = Math.max(range[1], node.getTokenStart() + node.getTokenLength());
		}
		for (IASTNode c = node.getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			collectRange(c, include, range);
		}
	}

	public int getStartPosition()
	{
		if (startPosition >= 0)
		{
			return startPosition;
		}
		int[] range = computeRange();
		return range == null ? -1 : range[0];
	}

	public void setStartPosition(int start)
	{
		this.startPosition = start;
	}

	public int getLength()
	{
		if (length >= 0)
		{
			return length;
		}
		int[] range = computeRange();
		if (range == null)
		{
			return 0;
		}
		return range[1] - getStartPosition();
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	/**
	 * Fixes the node's start position to that of its first token, so it no longer follows the
	 * subtree.
	 */
	public void setSourceRange()
	{
		int[] range = computeRange();
		if (range != null)
		{
			startPosition = range[0];
		}
	}

	public int getStartOffset()
	{
		return getStartPosition() - 1;
	}

	public int getEndOffset()
	{
		return getStartOffset() + getLength();
	}

	// ---- containment --------------------------------------------------------------------

	public ICompilationUnit getCompilationUnit()
	{
		IASTNode node = this;
		while (node != null)
		{
			if (node instanceof ICompilationUnit)
			{
				return (ICompilationUnit)node;
			}
			node = node.getParent();
		}
		return null;
	}

	public IStatement getContainingStatement()
	{
		IASTNode node = getParent();
		while (node != null)
		{
			if (node instanceof IStatement)
			{
				return (IStatement)node;
			}
			node = node.getParent();
		}
		return null;
	}

	public IASTNode getContainingOutlineNode()
	{
		IASTNode node = this;
		while (node != null && !(node instanceof ICompilationUnit))
		{
			if (node instanceof ISymbolDeclaration || node instanceof IBlockStatement)
			{
				return node;
			}
			node = node.getParent();
		}
		return null;
	}

	public IScope getContainingScope()
	{
		return getContainingScope(IScope.VARIABLE_SCOPE.intValue());
	}

	/**
	 * Asks each enclosing statement, from the nearest, for a scope of the type.
	 */
	public IScope getContainingScope(int scopeType)
	{
		IASTNode node = getParent();
		while (node != null)
		{
			if (node instanceof IStatement)
			{
				IScope scope = ((IStatement)node).getScope(scopeType);
				if (scope != null)
				{
					return scope;
				}
			}
			node = node.getParent();
		}
		return null;
	}

	public boolean isStatement()
	{
		return this instanceof IStatement;
	}

	/**
	 * A block whose first and last tokens are on different lines.
	 */
	public boolean isFoldingBlock()
	{
		if (!(this instanceof IBlockStatement))
		{
			return false;
		}
		IASTNode first = getFirstChildRealToken();
		IASTNode last = getLastRealToken();
		return first != null && last != null && last.getLine() > first.getLine();
	}

	/**
	 * The comments before the node's first token, nearest first; stops at the first hidden token
	 * that is not white space or a comment.
	 */
	public CommentGroup getAttachedComments()
	{
		CommentGroup group = new CommentGroup();
		IASTNode first = getFirstChildRealToken();
		IASTToken hidden = first != null ? first.getHiddenPrevious() : null;
		while (hidden != null)
		{
			if (hidden.getType() == ML__COMMENT)
			{
				group.addComment(new Comment((Token)hidden));
			}
			else if (hidden.getType() != SL__COMMENT && ((Token)hidden).getText() != null && ((Token)hidden).getText().trim().length() > 0)
			{
				break;
			}
			hidden = hidden.getHiddenPrevious();
		}
		return group;
	}

	public String toCode()
	{
		StringBuilder sb = new StringBuilder();
		appendCode(this, sb);
		return sb.toString();
	}

	private static void appendCode(IASTNode node, StringBuilder sb)
	{
		if (node.getTokenStart() > 0 && node.getText() != null)
		{
			if (sb.length() > 0)
			{
				sb.append(' ');
			}
			sb.append(node.getText());
		}
		for (IASTNode c = node.getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			appendCode(c, sb);
		}
	}

	// ---- visiting -----------------------------------------------------------------------

	public void accept(ASTVisitor visitor)
	{
		if (visitor.done)
		{
			return;
		}
		if (visitor.visit(this))
		{
			acceptChildren(visitor, this);
		}
	}

	/**
	 * Visits the children of the node in order until the visitor is done.
	 */
	protected void acceptChildren(ASTVisitor visitor, IASTNode node)
	{
		IASTNode child = node.getFirstChild1();
		while (child != null && !visitor.done)
		{
			IASTNode next = child.getNextSibling1();
			child.accept(visitor);
			child = next;
		}
	}
}
