/*
 * A library of the object type model: the built-in types, a .NET assembly, a procedure library,
 * a path entry of r-code files, or a dynamically loaded set of types.
 */
package com.daltelin.core.ooabl.model;

import com.daltelin.core.otm.DotNetVersion;

/**
 * A library of types.
 */
public interface ILibraryInfo extends IElementInfo
{
	/**
	 * The kinds of library.
	 */
	public static enum Type
	{
		BUILTIN,
		ASSEMBLY,
		PROCEDURE_LIBRARY,
		PATH_ENTRY,
		DYNAMIC
	}

	public Type getLibraryType();

	/**
	 * @return the absolute path of the library file or folder.
	 */
	public String getFullPathName();

	public boolean isAssembly();

	public boolean isPath();

	public boolean isProcedureLibrary();

	public boolean isBuiltIn();

	public boolean isAvailable();

	/**
	 * @return <code>true</code> for a library shipped with the language runtime.
	 */
	public boolean isProgressProvidedLibrary();

	public IPackageInfo[] getPackages();

	public ITypeInfo[] getTypes();

	public ITypeInfo[] getTypes(String packageName);

	/**
	 * @return the .NET runtime an assembly is built for.
	 */
	public DotNetVersion getDotNetVersion();
}
