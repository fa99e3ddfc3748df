/*
 * An element of the object browser's type model: a library, package, type or member, whether it
 * comes from an assembly, a procedure library or a path entry.
 */
package com.daltelin.core.ooabl.model;

/**
 * An element of the object type model.
 */
public interface IElementInfo
{
	public String getName();

	public String getFullName();

	/**
	 * @return the id under which the element's documentation is found.
	 */
	public String getDocumentationId();

	/**
	 * @return the kind of the element as a number.
	 */
	public int getElementType();

	/**
	 * @return the kind of the element as a word for display.
	 */
	public String getElementTypeName();

	/**
	 * @return the library that holds the element.
	 */
	public ILibraryInfo getLibraryInfo();
}
