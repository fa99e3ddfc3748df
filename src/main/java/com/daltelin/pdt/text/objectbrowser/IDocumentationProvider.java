package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.ooabl.model.ILibraryInfo;

/**
 * Interface to declare a documentation provider.
 * This interface will declare the type of information that needs to be displayed.
 */
public interface IDocumentationProvider {
	
	/**
	 * Returns true if the documentation is supported for this object type.
	 * @param objectType
	 */
	public boolean isDocumentationSource (ILibraryInfo.Type  objectType);
	/**
	 * Sets the current object for which the documentation needs to be provided.
	 * 
	 * @param libraryPath
	 * @param element
	 */
	public void setElement(String libraryPath, String element);
	
	/**
	 * Returns the information associated with the current element.
	 * @param elementType
	 * @param signature
	 */
	public IDocumentationInfo getDocumentationInfo (int elementType, String signature);

}
