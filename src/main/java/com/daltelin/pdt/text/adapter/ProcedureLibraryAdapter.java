package com.daltelin.pdt.text.adapter;

import com.daltelin.pdt.text.explorer.ProcedureLibrary;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Workbench adapter for procedure libraries: the label, icon and entries come from the
 * ProcedureLibrary itself.
 */
public class ProcedureLibraryAdapter implements IWorkbenchAdapter {

	public ProcedureLibraryAdapter() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object o) {
		return ((ProcedureLibrary) o).getChildren(o);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		return ((ProcedureLibrary) object).getImageDescriptor(object);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		return ((ProcedureLibrary) o).getLabel(o);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o) {
		return null;
	}
}
