/*
 * Wraps one internal procedure or function of a compiled signature as a leaf node in the workbench
 * tree; LibraryFile creates one per procedure and function when its children are first requested.
 * The label is the procedure's name followed by its parameter types.
 */
package com.daltelin.pdt.text.explorer;

import com.daltelin.core.reflect.IInternalProcedure;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.project.LibraryImages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Class represents internal method, function, definition inside compiled
 * library. Used to browse libraries.
 */
public class LibraryMethod implements IAdaptable, IWorkbenchAdapter {
	/**
	 * Only getLabel reads it.
	 */
	private IInternalProcedure procedure = null;

	public LibraryMethod(IInternalProcedure procedure) {
		this.procedure = procedure;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// Returns this when the requested type is IWorkbenchAdapter or one of its supertypes, such
		// as Object.
		if (adapter.isAssignableFrom(IWorkbenchAdapter.class)) {
			return this;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object o) {
		// Always empty, matching hasChildren returning false.
		return new Object[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object
	 * )
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		// Same icon LibraryFile uses for ".p" files.
		return LibraryImages.getImageDescriptor("icons/16/procedures.gif");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		StringBuffer lbl = new StringBuffer();
		lbl.append(procedure.getName());
		IParameter[] parameters = procedure.getParameters();
		// With no parameters the label is just the name; otherwise, for example, "getCustomer
		// (character, integer[2])", with types lowercased and extents above zero in brackets.
		if (parameters.length > 0) {
			lbl.append(" (");
			for (int i = 0; i < parameters.length; i++) {
				lbl.append(parameters[i].getDataType().toLowerCase());
				if (parameters[i].getExtent() > 0) {
					lbl.append("[");
					lbl.append(parameters[i].getExtent());
					lbl.append("]");
				}
				if (i < parameters.length - 1)
					lbl.append(", ");
			}
			lbl.append(")");
		}

		return lbl.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o) {
		// No parent link is kept, so the tree cannot walk upward from a method.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.model.IWorkbenchAdapter#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object o) {
		return false;
	}

}
