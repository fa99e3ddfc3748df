/*
 * Hands out a new ProjectAssembliesAdapter when asked for IWorkbenchAdapter, and null for any
 * other type.
 */
package com.daltelin.pdt.text.adapter;

import com.daltelin.pdt.project.AssemblyReference;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Factory class for creating adaptors
 *
 */
public class ProjectAssembliesAdapterFactory implements IAdapterFactory {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
     *      java.lang.Class)
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adapterType == IWorkbenchAdapter.class)
            return new ProjectAssembliesAdapter();
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class[] getAdapterList() {
        // Reports AssemblyReference as its adapter type, while getAdapter answers only
        // IWorkbenchAdapter requests.
        return new Class[] { AssemblyReference.class };
    }
}
