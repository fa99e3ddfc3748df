/*
 * A folder of the code model that groups types or procedures.
 */
package com.daltelin.core.metadata;

/**
 * A folder of the code model that groups types or procedures.
 */
public interface ICodeFolderInfo extends ICodeElementInfo
{

	public String getName();

	public String getFullName();

	public ILibraryInfo getLibrary();

	/**
	 * @return <code>true</code> for a class package, <code>false</code> for a procedure folder.
	 */
	public boolean isClassPackage();
}
