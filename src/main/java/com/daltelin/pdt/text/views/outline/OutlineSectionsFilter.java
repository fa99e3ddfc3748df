/*
 * Hides the outline's section title strings, such as "Methods", "Procedures" and "Triggers". It
 * compares each element against the titles with equals, and lets null and every other element
 * through.
 */
package com.daltelin.pdt.text.views.outline;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This filter hides the section title elements of the outline.
 */
public class OutlineSectionsFilter extends ViewerFilter
{

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        // Uses element.equals, so AST nodes are compared against the titles through their own
        // equals method.
        return element == null || ((!element.equals("Methods")
            && !element.equals("Function Prototypes")
            && !element.equals("Function Implementation")
            && !element.equals("Procedures")
            && !element.equals("Triggers"))
            && !element.equals("Code Sections"));
    }

}
