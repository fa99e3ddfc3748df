package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.ProposalCategory;

/**
 * Content assist computer for a specific topic.
 *
 */
public interface IContentAssistComputer
{
  /**
   * Add proposals of specific topic.
   *
   * @param context The {@link ContentAssistContext}
   * @param locator The {@link ProposalCategory}
   * @return -1 if no proposals were computed, otherwise 1
   */
  public int computeProposals(ContentAssistContext context, ProposalCategory locator);

}
