/*
 * Hands out adapters for assembly references. A request for IWorkbenchAdapter gets a tree adapter,
 * a request for IPropertySource gets a property source that wraps the reference, and any other
 * type gets null.
 */
package com.daltelin.pdt.text.adapter;

import com.daltelin.core.runtime.IAssemblyReference;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Factory class for creating adaptors
 *
 */
public class AssemblyAdapterFactory implements IAdapterFactory {

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // Adapter types are compared by identity, and a new adapter is built on every request
        // rather than cached.
        if (adapterType == IWorkbenchAdapter.class)
            return new AssemblyAdapter();
        else if (adapterType == IPropertySource.class)
            return new AssemblyPropertySource((IAssemblyReference)adaptableObject);
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class[] getAdapterList() {
        return new Class[] { IWorkbenchAdapter.class, IPropertySource.class };
    }
}
