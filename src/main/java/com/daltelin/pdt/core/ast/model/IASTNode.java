/*
 * A node of the ABL syntax tree: an ANTLR tree node with parent and previous-sibling links,
 * typed child lookups, source positions and the visitor entry point.
 */
package com.daltelin.pdt.core.ast.model;

import antlr.collections.AST;

import com.daltelin.pdt.core.ast.CommentGroup;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.List;

/**
 * A node of the syntax tree of a parsed ABL source.
 */
public interface IASTNode extends IASTToken, AST
{
	/** @return the parent node, null for the root */
	IASTNode getParent();

	void setParent(IASTNode parent);

	/** @return the previous sibling, null for a first child */
	IASTNode getPrevSibling();

	void setPrevSibling(IASTNode node);

	/** @return the first child as a node, or null */
	IASTNode getFirstChild1();

	/** @return the next sibling as a node, or null */
	IASTNode getNextSibling1();

	void setNextSibling1(IASTNode node);

	/** @return the direct children in order */
	List<IASTNode> getChildren();

	/** @return the first node of the given type below this one (depth first), or null */
	IASTNode getChild(int type);

	/** @return the first direct child of the given type, or null */
	IASTNode getChildFirstLevel(int type);

	/** @return the name this node stands for; its text unless a subclass knows better */
	String getName();

	/** @return the 1-based start offset of the source range the node covers */
	int getStartPosition();

	void setStartPosition(int start);

	/** @return the length of the source range the node covers */
	int getLength();

	void setLength(int length);

	/** @return the 0-based document offset of the node's start (the start position less one) */
	int getStartOffset();

	/** @return the 0-based document offset just after the node (start offset plus length) */
	int getEndOffset();

	/** @return the first node of this subtree that has a lexer token, or null */
	IASTNode getFirstChildRealToken();

	/**
	 * @return the last node that has a lexer token in this subtree and the subtrees of the siblings
	 *         after it (of a block's first child, the block's last token), or null
	 */
	IASTNode getLastChildRealToken();

	/** @return whether the node was read from the main source, not an include */
	boolean isTokenInMainFile();

	/** @return whether the node lies in a preprocessor branch that is not active */
	boolean isPPInactive();

	/** @return the compilation unit at the root of the tree */
	ICompilationUnit getCompilationUnit();

	/** @return the nearest statement above this node; for a statement, the one that holds it */
	IStatement getContainingStatement();

	/** @return the nearest statement or declaration above this node shown in the outline */
	IASTNode getContainingOutlineNode();

	/** @return the variable scope enclosing this node */
	IScope getContainingScope();

	/** @return the scope of the given type enclosing this node */
	IScope getContainingScope(int scopeType);

	/** @return whether this node is a statement */
	boolean isStatement();

	/** @return whether this node is a block that can be folded in the editor */
	boolean isFoldingBlock();

	/** @return the comments just before this node, or null */
	CommentGroup getAttachedComments();

	/** @return the source text of this subtree, tokens separated by single spaces */
	String toCode();

	void accept(ASTVisitor visitor);
}
