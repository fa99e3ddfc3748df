/*
 * Abstract base for the folders of a library: class packages ("a.b") and procedure folders
 * ("src/util"). A folder stores only its library and its full name; its content is looked up in
 * the library on demand.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;
import com.daltelin.core.metadata.ILibraryInfo;

/**
 * Super class of PackageInfo and ProcedureFolderInfo.
 */
public abstract class CodeFolder implements ICodeFolderInfo
{
	private static final long serialVersionUID = 1L;

	private final ILibraryInfo library;

	private final String fullName;

	public CodeFolder(ILibraryInfo library, String fullName)
	{
		this.library = library;
		this.fullName = fullName == null ? "" : fullName;
	}

	public ILibraryInfo getLibrary()
	{
		return library;
	}

	public String getFullName()
	{
		return fullName;
	}

	/**
	 * @return the last segment of the full name, split at '.' or '/'.
	 */
	public String getName()
	{
		int index = Math.max(fullName.lastIndexOf('.'), fullName.lastIndexOf('/'));
		return index < 0 ? fullName : fullName.substring(index + 1);
	}

	public ICodeElementInfo getParent()
	{
		return library;
	}

	public ICodeElementInfo getAncestor(int type)
	{
		ICodeElementInfo element = getParent();
		while (element != null && element.getType() != type)
		{
			element = element.getParent();
		}
		return element;
	}
}
