package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.text.SharedImages;

import org.eclipse.swt.graphics.Image;

/**
 * Completion proposal for frame widget name proposal
 */
public class WidgetCompletionProposal extends CompletionProposal
{

    /** frame derived widget */
    public static final int FRAME_TYPE      = 0;
    /** widget pool */
    public static final int WIDGETPOOL_TYPE = 1;
    /** browse object */
    public static final int BROWSE_TYPE     = 2;
    /** query object */
    public static final int QUERY_TYPE      = 3;

    private int             type            = -1;

    public WidgetCompletionProposal(int replacementOffset, int length, Object proposal, int type)
    {
        super(replacementOffset, length, proposal);

        this.type = type;

    }

    /**
     * Widget proposal has the largest priority among all others
     */
    @Override
    public int getPriority()
    {
        // Fixed value 1000 so widget names sort ahead of every other proposal.
        return CompletionProposalComparator.PRIORITY_HIGHLY_RELEVANT;
    }

    @Override
    public String getAdditionalProposalInfo()
    {
        // No additional information popup is shown for widget names.
        return null;
    }

    @Override
    public Image getImage()
    {
        // Any type other than FRAME_TYPE falls back to the widget pool icon, including
        // BROWSE_TYPE, QUERY_TYPE and the unset value -1.
        if (type == FRAME_TYPE)
        {
            return SharedImages.IMAGE_FRAME;
        }
        else if (type == WIDGETPOOL_TYPE)
        {
            return SharedImages.IMAGE_WIDGETPOOL;
        }

        // default icon
        return SharedImages.IMAGE_WIDGETPOOL;
    }

    /**
     * Get the widget proposal type
     * 
     * @return int type, default is -1
     */
    public int getType()
    {
        return type;
    }

}
