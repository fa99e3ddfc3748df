/*
 * Finds the node of a tree that covers a range of the source (1-based offsets): the deepest node
 * whose source range holds the whole range, or the token itself; a hidden token (comment) that
 * holds it when hidden tokens are searched. Without searching sub nodes it stops at an identifier
 * rather than at the name token below it.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;

/**
 * Visitor locating the node at an offset.
 */
public class VisitorNodeFinder extends ASTVisitor
{
	private final int offset;

	private final int length;

	private final boolean searchHidden;

	private final boolean searchSubNodes;

	private IASTToken coveringNode;

	public VisitorNodeFinder(int offset, int length, boolean searchHidden, boolean searchSubNodes)
	{
		this.offset = offset;
		this.length = length;
		this.searchHidden = searchHidden;
		this.searchSubNodes = searchSubNodes;
	}

	@Override
	public boolean visit(CompilationUnit node)
	{
		search(node);
		done = true;
		return false;
	}

	private boolean covers(int start, int len)
	{
		return start > 0 && start <= offset && offset + length <= start + len;
	}

	private void search(IASTNode node)
	{
		for (IASTNode c = node.getFirstChild1(); c != null; c = c.getNextSibling1())
		{
			if (!c.isTokenInMainFile() || c.getType() == ProgressParserTokenTypes.FILE__REF)
			{
				continue;
			}
			if (searchHidden)
			{
				for (IASTToken h = c.getFirstChildRealToken() != null ? c.getFirstChildRealToken().getHiddenPrevious() : null; h != null; h = h.getHiddenPrevious())
				{
					if (covers(h.getTokenStart(), h.getTokenLength()))
					{
						coveringNode = h;
						return;
					}
				}
			}
			if (covers(c.getStartPosition(), c.getLength()))
			{
				coveringNode = c;
				if (searchSubNodes || !(c instanceof Identifier))
				{
					search(c);
				}
				return;
			}
		}
	}

	/** @return the covering node or token, or null */
	public IASTToken getCoveringNode()
	{
		return coveringNode;
	}
}
