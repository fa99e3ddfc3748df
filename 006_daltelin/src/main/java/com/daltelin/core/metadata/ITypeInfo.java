/*
 * Declares the queries a type description answers for an ABL class or interface: its modifiers and
 * resolution state, package and imported packages, supertype and interfaces, and its members and
 * data declarations. It also covers generic arguments and array rank. Members come back as arrays
 * of the matching info interfaces, and resolveType looks up another ITypeInfo by name.
 */
package com.daltelin.core.metadata;

public interface ITypeInfo extends ICodeContainerInfo {
	
	public boolean isInterface();
	
	public boolean isFinal();
	
	public boolean isSerializable();
	
	public boolean isAbstract();
	
	public boolean isResolved();
	
	public String getPackageName();
	
	/**
	 * Gets an array of package names for which ABL 'USING' statement exists in this type.
	 * 
	 * @return array of package names imported
	 */
	public String[] getImportedPackages();
	
	public ITypeInfo getSuperClass();
	
	public boolean isInheritedFrom(String typeName);

	public ITypeInfo[] getInterfaces();
	
	public IMethodInfo[] getConstructors();

	public IPropertyInfo[] getProperties();
	
	public ITypeInfo resolveType(String typeName);

	/**
	 * Properties, methods and events each have a no-argument getter and an overload with a boolean
	 * inherit parameter; variables, buffers and the other declaration getters below exist only in
	 * the flagged form.
	 */
	public IPropertyInfo[] getProperties(boolean inherit);

	public IMethodInfo[] getMethods();
	
	public IMethodInfo[] getMethods(boolean inherit);
	
	public IVariableInfo[] getVariables(boolean inherit);
	
	public IFunctionInfo[] getFunctionPrototypes();
	
	public IEventInfo[] getEvents();
	
	public IEventInfo[] getEvents(boolean inherit);
	
	public IMemberInfo[] getAllMembers(boolean inherit);
	
	public IVariableInfo[] getAllVariables(boolean inherit);
		
	public IBufferInfo[] getBuffers(boolean inherit);
	
	public IDatasetInfo[] getDatasets(boolean inherit);	
	
	public IDataSourceInfo[] getDataSources(boolean inherit);
	
	public IHandleInfo[] getHandles(boolean inherit);
	
	public IQueryInfo[] getQueries(boolean inherit);	
	
	public ITempTableInfo[] getTempTables(boolean inherit);	
	
	public boolean isBrowsable();
	
	public boolean isGeneric();
	
	public IDataType[] getGenericArguments();
	
	public boolean isConstructedType();
	
	public int getArrayRank();
}
