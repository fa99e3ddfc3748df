/*
 * Supplies the property sheet for one procedure library with four read-only values: file name,
 * size, location and code page. The descriptor classes double as ids, and getPropertyValue picks a
 * branch by comparing the id with each class literal. Every branch treats the library's name as a
 * file path.
 */
package com.daltelin.pdt.text.adapter;

import com.daltelin.core.reflect.LibraryReadException;
import com.daltelin.core.reflect.ProgressLibrary;
import com.daltelin.pdt.text.explorer.ProcedureLibrary;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class PLPropertySource implements IPropertySource {

	/**
	 * Built once in the constructor; every call to getPropertyDescriptors returns this same array.
	 */
	private IPropertyDescriptor[] descriptors;
	private ProcedureLibrary library;
	
	public PLPropertySource(ProcedureLibrary library) {
		this.library = library;
		descriptors = new IPropertyDescriptor[] {
				new PLNameProperty(),
				new PLSizeProperty(),
				new PLLocationProperty(),
				new PLCodePageProperty()
		};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object id) {
		if (id.equals(PLNameProperty.class)) {
			IPath path = new Path(library.getName());
			// Keeps only the last path segment; for example, a name "libs/app.pl" gives "app.pl".
			return path.lastSegment(); 
		}
		else if (id.equals(PLSizeProperty.class)) {
			File f = new File(library.getName());
			// The size is the file length in bytes, as decimal text. A missing file reports "0"
			// rather than failing.
			if (f.exists())
			  return String.valueOf(f.length());
			return "0"; //$NON-NLS-1$
		}
		else if (id.equals(PLLocationProperty.class)) {
			return library.getName();
		}
		else if (id.equals(PLCodePageProperty.class)) {
			String codepage = null;
			File f = new File(library.getName());
			// The code page stays null when the file is absent or when opening or reading it
			// throws. The finally block closes the library whenever it was created, even if open
			// failed.
			if (f.exists()) {
				ProgressLibrary pl = null;
				try {
					pl = new ProgressLibrary(f);
				    pl.open();
				    codepage = pl.getCodePage();				
				}
				catch (IOException e) {}
				catch (LibraryReadException e) {}
				finally {
					if (pl != null) pl.close();
				}
			}
			return codepage;
		}
		// An id that matches none of the four descriptor classes gives null.
		return null;		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
	 */
	public boolean isPropertySet(Object id) {
		// This always returns false, and the reset and set methods do nothing, so every value is
		// read-only.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
	public void setPropertyValue(Object id, Object value) {
	}

}
