package com.daltelin.core.metadata;

/**
 * Provides information about a Java or ABL type.
 * 
 *
 */
@SuppressWarnings("deprecation")
public interface ITypeInfo extends ICodeContainerInfo
{

	public static final String IS_FINAL = "isFinal";
	public static final String IS_ABSTRACT = "isAbstract";
	public static final String IS_INTERFACE = "isInterface";
	public static final String IS_SERIALIZABLE = "isSerializable";
	public static final String SUPER_CLASS_NAME = "SuperClassName";
	public static final String INTERFACE_NAMES = "InterfaceNames";
	public static final String IMPORTED_PACKAGES = "ImportedPackages";
	
	/**
	 * Returns true if this type is an interface.
     * @return true if this type is an interface.
	 */
	public boolean isInterface();
	
	/**
	 * Returns true if this class is final.
	 * @return true if this class is final.
	 */
	public boolean isFinal();

	/**
	 * Returns true if this type is Serializable.
     * @return true if this type is Serializable.
	 */
	public boolean isSerializable();
	
	/**
	 * Returns true if this class is abstract.
	 * Returns false if this type is an interface.
	 * @return true if this class is abstract.
	 */
	public boolean isAbstract();
	
	/**
	 * Returns true if the super class and all interfaces for this type are resolved.
	 */
	public boolean isResolved();
	
	/**
	 * Returns the name of the package this type is defined in.
	 * @return the name of the package this type is defined in.
	 */
	public String getPackageName();
	
	/**
	 * Returns the fully qualified names of imported packages.
	 * @return the fully qualified names of imported packages.
	 */
	public String[] getImportedPackages();
	
	/**
	 * Returns the type information for the super class of this type.
	 * Returns null if this type does not have a super class or if the super class
	 * could not be resolved.
	 * @return the type information for this type's super class.
	 */
	public ITypeInfo getSuperClass();
	
	/**
	 * Returns true is this type is inherited (directly or indirectly) 
	 * from the specified class
	 * @param superClassName fully qualified name of the super class
	 * @return true or false
	 */
	public boolean isInheritedFrom(String superClassName);
	
	/**
	 * Returns the type information for the interfaces this type implements.
	 * Returns null if this type does not implement any interface or if one of the 
	 * interfaces the type implements could not be resolved.
	 * @return the type information for the interfaces this type implements.
	 */
	public ITypeInfo[] getInterfaces();

	/**
	 * Returns the constructors defined for this type.
	 * @return the constructors defined for this type.
	 */
	public IMethodInfo[] getConstructors();
		
	/**
	 * Returns the properties defined for this type.
	 * @return the properties defined for this type.
	 */
	public IPropertyInfo[] getProperties();
	
	/**
	 * Attempts to resolve the specified type name.
	 * @param fullyQualifiedName the specified type name.
	 * @return the resolved type or null if the type could not be resolved.
	 */
	public ITypeInfo resolveType(String fullyQualifiedName);
	
	/**
	 * Properties
	 * Returns an array containing IPropertyInfo objects representing all the 
	 * public properties of this type. 
	 * The elements in the array returned are not sorted and are not in any 
	 * particular order.
	 * If inherited is set to true the list of properties will include all public 
	 * properties inherited from super classes and interfaces.
	 * @param inherited specifies whether or not to include inherited properties.
	 * @return an array containing information for all public properties of this type.
	 */
	public IPropertyInfo[] getProperties(boolean inherited);
	
	/**
	 * Methods
	 * Returns an array containing IMethodInfo objects representing all the 
	 * public methods of this type. 
	 * The elements in the array returned are not sorted and are not in any 
	 * particular order.
	 * @return an array containing information for all public methods of this type.
	 */
	public IMethodInfo[] getMethods();

	/**
	 * Returns an array containing information for the methods of this type.
	 * @param inherited specifies whether or not to include inherited methods.
	 * @return an array containing information for the methods of this type.
	 */
	public IMethodInfo[] getMethods(boolean inherited);

	/**
	 * Returns the variables defined for this type.
	 * @param inherited specifies whether or not to include variables of super classes.
	 * @return the variables of this type.
	 */	
	
	public IVariableInfo[] getVariables(boolean inherited);
	
	/**
	 * Returns an array containing IFunctionInfo objects representing the 
	 * function prototypes of this type. 
	 * @return an array containing information for the function prototypes of this type.
	 */
	public IFunctionInfo[] getFunctionPrototypes();
	
	/**
	 * Events
	 * Returns an array containing IEventInfo objects representing all the 
	 * public events of this type. 
	 * The elements in the array returned are not sorted and are not in any 
	 * particular order.
	 * @return an array containing information for all public events of this type.
	 */
	
	public IEventInfo[] getEvents();
	
	/**
	 * Returns an array containing information for all the events of this type.
	 * @return an array containing information for all the events of this type.
	 */
	public IEventInfo[] getEvents(boolean inherited);
	
	public IMemberInfo[] getAllMembers(boolean inherited);
	
	/**
	 * Returns an array containing information for all variables of this type.
	 * @return an array containing information for all variables of this type.
	 */
	public IVariableInfo[] getAllVariables(boolean inherited);
	
	/**
	 * Returns an array containing information for all the buffers of this type.
	 * 
	 * @return an array containing information for all the buffers of this type.
	 */
	public IBufferInfo[] getBuffers(boolean inherited);
	
	/**
	 * Returns an array containing information for all the datasets of this type.
	 *
	 * @return an array containing information for all the datasets of this type.
	 */
	public IDatasetInfo[] getDatasets(boolean inherited);
	
	/**
	 * Returns an array containing information for all the datasources of this type.
	 *  
	 * @return an array containing information for all the datasources of this type.
	 */
	public IDataSourceInfo[] getDataSources(boolean inherited);
	
	/**
	 * Returns an array containing information for all the handles of this type.
	 * 
	 * @return an array containing information for all the handles of this type.
	 */
	public IHandleInfo[] getHandles(boolean inherited);
	
	/**
	 * Returns an array containing information for all the queries of this type.
	 * 
	 * @return an array containing information for all the queries of this type.
	 */
	public IQueryInfo[] getQueries(boolean inherited);	
	
	/**
	 * Returns an array containing information for all the temp tables of this type.
	 *  
	 * @return an array containing information for all the temp tables of this type.
	 */
	public ITempTableInfo[] getTempTables(boolean inherited);	
	
	public boolean isBrowsable();
	
	/**
	 * Returns whether or not this .NET class is generic.
	 * @return Whether or not this .NET class is generic.
	 */
	public boolean isGeneric();
	
	/**
	 * Returns the generic arguments for this generic .NET class.
	 * @return The generic arguments for this generic .NET class.
	 */
	public IDataType[] getGenericArguments();

	public boolean isConstructedType();
	
	/**
	 * Returns the array rank for this .NET class.
	 * @return The array rank for this .NET class.
	 */
	public int getArrayRank();
}
