/*
 * Supplies how one assembly reference appears in the workbench tree: a fixed icon, a label built
 * from the reference's names, and no children or parent, so each reference shows as a leaf.
 */
package com.daltelin.pdt.text.adapter;

import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.pdt.project.AssemblyReference;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class AssemblyAdapter implements IWorkbenchAdapter {

	public AssemblyAdapter() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object o) {
		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		return SharedImages.getImageDescriptor("icons/16/assembly.gif"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		// The partial name is used first. When it is null, the same object is cast to
		// AssemblyReference to read the full name, so in that case the object must be of both
		// types.
		String name = ((IAssemblyReference)o).getPartialName();
        if (name == null)
        	name = ((AssemblyReference)o).getFullName();
		return name;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o) {
		return null;
	}

}
