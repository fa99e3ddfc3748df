/*
 * The comments attached to a node, nearest first.
 */
package com.daltelin.pdt.core.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of comments.
 */
public class CommentGroup extends ASTNode
{
	private static final long serialVersionUID = 1L;

	private final List<Comment> comments = new ArrayList<Comment>();

	public List<Comment> getComments()
	{
		return comments;
	}

	public void addComment(Comment comment)
	{
		comments.add(comment);
	}
}
