package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.text.SharedImages;

import org.eclipse.swt.graphics.Image;

/**
 * CompletionProposal for data context elements.
 */
public class DataContextCompletionProposal extends CompletionProposal
{

	public final static String SELF_FIELD = "SELF_FIELD";
	public final static String BREAKBY_FIELD = "BREAKBY_FIELD";
	public final static String QUERY = "QUERY";

	private String contextName = null;

	/**
	 * Constructs a completion proposal for data context elements
	 * 
	 * @param replacementOffset
	 *            the offset of the text to be replaced
	 * @param length
	 *            the length of the text to be replaced
	 * @param hit
	 *            the element this proposal is built for
	 * @param contextName
	 *            the name of the data context
	 */
	public DataContextCompletionProposal(int replacementOffset, int length, Object hit,
			String contextName)
	{

		super(replacementOffset, length, hit);

		this.contextName = contextName;

	}

	public int getPriority()
	{
		// A fixed priority, the same value CreateComputer gives keyword proposals.
		return CompletionProposalComparator.PRIORITY_HIGHLY_RELEVANT;
	}

	public String getAdditionalProposalInfo()
	{

		return "";

	}

	public String getContextName()
	{

		return contextName;

	}

	/**
	 * The icon is chosen from the context name. A null or unknown name falls back to the default
	 * image.
	 */
	public Image getImage()
	{
		if (contextName != null)
		{
			if (contextName.equals(SELF_FIELD) || contextName.equals(BREAKBY_FIELD))
			{
				return SharedImages.IMAGE_FIELD;
			}
			if (contextName.equals(QUERY))
			{
				return SharedImages.IMAGE_QUERY;
			}

		}
		return super.getImage();
	}

}
