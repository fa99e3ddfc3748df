/*
 * Hides the "Variables" and "Widgets" section titles of the outline. Null and every other element
 * pass.
 */
package com.daltelin.pdt.text.views.outline;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This filter hides the variables and widgets sections of the outline
 */
public class OutlineVariableFilter extends ViewerFilter
{

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        return element == null || (!element.equals("Variables")
            && !element.equals("Widgets"));
    }

}
