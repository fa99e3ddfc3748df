/*
 * Describes one library: its names and paths, its kind, whether it is available, and the packages,
 * procedure folders and types it holds, with lookups of a procedure by folder and name and of a
 * package by name, optionally ignoring case.
 */
package com.daltelin.core.metadata;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface ILibraryInfo extends ICodeElementInfo
{
	
	public String getName();
	public String getFullName();
	public String getFullPath();
    
    public IPath getFullIPath();
	public LibraryType getLibraryType();
	public boolean isAvailable();
	public List<IPackageInfo> getPackages();
	public List<IProcedureFolderInfo> getProcedureFolders();
	public IProcedureInfo getProcedure(String folderName, String name);
    public List<ITypeInfo> getAllTypes();
    
    public static enum LibraryType
    { 
    	Builtin ,
    	Assembly ,
    	ProcedureLibrary ,
    	PathEntry }

	public ICodeContainerInfo getCodeContainer();

	public ICodeFolderInfo getCodeFolderInfoWrapper();

	public IPackageInfo findPackageInfo(String packageName, boolean ignoreCase);
}
