package com.daltelin.core.metadata;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Lookup and creation of the types, procedures, packages and libraries known to a project's code
 * model.
 */
public interface ICodeModel extends ICodeElementInfo
{

	ITypeInfo getType( String className );

	/**
	 * Method getTypeForAbsolutePath.
	 * 
	 * @param absolutePath
	 * @return ITypeInfo
	 */
	ITypeInfo getTypeForAbsolutePath( String absolutePath );

	/**
	 * Resolves className relative to the compilation unit at cuRelativePath.
	 */
	ITypeInfo getType( String className, String cuRelativePath );

	List<ITypeInfo> getAllTypes();
	
	List<ITypeInfo> getTypesFromOTM();

	List<ITypeInfo> findAllTypes( String pattern );

	List<ITypeInfo> findAllOTMTypes( String pattern );

	List<ITypeInfo> findTypes( String pattern );

	/**
	 * @return the classes of the sources and of the object type model with this name, ignoring case
	 */
	List<ITypeInfo> findOOTypes( String typeName );
	
	ITypeInfo getType(String className, ICompilationUnit compilationUnit);

	List<IPackageInfo> getPackages();

	List<IPackageInfo> findPackages( String pattern );
	
	List<IPackageInfo> findOTMPackages( String pattern );

	IProcedureInfo getProcedure( String procedureName );

	/**
	 * Method getProcedureForAbsolutePath.
	 * 
	 * @param absolutePath
	 * @return IProcedureInfo
	 */
	IProcedureInfo getProcedureForAbsolutePath( String absolutePath );

	IProcedureInfo getProcedure( String procedureName, String cuRelativePath );

	List<IProcedureInfo> getAllProcedures();

	List<IProcedureInfo> findProcedures( String pattern );

	List<IProcedureFolderInfo> getProcedureFolders();

	List<IProcedureFolderInfo> findProcedureFolders( String pattern );

	boolean typeExists( String className );

	boolean isABLType( ITypeInfo type );

	/**
	 * True while the model is still being built, during which lookups may not yet see every type.
	 */
	boolean isModelBuilding();

	ILibraryInfo[] getLibraries();
	
	/**
	 * Creates a type for the given compilation unit.
	 * @return ITypeInfo newly created.
	 */
	ITypeInfo createType(ICompilationUnit compilationUnit, IPath locationPrefix);

	IProcedureInfo createProcedure(ICompilationUnit compilationUnit, IPath locationPrefix);
}
