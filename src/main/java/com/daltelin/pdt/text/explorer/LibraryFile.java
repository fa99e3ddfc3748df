/*
 * Presents one entry of a procedure library as a node in a workbench tree, giving the icon, label
 * and child list through the workbench adapter interface. Children are built lazily: the first
 * getChildren call on an entry of file type 10 opens the library's file, reads the compiled object
 * at the entry's offset, and turns its internal procedures and functions into LibraryMethod nodes,
 * keeping the main method's signature as well. Before that read, getLabel shows only the base
 * name; after it, the label also lists the main method's parameter types. dispose drops the entry,
 * which getName, getLabel, getImageDescriptor and hasChildren all read.
 */
package com.daltelin.pdt.text.explorer;

import com.daltelin.core.reflect.IInternalProcedure;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.core.reflect.LibraryEntry;
import com.daltelin.core.reflect.RCodeObject;
import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.util.BufferedRandomAccessFile;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.LibraryImages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class LibraryFile implements IAdaptable, IWorkbenchAdapter,
		ILibraryEntry {

	/**
	 * Source of the name, file type, offset and owning library; null after dispose.
	 */
	private LibraryEntry entry;

	/**
	 * Tree depth; LibraryDirectory.getChildren accepts this entry only when it equals the
	 * directory's level plus one.
	 */
	private int level = 0;

	/**
	 * Main method signature, null until createMethods gets that far; getLabel reads it.
	 */
	private IInternalProcedure signature;

	/**
	 * Null means not built yet; if opening or reading the compiled object throws before the list
	 * is created, it stays null and the next getChildren call tries again.
	 */
	private List methods = null;

	public LibraryFile(LibraryEntry entry, int level) {
		this.entry = entry;
		this.level = level;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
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
		// file type 10 is a compiled routine whose methods can be listed
		if ((methods == null)
				&& (entry.getFileType() == 10)) {
			// Failures are logged, not thrown, so the tree gets an empty array instead of an
			// error.
			try {
				createMethods();
			} catch (IOException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			} catch (RCodeReadException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}
		if (methods != null) {
			return methods.toArray();
		} else {
			return new Object[0];
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object
	 * )
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		String ext = null;
		// Using "> 0" means a name starting with its only dot, such as ".p", has no extension;
		// "a.b.R" yields "R", which matches "r" regardless of case.
		if (entry.getName().lastIndexOf('.') > 0) {
			ext = entry.getName().substring(entry.getName().lastIndexOf('.') + 1);
		} else {
			ext = "";
		}

		if (ext.equalsIgnoreCase("r"))
			return LibraryImages.getImageDescriptor("icons/16/r_lib.gif");
		if (ext.equalsIgnoreCase("p"))
			return LibraryImages.getImageDescriptor("icons/16/procedures.gif");
		if (ext.equalsIgnoreCase("i"))
			return LibraryImages.getImageDescriptor("icons/16/i_lib.gif");
		if (ext.equalsIgnoreCase("w"))
			return LibraryImages.getImageDescriptor("icons/16/w_lib.gif");

		return LibraryImages.getImageDescriptor("icons/16/blank_file.gif");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		String name = null;
		StringBuffer lbl = new StringBuffer();

		name = entry.getName();

		// Backslashes count as separators only for finding the last one, so "lib\src\x.r" gives
		// "x.r".
		int i = name.replace('\\', '/').lastIndexOf("/");
		if (i >= 0)
			name = name.substring(i + 1);

		lbl.append(name);
		// A parameter with data type "INTEGER" and extent 3 shows as "integer[3]", so a label
		// could read "x.r (character, integer[3])".
		if (signature != null) {
			IParameter[] parameters = signature.getParameters();
			if (parameters.length > 0) {
				lbl.append(" (");
				for (int j = 0; j < parameters.length; j++) {
					lbl.append(parameters[j].getDataType().toLowerCase());
					if (parameters[j].getExtent() > 0) {
						lbl.append("[");
						lbl.append(parameters[j].getExtent());
						lbl.append("]");
					}
					if (j < parameters.length - 1)
						lbl.append(", ");
				}
				lbl.append(")");
			}
		}

		return lbl.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.model.IWorkbenchAdapter#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object o) {
		// True for type 10 before anything is read and even if the read later yields no methods,
		// so expanding can show an empty list.
		if (entry.getFileType() == 10)
			return true;
		else
			return false;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return entry.getName();
	}

	public void dispose() {
		entry = null;
	}

	private void createMethods() throws IOException,
			RCodeReadException {
		BufferedRandomAccessFile rfile = null;

		try {
			// The file is reopened read-only on each call; the inner finally disposes the compiled
			// object before the outer one closes the file.
			rfile = new BufferedRandomAccessFile(entry.getLibrary().getFile(),
					"r");
			RCodeObject rcode = null;
			try {
				rcode = new RCodeObject(rfile,
						entry.getOffset());
				// Procedures go first, then functions, each in the order the signature returns
				// them.
				methods = new ArrayList();
				for (IInternalProcedure procedure : rcode.getSignature()
						.getInternalProcedures()) {
					LibraryMethod method = new LibraryMethod(procedure);
					methods.add(method);
				}
				for (IInternalProcedure function : rcode.getSignature()
						.getInternalFunctions()) {
					LibraryMethod method = new LibraryMethod(function);
					methods.add(method);
				}
				signature = rcode.getSignature().getMainMethod();

			} finally {
				if (rcode != null)
					rcode.dispose();
			}

		} finally {
			if (rfile != null)
				rfile.close();
		}
	}

	/**
	 * Returns the view of the first reference on the active page with a matching id;
	 * getView(false) does not restore a view that has not been created yet.
	 */
	private IViewPart getViewByID(String viewID) {
		IViewReference[] references = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getViewReferences();
		for (int i = 0; i < references.length; i++) {
			if (references[i].getId().equals(viewID)) {
				return references[i].getView(false);
			}
		}
		return null;
	}

	/**
	 * Null after dispose.
	 */
	public LibraryEntry getEntry() {
		return this.entry;
	}

}
