package com.daltelin.pdt.text.editor.templates;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;

public class OETemplateProposal
extends 
TemplateProposal
implements Comparable, ICompletionProposalExtension4
{

    /**
     * @param template - the template being instantiated
     * @param context - the context in which the template should be evaluated
     * @param region - the region in which the template will be inserted/replaced
     * @param image - the image that will be displayed for this proposal
     */
    public OETemplateProposal(Template template,
                              TemplateContext context,
                              IRegion region,
                              Image image)
    {
        super(template, context, region, image);
    }

    /**
     * @param template
     * @param context
     * @param region
     * @param image
     * @param relevance
     */
    public OETemplateProposal(Template template,
                              TemplateContext context,
                              IRegion region,
                              Image image,
                              int relevance)
    {
        super(template, context, region, image, relevance);
    }

    public String toString()
    {
        return getTemplate().getName();
    }

    public int compareTo(Object o)
    {
        // Anything that is not a proposal of this type sorts before this one.
        int equals = -1;
        if(o instanceof OETemplateProposal)
        {
            equals = toString().compareTo(((OETemplateProposal)o).toString());
        }
        // Two distinct proposals with the same name are ordered by identity, so both are kept in
        // sorted sets and maps instead of being merged.
        if(equals == 0 && o != this)
        {
            int h1 = System.identityHashCode(this);
            int h2 = System.identityHashCode(o);
            equals = h1 < h2 ? -1 : (h1 == h2 ? 0 : 1);
        }
        return equals;
    }

    public boolean isAutoInsertable()
    {
        return getTemplate().isAutoInsertable();
    }
}
