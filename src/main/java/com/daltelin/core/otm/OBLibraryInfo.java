/*
 * Describes one library, which may be built-in, a PROPATH entry, a procedure library or an
 * assembly. It holds the library's identity, availability and resource flags. Its types are loaded
 * lazily through OTMManager into a flat list and a map from package name to types. The first call
 * to getPackages, getTypes or findPackageInfo triggers loadTypes. The results are then cached as
 * sorted arrays until clearCache or dispose resets them. Identity is judged by library type and
 * then by name, full name or full path, depending on the kind of library.
 */
package com.daltelin.core.otm;

import com.google.gson.annotations.Expose;
import com.daltelin.core.ooabl.model.ElementInfoComparator;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

 /**
 * This class stores library info.This Library can be builtIn,propath and an assembly.
 */
public class OBLibraryInfo implements Comparable, ILibraryInfo
{
	/**
	 * Defaults to true. setIsAvailable also replaces the loaded types with empty collections.
	 */
	@Expose(serialize = true, deserialize = true)
	private boolean	m_isAvailable = true;

	// To Store a library name
	@Expose(serialize = true, deserialize = true)
	private final String	m_name;

	// Full name of the library
	@Expose(serialize = true, deserialize = true)
	private final String	m_fullName;

	// Full path name of the library
	@Expose(serialize = true, deserialize = true)
	private final String	m_fullPathName;
	
	// Type of library
	@Expose(serialize = true, deserialize = true)
	private final Type	m_libraryType;

	// Types of this library
	@Expose(serialize = true, deserialize = true)
	private Map<String, List<ITypeInfo>>	m_mapPackages	= null;

	/**
	 * A null value means the types are not loaded. loadTypes checks only this field, and dispose
	 * sets it back to null.
	 */
	@Expose(serialize = true, deserialize = true)
	private List<ITypeInfo>	m_lstTypes	= null;
	
	// Packages cache
	@Expose(serialize = true, deserialize = true)
	private IPackageInfo[] m_packages = null;

	// Types cache
	@Expose(serialize = true, deserialize = true)
	private ITypeInfo[] m_types = null;

	// Whether the library is an external resource
	@Expose(serialize = true, deserialize = true)
	private boolean m_isExternalResource = false;
	
	// Whether the library is an internal resource
	@Expose(serialize = true, deserialize = true)
	private boolean m_isInternalResource = false;

	// Stores the reference name of the library.
	@Expose(serialize = true, deserialize = true)
	private String m_referenceName = null;
	

	
	
		

	/**
	 * Instantiate OBLibraryInfo
	 * 
	 * @param type
	 *            Library resource type
	 * @param name
	 *            Resource name
	 * @param fullName
	 *            Resource full name
	 * @param fullPathName
	 *            Resource full path name
	 */
	public OBLibraryInfo(Type type, String name, String fullName, String fullPathName)
	{
		// The identity fields are fixed here. The type collections stay null until first access.
		this.m_name = name;
		this.m_fullName = fullName;
		this.m_fullPathName = fullPathName;
		this.m_libraryType = type;
	}

	@Override
	public ILibraryInfo.Type getLibraryType()
	{
		return this.m_libraryType;
	}

	@Override
	public String getFullPathName()
	{
		return this.m_fullPathName;
	}

	@Override
	public String getFullName()
	{
		return this.m_fullName;
	}

	@Override
	public String getName()
	{
		return this.m_name;
	}

	@Override
	public boolean isAssembly()
	{
		if (m_libraryType == ILibraryInfo.Type.ASSEMBLY)
			return true;
		else
			return false;
	}

	@Override
	public boolean isPath()
	{
		if (m_libraryType == ILibraryInfo.Type.PATH_ENTRY)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean isProcedureLibrary()
	{
		if (m_libraryType == ILibraryInfo.Type.PROCEDURE_LIBRARY)
			return true;
		else
			return false;
	}
	
	@Override
	public ILibraryInfo getLibraryInfo()
	{
		return this;
	}

	/**
	 * For an assembly that is not provided by Progress the documentation id is the library name,
	 * otherwise it is of the form library:name.
	 */
	@Override
	public String getDocumentationId()
	{
		// For example, an assembly named X that is not Progress-provided gives "X", while a
		// built-in library named Y gives "library:Y".
		if (this.m_libraryType == Type.ASSEMBLY && !this.isProgressProvidedLibrary())
		{
			return this.m_name;
		}
		else
		{
			return "library:" + this.m_name;
		}
	}
	
	@Override
	public int getElementType()
	{
		return 0;
	}
	
	@Override
	public String getElementTypeName()
	{
		return "library";
	}
	
	@Override
	public boolean isBuiltIn()
	{
		if (m_libraryType == ILibraryInfo.Type.BUILTIN)
			return true;
		else
			return false;
	}
		
	/**
	 * Loads the types of this library through the OTMManager the first time they are needed.
	 */
	private void loadTypes()
	{
		// Locks the manager first and then this library; any other code taking both must use the
		// same order. initTypes runs before OTMManager.loadTypes, so any addType call made while
		// loading finds collections in place. Afterwards the list is non-null, so later calls skip
		// loading even if nothing was added.
		synchronized (OTMManager.getInstance())
		{
			synchronized (this)
			{
				if(m_lstTypes == null) // not loaded before
				{
					initTypes();
					OTMManager.getInstance().loadTypes(this);
				}
			}
		}
	}
	
	/**
	 * Gets the library's packages lazily
	 * 
	 * @return IPackageInfo[] The package of types.
	 */
	@Override
	public IPackageInfo[] getPackages()
	{
		loadTypes();
	
		synchronized(this)
		{
			// Built once from the package names and sorted. Packages added later appear only after
			// clearCache or dispose resets m_packages. If the map is null, the result stays null.
			if (m_packages == null && m_mapPackages != null)
			{
				Set<String> set = m_mapPackages.keySet();
				List<IPackageInfo> list = new ArrayList<IPackageInfo>();

				for (String element : set ) 
				{
					list.add(new OBPackageInfo(this, (String)element));
				}
				
				//Sorts the list for a particular library
				Collections.sort(list, new ElementInfoComparator());
				m_packages = list.toArray(new IPackageInfo[list.size()]);
			}
			return m_packages;
		}
				
	}

	/**
	 * Gets the types present in a particular package and returns it.
	 * The types of a package are stored by the library.
	 * 
	 * @param packageName string representation of a package.
	 * 
	 * @return ITypeInfo[] The types in the particular package.
	 */
	@Override
	public ITypeInfo[] getTypes(String packageName)
	{
		loadTypes();
		
		synchronized(this)
		{
			if (m_mapPackages != null)
			{
				List<ITypeInfo> list = m_mapPackages.get(packageName);
				if (list != null)
				{
					// Sorts the stored list in place on each call and returns a new array. An
					// unknown package gives an empty array.
					Collections.sort(list, new ElementInfoComparator());
					return list.toArray(new ITypeInfo[list.size()]);
				}
			}
		}
		
		return new ITypeInfo[0];
	}

	/**
	 * Gets the types present in a particular library
	 * 
	 * @return ITypeInfo[] The types in a particular library
	 */
	@Override
	public ITypeInfo[] getTypes()
	{
		loadTypes();
					
		synchronized(this)
		{
			// The cached array is returned as is, so every caller gets the same instance. It is
			// rebuilt only after clearCache or dispose.
			if(m_types != null)
			{
				return m_types;
			}
			else if(m_lstTypes != null)
			{
				//Sorts the list for a particular library
				Collections.sort(m_lstTypes, new ElementInfoComparator());
				m_types = m_lstTypes.toArray(new ITypeInfo[m_lstTypes.size()]);
				return m_types;
			}
		}
		
		return new ITypeInfo[0];
		
	}

	/**
	 * Adds a type to the package map and the type list of this library.
	 * 
	 * @param typeInfo
	 */
	public void addType(ITypeInfo typeInfo)
	{
		synchronized (this)
		{
			// Types added while the map is null, before initTypes or after dispose, are dropped.
			// Each type goes into both its package list and the flat list. Adding the same type
			// twice stores it twice.
			if (m_mapPackages != null)
			{
				String key = typeInfo.getPackageName();
	
				List<ITypeInfo> list = m_mapPackages.get(key);
	
				if (list == null)
				{
					list = new ArrayList<ITypeInfo>();
					m_mapPackages.put(key, list);
				}
				list.add(typeInfo);
				m_lstTypes.add(typeInfo);
			}
		}
	}
	

	/**
	 * init the packages and types hashmap.
	 */
	protected void initTypes()
	{
		// Synchronized wrappers are created anew each time, replacing any types loaded before.
		m_lstTypes = Collections.synchronizedList(new ArrayList<ITypeInfo>());
		m_mapPackages = Collections.synchronizedMap(new HashMap<String,List<ITypeInfo>>());
	}

	@Override
	public boolean isAvailable()
	{
		return m_isAvailable;
	}

	/**
	 * Sets whether the library is available
	 * @param b
	 */
	public void setIsAvailable(boolean b)
	{
		// After this call the list is no longer null, so loadTypes will not load again. The cached
		// m_packages and m_types arrays are left untouched.
		m_isAvailable = b;
		initTypes();
	}
	
	@Override
	public String toString()
	{
		return  "Library " + this.m_libraryType + " " + this.getName(); 
	}
	
	@Override 
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof ILibraryInfo))
		{
			return false;
		}
		
		ILibraryInfo libraryInfo = (ILibraryInfo) obj;
	
		//Compare the type of library;
		if (getLibraryType() != libraryInfo.getLibraryType())
			return false;
		
		// Checks run in order, after the library types must match. Built-in libraries compare by
		// exact name. If both are available assemblies and this full name is non-null, full names
		// are compared ignoring case. Otherwise full paths are compared as Eclipse Path objects.
		// Finally, assemblies fall back to their full name ignoring case. Anything else gives
		// false.
		if (isBuiltIn())
		{
			// Built-in
			return getName().equals(libraryInfo.getName());
		}		
		else if (isAssembly() && isAvailable() && libraryInfo.isAvailable() && getFullName() != null)
		{
			// .NET Assemblies - If both are available then compare on full name.
			return getFullName().equalsIgnoreCase(libraryInfo.getFullName());
		}
		else if (getFullPathName() != null && libraryInfo.getFullPathName() != null)
		{
			//propath entry / available assemblies- compare on full path name first
			IPath path1 = new Path(getFullPathName());
			IPath path2 = new Path(libraryInfo.getFullPathName());
			// Unequal paths do not end the check. An assembly still falls through to the full name
			// comparison below.
			if (path1.equals(path2))
			{
				return true;
			}
		}
		
		if(isAssembly() && getFullName() != null)
		{			
			// assemblies are otherwise compared on their full name.
			return getFullName().equalsIgnoreCase(libraryInfo.getFullName());
		}
				
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Built-ins hash the library type and the name joined with ":". Other libraries hash
		// their full path or, for assemblies, only the library type, matching equals.
		if (isBuiltIn())
			return (getLibraryType() + ":" + getName()).hashCode();
		if (!isAssembly() && getFullPathName() != null)
			return new Path(getFullPathName()).hashCode();
		return getLibraryType().hashCode();
	}


	@Override
	public int compareTo(Object arg0)
	{
		if (arg0 instanceof ILibraryInfo)
		{
			// Orders libraries by full name. A non-library argument always gives -1.
			return getFullName().compareTo(((ILibraryInfo)arg0).getFullName());
		}
		
		return -1;
	}
	
	public void setIsInternalResource(boolean isInternalResource){
		this.m_isInternalResource = isInternalResource;
	}
	
	/**
	 * whether the resource is an internal resource
	 */
	public boolean isInternalResource(){
		return this.m_isInternalResource;
	}
	
	public void setIsExternalResource(boolean isExternalResource){
		this.m_isExternalResource = isExternalResource;
	}
	
	/**
	 * whether the resource is an external resource
	 */
	public boolean isExternalResource(){
		return this.m_isExternalResource;
	}

	/**
	 * Sets the name by which the library is referenced.
	 * @param name
	 */
	public void setReferenceName(String name)
	{
		m_referenceName = name;
	}
	
	/**
	 * whether this library is a built-in library or an assembly whose name contains OTM.ASSEMBLY_CLRAPI
	 * @return
	 */
	@Override
	public boolean isProgressProvidedLibrary()
	{
		// Built-in libraries count as Progress-provided, as do assemblies whose name contains
		// OTM.ASSEMBLY_CLRAPI. This choice selects the documentation id form here and in
		// MethodInfo.
		if(this.getLibraryType() == Type.BUILTIN) 
			return true;
		else if(this.getLibraryType() == Type.ASSEMBLY && this.m_name.contains(OTM.ASSEMBLY_CLRAPI))
		{
			return true;
		}
		else 
			return false;
			
	}
	
	/**
	 * Gets the name by which the library is referenced.
	 * @return name
	 */
	public String getReferenceName()
	{
		return m_referenceName;
	}
	
	

	/**
	 * clears the cached packages and types
	 */
	public void clearCache()
	{
		// Only the sorted arrays are cleared. The loaded collections stay, so the next getPackages
		// or getTypes rebuilds the arrays from them.
		synchronized(this)
		{
			this.m_packages = null;
			this.m_types = null;
		}
	}
	
	public List<ITypeInfo> getListTypes()
	{
		return m_lstTypes;
	}
	
	/**
	 * Disposes all the package objects and nulls the lists
	 */
	public void dispose()
	{
		synchronized(this)
		{
			if(this.m_packages != null)
			{
				for (IPackageInfo packageInfo: this.m_packages)
				{
					if (packageInfo instanceof OBPackageInfo)
					{
						((OBPackageInfo) packageInfo).dispose();
					}
				}
			}
			// With the list null again, the next access runs loadTypes and reloads from
			// OTMManager.
			this.m_packages = null;
			this.m_types = null;
			m_lstTypes = null;
			m_mapPackages = null;
		}
	}
	
	/**
	 * Iterates through package info array of this library to get the package with the same name as
	 * the package name passed in the argument and then returns the package info that matches
	 * @param packageName
	 * @return
	 */
	public IPackageInfo findPackageInfo(String packageName)
	{
		// A linear search with exact, case-sensitive names, which may trigger loading through
		// getPackages. It returns null when no package matches.
		for(IPackageInfo packageInfo:getPackages())
		{
			if(packageInfo.getName().equals(packageName))
			{
				return packageInfo;
			}
		}
		
		return null;
	}
	
	
	private DotNetVersion dotNetVersion;
	
	public void setDotNetVersion(DotNetVersion dotNetVersion) {
		this.dotNetVersion = dotNetVersion;
	}

	@Override
	public DotNetVersion getDotNetVersion()
	{
		// An unset version defaults to NETFRAMEWORK, and that default is stored for later calls.
		if(dotNetVersion == null || "".equals(dotNetVersion))
		{
			dotNetVersion = DotNetVersion.NETFRAMEWORK;
		}
		return this.dotNetVersion;
	}
}
