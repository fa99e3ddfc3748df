/*
 * Computes the effective damage region for a dirty-region context, meaning the span of document
 * text to re-examine after an insertion or removal, and stores it in
 * context.effectiveDamageRegion. For an insertion the span runs from the dirty statement to the
 * next statement. When the insertion falls inside a block but outside the block's own tokens, the
 * span narrows to the gap between the healthy statements on either side. For a removal the span
 * runs from the end of the previous healthy statement to the next healthy statement, or to the
 * document end, and the old AST balance is recomputed. Each path records a DamageSummaryStatus
 * value in the context.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IStatement;

import org.eclipse.jface.text.Region;

/**
 * Optimized effective damage.
 */
public class OptimizedEffectiveDamage implements IDamageRegionComputer

{

	/**
	 * Reads the dirty statement, action type, offset, length and text from the context and writes
	 * back status, healthy neighbours, possibly moved remove statements and the region; statement
	 * starts are one-based, so one is subtracted to get document offsets.
	 */
	@Override
	public void compute(ABLDirtyRegionContext context)
	{

		/* Initially set the effective damage offset and length to those of the dirty
		/* statement.
		*/
		int startpos = context.dirtyStatement.getStartPosition() - 1;
		int length = context.dirtyStatement.getLength();

		if (context.getType() == "__insert")
		{
			// Status 1 later selects the plain dirty-to-next-statement extent; the block branch
			// below overwrites it with 3 or 2.
			context.DamageSummaryStatus = ABLDirtyRegionContext.InsertInStatement;

			/* The insertion is inside a block statement but not within the block
			/* statement's own tokens: locate the healthy statements around the
			/* insertion point within the block.
			*/
			if (context.dirtyStatement instanceof IBlockStatement && !context.isStatementParticipant(context.getOffset(), context.dirtyStatement))
			{
				context.DamageSummaryStatus = ABLDirtyRegionContext.InsertWhitespaceInBlock;
				// In this case the damage starts at the inserted text itself instead of at the
				// dirty statement.
				startpos = context.getOffset();
				length = context.getLength();
				context.nextHealthyStatement = context.getNextStatementAtPosition((IBlockStatement)context.dirtyStatement, startpos, true);
				context.prevHealthyStatement = context.getPrevStatementAtPosition((IBlockStatement)context.dirtyStatement, startpos, true);

				/* If the only change was whitespace, damage can stop there.
				*/
				if (!context.isWhitespace(context.getText()))
				{
					// Status 2 is set only for non-whitespace text, so a whitespace-only insertion
					// keeps status 3 and the inserted range as its region.
					context.DamageSummaryStatus = ABLDirtyRegionContext.InsertInBlock;
					if (context.nextHealthyStatement != null && context.prevHealthyStatement != null)
					{
						/* Limit the damage to the text between the previous and the next
						/* healthy statement.
						*/
						int prevStmtEnd = context.prevHealthyStatement.getStartPosition() + context.prevHealthyStatement.getLength();
						// Example: a previous statement starting at 10 with length 5 gives
						// prevStmtEnd 15; an insertion at offset 12 moves the start back to 9,
						// that statement's own offset, while one at 20 starts just after it at 16.
						if (startpos <= prevStmtEnd)
							startpos = context.prevHealthyStatement.getStartPosition() - 1;
						else
							startpos = prevStmtEnd + 1;

						// The length runs up to just before the next healthy statement's adjusted
						// start.
						length = context.offsetAdjusted(context.nextHealthyStatement.getStartPosition()) - 1 - startpos;
					}

				}
			}

			// Reached only when the block-gap case above did not apply, so the span runs from the
			// dirty statement to the following statement.
			if (context.DamageSummaryStatus == ABLDirtyRegionContext.InsertInStatement)
			{
				// For statement type END__STATEMENT the next statement is taken after the parent block
				// instead of after the statement itself.
				if (context.dirtyStatement.getStatementType() == ProgressParserTokenTypes.END__STATEMENT)
					context.nextHealthyStatement = context.dirtyStatement.getParentBlock().getNextStatement();
				else
					context.nextHealthyStatement = context.dirtyStatement.getNextStatement();

				// With no following statement, the span ends at the dirty statement's own adjusted
				// end.
				if (context.nextHealthyStatement != null)
					length = context.offsetAdjusted(context.nextHealthyStatement.getStartPosition()) - 1 - startpos;
				else
					length = context.offsetAdjusted(context.dirtyStatement.getStartPosition()) + context.dirtyStatement.getLength() - 1 - startpos;

			}

		}
		else
		{

			/* __remove action
			*/
			if (context.startRemoveStatement == context.endRemoveStatement)
			{

				/* Here the start statement and end statement are the same.  If
				/* the statement is a block statement, find the healthy statements
				/* around the removed range within the block.
				*/
				context.DamageSummaryStatus = ABLDirtyRegionContext.RemoveInSingleStatement;
				// A non-block statement keeps status 13; a block sets 12 and looks for its next
				// inner statement after the end of the removed range.
				if (context.endRemoveStatement instanceof IBlockStatement)
				{
					context.DamageSummaryStatus = ABLDirtyRegionContext.RemoveInSingleBlock;
					context.nextHealthyStatement = context.getNextStatementAtPosition(
						(IBlockStatement)context.endRemoveStatement, context.getOffset() + context.getLength(), true);

					/* Here the removal started outside the statement's own tokens.
					*/
					if (!context.isStatementParticipant(context.getOffset(), context.startRemoveStatement))
					{
						IStatement startNext = context.getNextStatementAtPosition((IBlockStatement)context.endRemoveStatement, context.getOffset(), true);
						// If the same statement follows both ends of the removal, the removal lies
						// within one gap and gets status 10; otherwise 11, and the statement
						// before the removal start is recorded.
						if (startNext == context.nextHealthyStatement)
							context.DamageSummaryStatus = ABLDirtyRegionContext.RemoveWhitespaceInBlock;
						else
						{
							context.DamageSummaryStatus = ABLDirtyRegionContext.RemoveCompleteInSingleBlock;
							context.prevHealthyStatement = context.getPrevStatementAtPosition((IBlockStatement)context.startRemoveStatement, context.getOffset(), true);
						}
					}

				}

			}
			else
			{

				/* We get here when the damage spans multiple statements.  When removal began
				/* outside the tokens of the start block statement, the start statement is moved
				/* to the next statement at that position.  The same treatment applies to the end
				/* statement--we push back the end statement to the prior statement if necessary.
				*/
				context.DamageSummaryStatus = ABLDirtyRegionContext.RemoveMultipleStatements;
				// A start block entered from outside its tokens is replaced by its inner statement
				// after the removal start, and the one before that point becomes the previous
				// healthy statement.
				if (context.startRemoveStatement instanceof IBlockStatement)
				{
					if (!context.isStatementParticipant(context.getOffset(), context.startRemoveStatement))
					{
						context.prevHealthyStatement = context.getPrevStatementAtPosition((IBlockStatement)context.startRemoveStatement, context.getOffset(), true);
						context.startRemoveStatement = context.getNextStatementAtPosition((IBlockStatement)context.startRemoveStatement, context.getOffset(), true);
					}
				}

				// The end block is treated the same way in the other direction, using the
				// removal's end offset.
				if (context.endRemoveStatement instanceof IBlockStatement)
				{
					if (!context.isStatementParticipant(context.getOffset() + context.getLength(), context.endRemoveStatement))
					{
						context.nextHealthyStatement = context.getNextStatementAtPosition((IBlockStatement)context.endRemoveStatement, context.getOffset() + context.getLength(), true);
						context.endRemoveStatement = context.getPrevStatementAtPosition((IBlockStatement)context.endRemoveStatement, context.getOffset() + context.getLength(), true);
					}
				}
			}

			// startpos still holds the dirty statement's offset at this point, and it is used for
			// the previous-statement lookup below.
			if (context.prevHealthyStatement == null)
			{
				/* Back damage up to the statement before the start position in the
				/* parent block of the start statement.
				*/
				context.prevHealthyStatement = context.getPrevStatementAtPosition(context.startRemoveStatement.getParentBlock(), startpos, true);
				if (context.prevHealthyStatement != null)
				{
					// The first damaged statement becomes the one right after the previous healthy
					// statement.
					context.startRemoveStatement = context.prevHealthyStatement.getNextStatement();
				}

			}
			if (context.nextHealthyStatement == null)
			{
				/* Look up the next statement in the parent block of the end statement.
				/* If there is none, damage extends to the end of the document.
				*/
				context.nextHealthyStatement = context.getNextStatementAtPosition(context.endRemoveStatement.getParentBlock(), context.getOffset() + context.getLength(), true);
				// When a next statement is found, the last damaged statement becomes the one just
				// before it.
				if (context.nextHealthyStatement != null)
				{
					context.endRemoveStatement = context.nextHealthyStatement.getPreviousStatement();
				}
			}

			/* Set assigned effective damage start value.
			*/
			if (context.prevHealthyStatement != null)
				startpos = context.prevHealthyStatement.getStartPosition() - 1 + context.prevHealthyStatement.getLength();
			else
				startpos = context.startRemoveStatement.getStartPosition() - 1;

			/* Set assigned effective damage length value.
			*/
			if (context.nextHealthyStatement == null)
				length = context.fDocument.getLength() - startpos;
			else
				length = context.nextHealthyStatement.getStartPosition() - startpos - 1 - context.getLength();

			/* Recompute the old AST balance following the removal.
			*/
			context.computeOldASTBalance();

		}

		/* We set the computed effective region so it is accessible from the context reference.
		*/
		context.effectiveDamageRegion = new Region(startpos, length);

	}
}
