package com.daltelin.core.otm;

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
 * Class representing an ABL library.
 */
public class OBLibraryInfo implements Comparable, ILibraryInfo
{
  private boolean m_isAvailable = true;
  private final String m_name;
  private final String m_fullName;
  private final String m_fullPathName;
  private final ILibraryInfo.Type m_libraryType;

  /**
   * The key is the package name. This is a link to the same type instances that are refered to in list m_lstTypes
   */
  private Map<String, List<ITypeInfo>> m_mapPackages = null;

  /**
   * All types of this library.
   */
  private List<ITypeInfo> m_lstTypes = null;

  /**
   * When asked for the first time, m_packages is initialized sorted on demand.
   * This array is then null'ified by clearCache
   * @see {@code m_mapPackages}
   */
  private IPackageInfo[] m_packages = null;

  /**
   * When asked for the first time, m_types is initialized sorted on demand.
   * This array is then null'ified by clearCache
   * @see {@code m_lstTypes}
   */
  private ITypeInfo[] m_types = null;

  private boolean m_isExternalResource = false;
  private boolean m_isInternalResource = false;

  private String m_referenceName = null;

  protected OBLibraryInfo( Type resourceType, String name, String fullName, String fullPathName )
  {
    m_name = name;
    m_fullName = fullName;
    m_fullPathName = fullPathName;
    m_libraryType = resourceType;
  }


  @Override
  public ILibraryInfo.Type getLibraryType()
  {
    return m_libraryType;
  }

  public String getFullPathName()
  {
    return m_fullPathName;
  }

  @Override
  public String getFullName()
  {
    return m_fullName;
  }

  @Override
  public String getName()
  {
    return m_name;
  }


  @Override
  public boolean isAssembly()
  {
    if ( m_libraryType == ILibraryInfo.Type.ASSEMBLY )
      return true;
    else
      return false;
  }


  @Override
	public boolean isPath() {
		if (m_libraryType == ILibraryInfo.Type.PATH_ENTRY)
			return true;
		else
			return false;
  }

  public boolean isProcedureLibrary()
  {
    if ( m_libraryType == ILibraryInfo.Type.PROCEDURE_LIBRARY )
      return true;
    else
      return false;
  }


/** {@inheritDoc} */
  public ILibraryInfo getLibraryInfo()
  {
    return this;
  }


  /**
   * Assemblies not provided by Progress are referenced by their plain name,
   * all other libraries with a "library:" prefix.
   */
  @Override
  public String getDocumentationId(){
	  if (this.m_libraryType == ILibraryInfo.Type.ASSEMBLY && !isProgressProvidedLibrary()) {
        return this.m_name;
      }else{
    	return "library:" + this.m_name;
      }
  }


  /** {@inheritDoc} */
  public int getElementType()
  {
    return 0;
  }


  /** {@inheritDoc} */
  public String getElementTypeName()
  {
    return "library";
  }


  /** {@inheritDoc} */
  public boolean isBuiltIn()
  {
    if ( m_libraryType == ILibraryInfo.Type.BUILTIN )
      return true;
    else
      return false;
  }


  /**
   * Load all types defined in this library
   */
  private void loadTypes()
  {
    // Locks OTM before this library in that order; any other path taking both locks must use the
    // same order to avoid deadlock. The null check inside makes loading happen once per
    // initialisation.
    synchronized ( OTM.getInstance() )
    {
    	synchronized (this) {
    		if (this.m_lstTypes == null){
    			initTypes();
    			OTM.getInstance().loadTypes(this);
    		}
		}
    }
  }


  /** {@inheritDoc} */
  public IPackageInfo[] getPackages()
  {
    loadTypes();
    synchronized ( this )
    {
      // Built once from the package keys and sorted; stays cached until clearCache or dispose.
      // Returns null when types were never initialised.
      if ( m_packages == null && m_mapPackages != null )
      {
        Set<String> set = m_mapPackages.keySet();
        List<IPackageInfo> list = new ArrayList<IPackageInfo>();
        for (String element : set){
            list.add(new OBPackageInfo(this, element));
        }
        Collections.sort(list, new ElementInfoComparator());
        // Now assign the sorted package list to the field m_packages
        m_packages = list.toArray(new IPackageInfo[list.size()]);
      }
      return m_packages;
    }
  }


  /** {@inheritDoc} */
  public ITypeInfo[] getTypes(String packageName)
  {
    loadTypes();
    synchronized (this) {
    	if (m_mapPackages != null) {
    		List<ITypeInfo> list = m_mapPackages.get(packageName);
    		if (list != null) {
    			// Sorts the shared stored list in place, then returns a copy; an unknown package
    			// yields an empty array, never null.
    			Collections.sort(list, new ElementInfoComparator());
    			return list.toArray(new ITypeInfo[list.size()]);
    		}
    	}
	}
    return new ITypeInfo[0];
  }


  /** {@inheritDoc} */
  public ITypeInfo[] getTypes()
  {
    loadTypes();
    synchronized ( this )
    {
      // If there are already types loaded
      if ( m_types != null )
        return m_types;

      //If the list of types is available but with no sorted types of with data changed we resort and re-assign types.
      if (m_lstTypes != null) {
	        Collections.sort(m_lstTypes, new ElementInfoComparator());
	        m_types = m_lstTypes.toArray(new ITypeInfo[m_lstTypes.size()]);
	        return m_types;
      }
	  //If there were no types the array is returned empty.
      return new ITypeInfo[0];
    }

  }


  public void addType(ITypeInfo typeInfo)
  {
    synchronized (this)
    {
      // Types added before initTypes runs are dropped silently; each type goes into both the
      // package map and the flat list so the two stay in step.
      if(m_mapPackages != null)
      {
        String key = typeInfo.getPackageName();
        List<ITypeInfo> list = m_mapPackages.get(key);
        if(list == null)
        {
          list = new ArrayList<ITypeInfo>();
          m_mapPackages.put(key, list);
        }
        list.add(typeInfo);
        m_lstTypes.add(typeInfo);
      }
    }
  }


  protected void initTypes()
  {
	  // Replaces both collections, discarding any loaded types; the caches of sorted arrays are
	  // left as they are.
	  m_lstTypes     = Collections.synchronizedList(new ArrayList<ITypeInfo>());
	  m_mapPackages  = Collections.synchronizedMap(new HashMap<String, List<ITypeInfo>>());
  }

  /** {@inheritDoc} */
  public boolean isAvailable()
  {
    return m_isAvailable;
  }


  public void setIsAvailable(boolean isAvailable)
  {
    m_isAvailable = isAvailable;
    // Any availability change also resets the type collections, so loadTypes will not reload them
    // since they are no longer null.
    initTypes();
  }


  @Override
	public String toString() {
		return "Library" + " " + m_libraryType + " " + getName();
  }


@Override
public boolean equals(Object obj) {
	if (this == obj)
		return true;
	if (obj instanceof ILibraryInfo) {
		ILibraryInfo clr = (ILibraryInfo) obj;
		if (getLibraryType() != clr.getLibraryType())
			return false;
		// Built-in resources are only equal if that name is equal
		if (isBuiltIn())
			return getName().equals(clr.getName());

		// assemblies (not path entries!) are only equal if the .NET full name
		// is equal
		if (isAssembly() && isAvailable() && clr.isAvailable()
				&& getFullName() != null) {
			return getFullName().equalsIgnoreCase(clr.getFullName());
		}
		// For path entries compare path names
		if (getFullPathName() != null && clr.getFullPathName() != null) {
			// Path comparison goes through IPath so differing separators or trailing slashes still
			// match.
			IPath path1 = new Path(getFullPathName());
			IPath path2 = new Path(clr.getFullPathName());
			if (path1.equals(path2))
				return true;
		}
		/*
		 * Handle the case where one workspace version of an assembly
		 * may have an invalid full path. Then we need to compare
		 * the full name for equality rather than the path
		 */
		if (isAssembly()) {
			if (getFullName() != null) {
				return getFullName()
						.equalsIgnoreCase(clr.getFullName());
			}
		}
		return false;
	}
	return false;
}


  @Override
  public int hashCode()
  {
    // Built from the library type only, since equals may match libraries whose full names
    // differ in case or that match by path; a null type becomes the text "null".
    return String.valueOf(getLibraryType()).hashCode();
  }

  /**
   * Sort libraries on full name.
   */
  public int compareTo( Object other )
  {
    if ( other instanceof ILibraryInfo )
    {
      // Throws if this library's full name is null; non-library objects always sort after this
      // one.
      return getFullName().compareTo( ((ILibraryInfo) other).getFullName() );
    }
    else
      return -1;
  }


  public void setIsInternalResource(boolean isInternalResource)
  {
    m_isInternalResource = isInternalResource;
  }

  public boolean isInternalResource()
  {
    return m_isInternalResource;
  }

  public void setIsExternalResource(boolean isExternalResource)
  {
    m_isExternalResource = isExternalResource;
  }

  public boolean isExternalResource()
  {
    return m_isExternalResource;
  }

  public void setReferenceName(String name)
  {
    m_referenceName = name;
  }

  public String getReferenceName()
  {
    return m_referenceName;
  }

  public void clearCache()
  {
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

  public void dispose()
  {
    synchronized(this)
    {
      // Package wrappers are disposed before the references are dropped; afterwards loadTypes
      // would rebuild everything on next access.
      if(m_packages != null)
        for(IPackageInfo packageInfo : m_packages)
          if(packageInfo instanceof OBPackageInfo)
            ((OBPackageInfo) packageInfo).dispose();

      m_packages = null;
      m_types = null;
      m_lstTypes = null;
      m_mapPackages = null;
    }
  }

  public IPackageInfo findPackageInfo(String packageName)
  {
    // Linear scan by exact, case-sensitive name; getPackages may return null before types are
    // initialised, which this loop does not guard.
    for(IPackageInfo packageInfo : getPackages())
      if(packageInfo.getName().equals(packageName))
        return packageInfo;

    return null;
  }


  /**
   * Check if this library is one that is referenced implicitely by the references to builtins
   */
  public boolean isProgressProvidedLibrary()
  {
    if(getLibraryType() == ILibraryInfo.Type.BUILTIN)
      return true;
    else if (getLibraryType() == ILibraryInfo.Type.ASSEMBLY)
      if(this == OTM.getInstance().getProgressClrApi())
        return true;

    return false;
  }
}
