package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.text.SharedImages;

import org.eclipse.swt.graphics.Image;

/**
 * The index completion proposal.
 * 
 * @see com.daltelin.pdt.text.editor.contentassist.CompletionProposal
 */
public class IndexCompletionProposal extends CompletionProposal
{
  public IndexCompletionProposal(int replacementOffset, int length, Object hit)
  {
    super(replacementOffset, length, hit);
  }

  /**
   * @see com.daltelin.pdt.text.editor.contentassist.CompletionProposal#getPriority()
   */
  public int getPriority()
  {
    // Index proposals rank with the data-related proposals rather than with keywords.
    return CompletionProposalComparator.getDWPriority();
  }

  /**
   * No additional info to display for index completion proposal.
   * 
   * @return null
   */
  public String getAdditionalProposalInfo()
  {
    // Returning null shows no extra information popup for this proposal.
    return null;
  }

  public Image getImage()
  {
    return SharedImages.IMAGE_INDEX;
  }
}
