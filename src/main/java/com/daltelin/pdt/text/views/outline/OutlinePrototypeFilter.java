package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.ast.CallableDeclaration;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides callable declarations that are prototypes, along with the "Function Prototypes" section
 * title. Every other element, including non-prototype callables and other strings, stays visible.
 */
public class OutlinePrototypeFilter extends ViewerFilter
{

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        if (element instanceof CallableDeclaration)
        {
            return !((CallableDeclaration)element).isPrototype();
        }
        else
        {
            return !"Function Prototypes".equals(element);
        }
    }

}
