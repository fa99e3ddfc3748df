/*
 * Helper checks shared by formatters. One decides whether an AST node starts inside a selected
 * region. One decides whether anything other than whitespace lies between two nodes. One decides
 * whether a variable declaration's name and AS tokens sit on one line with nothing but whitespace
 * between them.
 */
package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTNode;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public abstract class AbstractDocumentFormatter
{
	/**
	 * A null selection or one shorter than one character accepts every node. Otherwise both ends
	 * are inclusive: offset 10 and length 5 accept start positions 10 through 15.
	 */
	protected boolean testRegion(IRegion textSelection, IASTNode node)
	{
		// if no selection or selection length less than 1 then return true
		if (textSelection == null)
		{
			return true; // process entire document
		}
		else if (textSelection.getLength() < 1)
			return true;
		else if (node.getStartPosition() >= textSelection.getOffset()
				&& node.getStartPosition() <= textSelection.getOffset() + textSelection.getLength())
		{
			return true;
		}
		else
			return false;
	}

	protected boolean testForComment(IASTNode first, IASTNode second, IDocument doc)
	{
		try
		{
			// The code subtracts one from each node start to get a document offset. The gap runs
			// from just past the first node to the start of the second: first start 5 and length 3
			// give offset 7, and second start 11 gives length 10 - 7 = 3.
			int offset = first.getStartPosition() - 1;
			offset += first.getLength();
			int length = second.getStartPosition() - 1;
			length -= offset;
			String spanThis = doc.get(offset, length);
			if (DocumentUtilities.isWhitespace(spanThis))
			{
				return false;
			}
			else
				return true;
		}
		catch (BadLocationException e)
		{
			// A failed read returns true, the same answer as finding text between the nodes.
			return true;
		}
	}

	protected boolean testContinuousToken(VariableDeclarationStatement declaration, IDocument doc)
	{
		IASTNode as = declaration.getChildFirstLevel(ProgressParserTokenTypes.AS);
		IASTNode name = declaration.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);

		// Any non-whitespace text between the two tokens means they are not continuous, so the
		// line check is skipped.
		if (testForComment(name, as, doc))
			return false;

		// now see if there is a newline in the string between token1 & token 2
		try
		{
			// The tokens are continuous only when both offsets fall on the same document line; a
			// bad location returns false.
			if (doc.getLineOfOffset(as.getStartPosition() - 1) == doc.getLineOfOffset(name.getStartPosition() - 1))
			{
				return true;
			}
			else
				return false;
		}
		catch (BadLocationException e)
		{
			return false;
		}
	}
}
