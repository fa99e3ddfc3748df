/*
 * Presents a project's referenced-assemblies node in the tree. It has a fixed icon and label,
 * lists the project's assembly references as its children, and gives the project as its parent.
 */
package com.daltelin.pdt.text.adapter;

import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.explorer.ProjectAssemblies;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class ProjectAssembliesAdapter implements IWorkbenchAdapter {

	public ProjectAssembliesAdapter() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		return SharedImages.getImageDescriptor("icons/16/assemblies.gif"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		return "Referenced Assemblies"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object o) {
		ProjectAssemblies assemblies = (ProjectAssemblies)o;
		// The object must be a ProjectAssemblies. Children are read from its OEProject on every
		// call, so the tree shows the references current at that moment.
		return assemblies.getOEProject().getAssemblyReferences();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o) {
		ProjectAssemblies assemblies = (ProjectAssemblies)o;
		// The parent is the project returned by the OEProject, which links this node back up the
		// tree.
		return assemblies.getOEProject().getProject();
	}

}
