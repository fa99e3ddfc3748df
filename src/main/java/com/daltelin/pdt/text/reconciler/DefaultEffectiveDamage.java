/*
 * Computes the document region to reparse after an edit and writes it back into the given
 * ABLDirtyRegionContext. It starts from the dirty statement's own extent. For an insert it looks
 * at the dirty statement; for any other edit it looks at the statements where the removal starts
 * and ends. It then sets DamageSummaryStatus and either keeps a single statement or picks an
 * enclosing block. When a block is picked and its type is not COMPILATION__UNIT, the region grows to cover that
 * block and the block's previous and next statements become the healthy neighbours.
 */
package com.daltelin.pdt.text.reconciler;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IBlockStatement;

import org.eclipse.jface.text.Region;

public class DefaultEffectiveDamage implements IDamageRegionComputer {

	public DefaultEffectiveDamage() {}

	public void compute(ABLDirtyRegionContext drc) {
		
		IBlockStatement effectiveBlock = null;
		// The default region is the dirty statement shifted down by one: a statement starting at
		// 51 with length 10 gives Region(50, 10).
		int startpos = drc.dirtyStatement.getStartPosition() - 1;
		int length = drc.dirtyStatement.getLength();
		
		// The insert branch decides from the dirty statement alone. Every other edit type goes to
		// the removal branch below.
		if (drc.getType() == "__insert")
		{
			if (drc.dirtyStatement instanceof IBlockStatement)
			{
				// A block has three outcomes. An offset inside the block's participating text
				// gives status 19 and keeps the statement region. Whitespace text gives status 3
				// and records the next statement after the offset. Anything else gives status 20,
				// widens to the block, and moves dirtyStatement to the statement before the
				// offset.
				if (drc.isStatementParticipant(drc.getOffset(), drc.dirtyStatement))
				{
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlockBoundary;					
				}
				else if (drc.isWhitespace(drc.getText()))
				{
					drc.DamageSummaryStatus = ABLDirtyRegionContext.InsertWhitespaceInBlock;
					drc.nextHealthyStatement = drc.getNextStatementAtPosition((IBlockStatement)(drc.dirtyStatement), drc.getOffset(), false);
				}
				else {
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlock;
					effectiveBlock = (IBlockStatement)(drc.dirtyStatement);
					drc.dirtyStatement = drc.getPrevStatementAtPosition(effectiveBlock, drc.getOffset(), true);
				}
			}
			else
			{
				// A non-block statement of type END__STATEMENT keeps its own region; any other statement type
				// widens to its parent block.
				if (drc.dirtyStatement.getStatementType() == ProgressParserTokenTypes.END__STATEMENT)
				{
					// Insertions into this statement type need no resync of the parent.
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlockBoundary;
				}
				else
				{
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlock;
					effectiveBlock = drc.dirtyStatement.getParentBlock();
				}
			}
		}

		else
		{
			// If either end of the removal lies in a type-END__STATEMENT statement, the start statement is
			// used and no block is widened.
			if (drc.startRemoveStatement.getStatementType() == ProgressParserTokenTypes.END__STATEMENT ||
					drc.endRemoveStatement.getStatementType() == ProgressParserTokenTypes.END__STATEMENT)
			{
					// removals starting or ending in this statement type are not resynced
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlockBoundary;
					drc.dirtyStatement = drc.startRemoveStatement;
			}
			else
			{
			
			// there are 3 cases including the easy one
			if (drc.startRemoveStatement instanceof IBlockStatement)
			{				
				// A removal that starts in a block widens to that block only when it ends in the
				// same statement or in a direct child of it. Otherwise the start statement alone
				// is used.
				if (drc.isStatementParticipant(drc.getOffset(), drc.startRemoveStatement))
				{
					// removal intruded the header
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlockBoundary;
					drc.dirtyStatement = drc.startRemoveStatement;
				}
				else if (drc.startRemoveStatement == drc.endRemoveStatement || drc.startRemoveStatement == drc.endRemoveStatement.getParentBlock())
				{
					// edit did not touch the block's header, so the block is resynced
					effectiveBlock = (IBlockStatement)(drc.startRemoveStatement);
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlock;
				}
				else
				{
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlockBoundary;
					drc.dirtyStatement = drc.startRemoveStatement;					
				}				
			}
			else if (drc.endRemoveStatement instanceof IBlockStatement)
			{
				// This mirrors the case above with the block at the removal's end. In every
				// fallback, dirtyStatement still becomes the start statement.
				if (drc.isStatementParticipant(drc.getOffset(), drc.endRemoveStatement))
				{
					// removal intruded the header
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlockBoundary;
					drc.dirtyStatement = drc.startRemoveStatement;
				}
				else if (drc.startRemoveStatement == drc.endRemoveStatement || drc.endRemoveStatement == drc.startRemoveStatement.getParentBlock())
				{
					// edit did not touch the block's header, so the block is resynced
					effectiveBlock = (IBlockStatement)(drc.endRemoveStatement);
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlock;
				}
				else
				{
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlockBoundary;
					drc.dirtyStatement = drc.startRemoveStatement;					
				}			
			}
			else  // simple case; no block was interrupted
			{
				// When neither end is a block and both share one parent, the region widens to that
				// parent and DamageSummaryStatus is left as it was on entry. Different parents
				// keep the start statement.
				if (drc.startRemoveStatement.getParentBlock() == drc.endRemoveStatement.getParentBlock())
				{
					effectiveBlock = drc.startRemoveStatement.getParentBlock();					
				}
				else
				{
					drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlockBoundary;
					drc.dirtyStatement = drc.startRemoveStatement;
				}				
			}
		}		
		}

		if (effectiveBlock != null)
		{
			// A type-COMPILATION__UNIT block is not widened: the status becomes ChangeInBlockBoundary and the neighbours and region
			// keep their earlier values.
			if (effectiveBlock.getStatementType() != ProgressParserTokenTypes.COMPILATION__UNIT)
			{				
				// For example, a block starting at 200 with length 80 yields Region(199, 80),
				// bounded by its previous and next statements.
				drc.prevHealthyStatement = effectiveBlock.getPreviousStatement();
				drc.nextHealthyStatement = effectiveBlock.getNextStatement();
				startpos = effectiveBlock.getStartPosition() - 1;
				length = effectiveBlock.getLength();					
			}
			else
			{
				// this block type is not resynced through its children
				drc.DamageSummaryStatus = ABLDirtyRegionContext.ChangeInBlockBoundary;
			}
		}		

		// startpos and length were taken from the dirty statement on entry. A branch that only
		// reassigns dirtyStatement therefore still produces the region of the original statement.
		drc.effectiveDamageRegion = new Region(startpos, length);		
	}	
}
