package com.daltelin.pdt.text.explorer;

import com.daltelin.pdt.project.LibraryImages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class LibraryDirectory implements IAdaptable, IWorkbenchAdapter,
		ILibraryEntry {
	String name = null;

	int dirlevel = 0;
	ProcedureLibrary library = null;

	public LibraryDirectory(ProcedureLibrary library, String directoryName,
			int level) {
		name = directoryName;
		dirlevel = level;

		this.library = library;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Returns itself for IWorkbenchAdapter or any supertype of it, and null for every other
		// adapter type.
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
		List childs = new ArrayList();

		Object child;

		// Scans every entry of the library on each call, so cost grows with the library size
		// rather than the child count.
		Iterator i = library.getDirList().values().iterator();
		while (i.hasNext()) {
			child = i.next();
			if (child instanceof ILibraryEntry) {
				ILibraryEntry entry = (ILibraryEntry) child;

				// A child is any entry exactly one level deeper whose name, with backslashes read
				// as "/", starts with this directory's name followed by "/", so "src" accepts
				// "src/x" and "src\x" but not "srcold/x".
				if ((entry.getLevel() == dirlevel + 1)
						&& (entry.getName().replace('\\', '/').startsWith(name.endsWith("/") ? name
								: name + "/"))) {
					childs.add(child);
				}
			}

		}
		return childs.toArray();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object
	 * )
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		return LibraryImages.getImageDescriptor("icons/16/dir_lib.gif");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		// Label is the last "/" segment; "a/b/c" shows "c", and a name ending in "/" yields the
		// part before it.
		String[] fpath = name.split("/");
		return fpath[fpath.length - 1];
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
	 * @see com.daltelin.pdt.text.explorer.ILibraryEntry#getName()
	 */
	public String getName() {
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.text.explorer.ILibraryEntry#getLevel()
	 */
	public int getLevel() {
		return dirlevel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.text.explorer.ILibraryEntry#dispose()
	 */
	public void dispose() {
		// After dispose, getChildren fails because library is no longer set.
		library = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.model.IWorkbenchAdapter#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object o) {
		// Always reports children so the tree shows an expander, even when getChildren returns an
		// empty array.
		return true;
	}

}
